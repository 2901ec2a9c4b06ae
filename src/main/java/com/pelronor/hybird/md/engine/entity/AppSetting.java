/*
 * Settings holder whose booleans default to false, except statusBarAppearance and autoLaunch,
 * which start true. The whitelist is kept as a raw Gson JsonArray.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonArray;

public class AppSetting {

	public boolean debugMode;
	public String appBackground;
	public boolean statusBarAppearance = true;
	public boolean autoLaunch = true;
	public String appOrientation;
	public boolean fullScreen = false;
	public boolean showProgress;
	public String frameBackground;
	public String windowBackground;
	public JsonArray whitelist;
	public String urlScheme;
	public String querySchemes;


}

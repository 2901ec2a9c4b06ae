/*
 * Groups app info, settings, a default source, an author and raw third-party SDK JSON.
 */
package com.pelronor.hybird.md.engine.entity;

import com.google.gson.JsonObject;

public class ConfigInfo {
	public AppInfo appInfo;
	public AppSetting appSetting;
	public String defaultSrc;
	public JsonObject thirdPartySDKConfig;
	public Author author;
}

/*
 * Public string fields for an app's ids, version, description, release time, signing info and
 * name.
 */
package com.pelronor.hybird.md.engine.entity;

public class AppInfo {
	public String appuid;
	public String id;
	public String version;
	public String description;
	public String releaseTime;
	public String signInfo;
	public String appName;
	public String useruid;
}

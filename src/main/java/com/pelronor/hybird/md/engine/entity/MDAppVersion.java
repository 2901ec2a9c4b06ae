/*
 * Version data holder: version text, force-update flag, message, download URL and md5.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDAppVersion {
	public String version;
	public boolean forceUpdate;
	public String msg;
	public String downUrl;
	public String md5;
}

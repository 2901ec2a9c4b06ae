/*
 * Download request with a url, a save path and three flags that default to false.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDDownload {
	public String url;
	public boolean cache;
	public boolean allowResume;
	public boolean report;
	public String savePath;
}

/*
 * Request description with defaults of method get, timeout 30, dataType json and charset utf-8.
 * Headers, data and certificate are fastjson JSONObjects that stay null until set.
 */
package com.pelronor.hybird.md.engine.entity;

import com.alibaba.fastjson.JSONObject;

public class MDRequest {
	public String url;
	public String method = "get";
	public int timeout = 30;
	public JSONObject headers ;
	public JSONObject data;
	public String dataType = "json";
	public boolean returnAll;
	public JSONObject certificate;
	public String charset = "utf-8";
	public boolean cache;
	public boolean report;
	public String tag;
}

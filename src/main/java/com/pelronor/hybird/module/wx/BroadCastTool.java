/*
 * Sends a local broadcast for the given action, carrying the payload as a JSON string in the
 * FLAG_DATA extra; one overload takes a map, the other a JSONObject.
 */
package com.pelronor.hybird.module.wx;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description: 发送广播工具
 */
public class BroadCastTool {
	public static void sendBoradcast(HashMap<String,Object> data, Context context, String action) {
		Intent intent = new Intent(action);
		// The map goes through MDGsonUtil into JSON, then into a String for the extra.
		intent.putExtra(ModuleConstant.FLAG_DATA,MDGsonUtil.mapToJson(data).toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void sendBoradcast(JSONObject data, Context context, String action) {
		Intent intent = new Intent(action);
		// The JSONObject is turned into a string directly; a null data throws NullPointerException
		// here.
		intent.putExtra(ModuleConstant.FLAG_DATA,data.toString());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}

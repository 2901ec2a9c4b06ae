/*
 * Downloads the app's parameter list and stores each key/value pair locally. The device app key is
 * posted as JSON to the "/getAllparameters" endpoint, but only when the network is both available
 * and reachable. Each entry in the reply's "parameters" array is saved through ParameterStore, and
 * JSON errors are logged.
 */
package com.pelronor;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParameterFetcher {
    Context context;
    public ParameterFetcher(Context context) {
        this.context = context;
    }
    public void fetchParameters() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appKey", DeviceInfo.getAppKey(context));
            // Offline, nothing is requested, and stored parameters keep their previous values.
            if (NetworkUtil.isNetworkAvailable(context)&&NetworkUtil.isNetworkReachable(context)) {
                HttpResult response = HttpClient.post(UrlConfig.baseUrl + "/getAllparameters", jsonObject.toString());
                try {
                    Logger.debug("UMSAgent", ParameterFetcher.class, response.getBody());
                    JSONObject reply = new JSONObject(response.getBody()).getJSONObject("reply");
                    // A reply without "parameters" saves nothing. Because the JSONException catch
                    // sits outside the loop, an entry missing "key" or "value" stops the remaining
                    // entries from being saved, though earlier ones stay stored.
                    if (reply.has("parameters")) {
                        // 获取 parameters 字段
                         JSONArray  parameters = reply.getJSONArray("parameters");
                        // 遍历 JSONArray
                        for (int i = 0; i < parameters.length(); i++) {
                            // 获取每个元素，并转换为 JSONObject
                            JSONObject parameter = parameters.getJSONObject(i);
                            // 获取 key 和 value
                             new ParameterStore(context).save(parameter.getString("key"),parameter.getString("value"));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("UMSAgent", e);
                }

            }
        } catch (JSONException e) {
            Logger.error("UMSAgent", e);
        }
    }
}

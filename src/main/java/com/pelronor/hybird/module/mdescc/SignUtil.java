/*
 * Sends a signing request as a JSON POST and reports the outcome through CallBackNet. The short
 * overload forwards to the full one with every optional field null. The full overload collects the
 * fields into a map and serializes it. It posts the result to the address returned by
 * Biap.getInstance().getSign() and returns at once. The reply arrives later on an OkHttp callback
 * thread, not the caller's thread.
 */
package com.pelronor.hybird.module.mdescc;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignUtil {
    public interface CallBackNet{
        void onSuccess(String result);
        void onFail(String typrException);
    }

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    /**.
     * @param aac002 证件号码
     * @param aac003 名称
     * @param accessKey 获取的accesskey
     * @param channelNo  getChannelNo()
     * @param callBackNet 回调
     */
    public static void sign(String aac002, String aac003
            , String accessKey, String channelNo, final CallBackNet callBackNet) {

        // aab301, signSeq, signNo, aac067, historyFlag, openId and isIndep are all passed as null.
        sign(aac002, aac003, null
                , null
                , null, accessKey, channelNo, null, null, null, null, callBackNet);

    }

    /**.
     * @param aac002 证件号码
     * @param aac003 名称
     * @param aab301 行政区域，可为空
     * @param signSeq 签名序列号
     * @param signNo  签名编号
     * @param accessKey 获取的accesskey
     * @param channelNo         getChannelNo()
     * @param aac067 人员类别
     * @param historyFlag 加载历史数据
     * @param openId   openId
     * @param isIndep 个人中心
     * @param callBackNet 回调
     */
    public static void sign(String aac002, String aac003, String aab301, String signSeq
            , String signNo, String accessKey, String channelNo, String aac067, String historyFlag
            , String openId, String isIndep, final CallBackNet callBackNet) {

        // aab301 and openId are put only when non-empty, while the other fields are put even when
        // null. With default settings toJSONString leaves null values out, so the short overload
        // sends only accessKey, channelNo, aac002 and aac003. HashMap gives no fixed key order in
        // the JSON.
        Map<String, String> params = new HashMap<>();

        params.put("accessKey", accessKey);
        params.put("channelNo", channelNo);
        if (!TextUtils.isEmpty(aab301)) {
            params.put("aab301", aab301);
        }
        params.put("aac002", aac002);
        params.put("aac003", aac003);
        params.put("signSeq", signSeq);
        params.put("signNo", signNo);
        params.put("aac067", aac067);
        params.put("historyFlag", historyFlag);
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }
        params.put("isIndep", isIndep);//独立入口地址标志
        RequestBody body = RequestBody.create(JSON, JSONObject.toJSONString(params));
        Request request = new Request.Builder()
                .url(Biap.getInstance().getSign()).post(body)
                .build();

        // enqueue does not block, so sign returns before any callback; a null callBackNet means
        // the outcome is dropped.
        OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBackNet != null) {
                    // Connection errors, timeouts and cancellation report only the exception
                    // message, which can be null.
                    callBackNet.onFail(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // For a 2xx status the body is parsed as a JSON object and only its result field
                // is passed on. For example, {"result":"abc"} yields onSuccess("abc"), and a body
                // without result yields onSuccess(null). Other statuses hand the raw body text to
                // onFail.
                if (response.isSuccessful()) {
                    if (callBackNet != null) {
                        String responseString = response.body().string();
                        Map<String, String> map = JSONObject.parseObject(responseString, Map.class);
                        callBackNet.onSuccess(map.get("result"));
                        Log.d("", "onResponse: ");
                    }
                } else if (callBackNet != null) {
                    callBackNet.onFail(response.body().string());
                }
                // Releases the response after handling.
                response.close();
            }
        });
    }
}

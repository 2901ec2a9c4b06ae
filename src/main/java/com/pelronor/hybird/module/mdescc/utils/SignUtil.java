/*
 * Sends a sign request as a JSON POST to a URL the caller supplies and reports the outcome through
 * CallBackNet. The parameters go into a map, are serialized with fastjson, and are posted
 * asynchronously. The post uses the client returned by the same-named OkHttpUtils of another
 * package, which must already be initialized. The callback runs on OkHttp's background thread, not
 * the Android main thread.
 */
package com.pelronor.hybird.module.mdescc.utils;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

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

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    public static void sign(String aac002,String aac003,String accessKey,String channelNo,String signUrl,CallBackNet callBackNet){
        // Short form: passes null for aab301, signSeq, signNo, aac067 and historyFlag.
        sign(aac002, aac003, null, null, null,accessKey,channelNo,signUrl,null,null,callBackNet);
    }

    public static void sign(String aac002, String aac003, String aab301, String signSeq, String signNo,String accessKey,String channelNo,String signUrl,String aac067,String historyFlag,CallBackNet callBackNet) {
        Map<String, String> params = new HashMap<>();
        params.put("accessKey", accessKey);
        params.put("channelNo", channelNo);
        // aab301 is the only optional key checked for emptiness; the keys after it are put even
        // when their value is null.
        if (!TextUtils.isEmpty(aab301)) {
            params.put("aab301", aab301);
        }
        params.put("aac002", aac002);
        params.put("aac003", aac003);
        params.put("signSeq", signSeq);
        params.put("signNo", signNo);
        params.put("aac067", aac067);
        params.put("historyFlag", historyFlag);
        RequestBody requestBody = RequestBody.create(JSON, JSONObject.toJSONString(params));
        Request request = new Request.Builder()
                .url(signUrl)
                .post(requestBody)
                .build();
        // enqueue returns at once; the result arrives later in exactly one of onFailure or
        // onResponse.
        com.pingan.ai.request.biap.net.OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBackNet!=null){
                    // The exception message can be null, so onFail may receive null.
                    callBackNet.onFail(e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()&&callBackNet!=null){
                    // Reads the whole body as a JSON object and passes on only its result value,
                    // which is null when that key is absent.
                    Map<String,String> signResult = JSONObject.parseObject(response.body().string(), Map.class);
                    callBackNet.onSuccess(signResult.get("result"));
                    Log.d("", "onResponse: ");
                }else if (callBackNet!=null){
                    // A non-2xx response hands the raw body text to onFail. When callBackNet is
                    // null, neither branch runs and the body is never read.
                    callBackNet.onFail(response.body().string());
                }
            }
        });
    }

    /**
     * Outcome listener: onSuccess receives the result field, and onFail receives an exception
     * message or the error body.
     */
    public interface CallBackNet{
        void onSuccess(String data);
        void onFail(String error);
    }
}

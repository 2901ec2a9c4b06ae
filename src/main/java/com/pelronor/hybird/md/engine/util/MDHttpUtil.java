/*
 * Turns the engine's MDRequest and MDDownload objects into calls on HttpControl and passes each
 * outcome to a RequestListener. excuteRequest first builds a RequestParam through
 * createRequestParam. It then picks the HttpControl method from the request's method string and
 * wraps the listener in an IHttpCallback that forwards success, failure and progress. download
 * prepares the target folder and encodes the URL before handing the transfer to
 * HttpControl.download. getUrlEncodedBody is a standalone helper that builds form bodies.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import okhttp3.Request;
import com.pelronor.hybird.md.engine.entity.MDDownload;
import com.pelronor.hybird.md.engine.entity.MDRequest;
import com.pelronor.hybird.md.engine.net.HttpControl;
import com.pelronor.hybird.md.engine.net.IHttpCallback;
import com.pelronor.hybird.md.engine.net.RequestParam;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * 有关于http请求的方法类
 */
public class MDHttpUtil {

    private static Hashtable<String, Request> requests = new Hashtable<String, Request>();

    /**
     * 根据requestdata 创建requestParam对象（除url外的所有信息）
     *
     * @param requestData mdrequest具体的Json值
     * @return HttpRequestParamEntity对象
     * @throws JSONException json的转换异常，基本不可能，暂时没做处理
     */
    public static RequestParam createRequestParam(
            final MDRequest requestData, Context applicationContext)
            throws JSONException {
        // Reads three optional keys from data: values become value params, body becomes the body
        // string, and files become file params. Headers come separately from requestData.headers.
        RequestParam params = new RequestParam();

        if (requestData.data != null) {
            //json 的转化有异常时，还没有处理，先记下。
            JSONObject jsonObject = requestData.data;

            // 设置http请求的参数值
            if (jsonObject.containsKey("values")) {
                JSONObject valueObj = jsonObject.getJSONObject("values");
                // Every value is stored through toString, so {"n":5} gives the param n="5".
                for (String key : valueObj.keySet()) {
                    //统一赋予一个string
                    params.addValueParam(key, valueObj.get(key).toString());
                }
            }

            // 设置http请求的body信息
            if (jsonObject.containsKey("body")) {
                Object bodyValue = jsonObject.get("body");
                params.setBodyStr(bodyValue.toString());
            }


            // 设置http请求的参数有文件类型的
            if (jsonObject.containsKey("files")) {
                JSONObject filesObj = jsonObject.getJSONObject("files");
                for (String key : filesObj.keySet()) {
                    Object obj = filesObj.get(key);
                    // A files entry may be a single path or an array of paths, and every array
                    // element is added under the same key, so {"img":["a","b"]} yields two params
                    // named img. Each path first goes through MDModlueUtil.getRealFilePath.
                    if (obj instanceof JSONArray) {
                        // param role is array
                        JSONArray array = (JSONArray) obj;
                        for (int i = 0, size = array.size(); i < size; i++) {
                            params.addFileParam(key, MDModlueUtil.getRealFilePath(array.get(i).toString(), applicationContext.getApplicationContext()));
                        }
                    } else {
                        // param role is single
                        params.addFileParam(key, MDModlueUtil.getRealFilePath(obj.toString(), applicationContext.getApplicationContext()));
                    }
                }
            }
        }

        // 设置http请求的header值
        if (requestData.headers != null) {
            JSONObject json = requestData.headers;
            for (String key : json.keySet()) {
                params.addHeader(key, json.get(key).toString());
            }
        }

        return params;

    }


    /**
     * 获取urlEncoded 表 body。
     *
     * @param values
     * @return
     */
    public static String getUrlEncodedBody(Map<String, String> values) {
        StringBuilder builder = new StringBuilder();
        boolean isFirst = true;

        // Joins the pairs as key=value separated by &, URL-encoding both sides as UTF-8 in the
        // map's iteration order. For example, {"q":"a b","x":"&"} gives q=a+b&x=%26, or the
        // reverse order, and an empty map gives an empty string.
        for(String key : values.keySet()){
            if(!isFirst){
                builder.append("&");
            }
            String value = values.get(key).toString();
            try {
                value = URLEncoder.encode(value, "utf-8");
                key =  URLEncoder.encode(key, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.append(key).append("=").append(value == null ? "" : value);

            isFirst = false;
        }

        return builder.toString();

    }

    /**
     * 请求参数组装方法
     * @param context
     * @param requestData
     * @param listener
     */
    public static void excuteRequest(final Context context, final MDRequest requestData,
                                     final RequestListener listener) {
        try {

            // An empty URL makes the call a no-op, with no request and no listener callback.
            if (!MDTextUtil.isEmpty(requestData.url)) {

                if("instance".equals(requestData.method)){//编码url中的特殊字符
                    // Percent-encodes the URL but leaves / ? : = & # @ + $ as they are, so the
                    // query structure survives.
                    requestData.url = Uri.encode(requestData.url, "/?:=&#@+$");
                }

                RequestParam params = MDHttpUtil.createRequestParam(
                        requestData, context);
                IHttpCallback callback = new IHttpCallback() {

                    @Override
                    public void callbackSuccess(Map<String, String> headers, String responseBody) {
                        // 返回网络数据的请求方式为javascript的字符串模式
                        if (listener != null) {
                            listener.onSucess(headers, responseBody);
                        }


                    }

                    @Override
                    public void callbackFaild(int errorCode, String err) {
                        if (listener != null) {
                            // The numeric error code is dropped; the listener receives null and
                            // the message text.
                            listener.onError(null, err);
                        }
                    }

                    @Override
                    public void callProcess(long num, long count) {

                        // Progress is passed on only when the total is non-zero and the request
                        // asked for reports; the listener receives the total first and the amount
                        // done second.
                        if (count != 0 && requestData.report) {
                            if (listener != null) {
                                listener.onProgress((int) count, (int) num);
                            }
                        }
                    }
                };


                Map<String, String> reqValueParams = params == null ? null : params.getReqValueParams();
                Map<String, String> reqHeaders = params == null ? null : params.getReqHeaders();
                String bodyStr = params == null ? null : params.getBodyStr();
                Map<String, String> reqFileParams = params == null ? null : params.getReqFileParams();
                // Dispatch uses exact, case-sensitive matches. An empty method or "get" sends a
                // GET, and only POST sends the file params and body string, while PUT, DELETE and
                // HEAD send only value params and headers. Any other method string sends nothing
                // and calls no listener.
                if (MDTextUtil.isEmpty(requestData.method) || requestData.method.equals(MDConstants.METHOD_GET)) {
                    //get请求
                    HttpControl.getHttpControl().get(requestData.url, reqValueParams, reqHeaders, requestData.tag, requestData.timeout, requestData.cache, callback);
                } else if (requestData.method.equals(MDConstants.METHOD_POST)) {

                    HttpControl.getHttpControl().post(requestData.url, reqValueParams, reqHeaders,
                            params.getReqFileParams(), bodyStr, requestData.tag, requestData.timeout,requestData.cache, callback);
                } else if (requestData.method.equals(MDConstants.METHOD_PUT)) {
                    HttpControl.getHttpControl().put(requestData.url, reqValueParams, reqHeaders,
                            requestData.tag, requestData.timeout,requestData.cache, callback);
                } else if (requestData.method.equals(MDConstants.METHOD_DELETE)) {
                    HttpControl.getHttpControl().delete(requestData.url, reqValueParams,
                            reqHeaders, requestData.tag, requestData.timeout,requestData.cache, callback);
                } else if (requestData.method.equals(MDConstants.METHOD_HEAD)) {
                    HttpControl.getHttpControl().head(requestData.url, reqValueParams,
                            reqHeaders, requestData.tag, requestData.timeout,requestData.cache, callback);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A fastjson JSONException raised while building params reaches the listener as its
            // toString text.
            if (listener != null) {
                listener.onError(null, e.toString());
            }
        }

    }

    /**
     * 删除标记为key的网络事件
     *
     * @param key
     */
    public static void cancelRequest(String key) {

        if (MDTextUtil.isEmpty(key)) {
            return;
        }

    }

    /**
     * 下载文件的的方法
     *
     * @param context
     * @param download
     * @param requestListener
     */
    public static void download(final Context context, final MDDownload download,
                                final RequestListener requestListener) {

        // Without a download object, URL or save path, the method returns silently with no
        // callback.
        if (download == null || MDTextUtil.isEmpty(download.url)
                || MDTextUtil.isEmpty(download.savePath)) {
            return;
        }

        File file = new File(download.savePath);
        File dir = file.getParentFile();
        // Creates the parent folder of savePath, including any missing ancestors, so the file can
        // be written there.
        if(dir.exists() == false){
            dir.mkdirs();
        }

        // The encoded URL is written back into the caller's MDDownload, so its url field changes.
        download.url = Uri.encode(download.url, "/?:=&#@+$");//编码url

        HttpControl.getHttpControl().download(download.url, file, new IHttpCallback() {

            @Override
            public void callbackSuccess(Map<String, String> headers, String responseBody) {
                //下载成功
                if (requestListener != null) {
                    // The data goes to the saved file, so success passes null as the response
                    // text.
                    requestListener.onSucess(headers, null);
                }
            }

            @Override
            public void callbackFaild(int errorCode, String errDesc) {
                // Shows a long toast before notifying the listener, so the failure is visible even
                // when no listener is given.
                Toast.makeText(context.getApplicationContext(), "下载出错", Toast.LENGTH_LONG)
                        .show();

                if (requestListener != null) {
                    requestListener.onError(null, errDesc);
                }
            }

            @Override
            public void callProcess(long num, long count) {
                if (requestListener != null) {
                    // Unlike excuteRequest, this forwards every progress update with no check on
                    // the total or a report flag, again passing the total first.
                    requestListener.onProgress((int) count, (int) num);
                }

            }
        });

    }

}

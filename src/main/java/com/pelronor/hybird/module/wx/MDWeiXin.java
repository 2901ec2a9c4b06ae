/*
 * Bridges a web view to the WeChat OpenSDK: each script call arrives as a JSON params string plus
 * a callback id, and becomes either a share, pay or auth request sent through one IWXAPI, or an
 * HTTPS GET against the WeChat OAuth endpoints run on a background thread. The app id, secret,
 * merchant id and IWXAPI are static, loaded lazily by initWeixinShare and shared by every
 * instance. Some results are answered at once through getRet, handleisInstalled, gethandleToken or
 * handleCallback, which post a CallbackInfo to the main thread. Others arrive later as broadcasts
 * to myReceive, whose action picks which stored callback id gets the "devicedata" extra; clean
 * unregisters whichever receivers were registered.
 */
package com.pelronor.hybird.module.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method taking (String params, String callback) is a script entry point. Callback
 * ids are kept in one field per feature, so a later broadcast or worker thread answers only the
 * most recent caller of that feature.
 */
public class MDWeiXin extends MDModule {
    public MDWeiXin(Context mContext, MDWebview webview) {
        super(mContext, webview);
    }

    /**
     * Filled in the order apiKey, apiSecret, payMchId from the "weiXin" config; a missing key
     * makes getString throw, leaving that field and the ones after it unchanged.
     */
    private static String weixinAppId;
    private static String apiSecret;
    private static String wxmchId;
    /**
     * A non-null wxApi is the guard that makes initWeixinShare do its setup once per process, not
     * once per instance.
     */
    private static IWXAPI wxApi;

    /**
     * Each receiver field is null until its feature first registers it, which keeps every receiver
     * registered at most once per instance and tells clean what to unregister.
     */
    private myReceive mReceivePay;
    /**
     * Overwritten on every call, so if pay is called twice before a "pay" broadcast arrives, only
     * the second callback id is answered.
     */
    private String payCallback;

    private myReceive mReceiveShare;
    private String shareCallback;

    private myReceive getOrderIdRecver;
    private String getOrderIdCallback;

    /**
     * Every entry point calls this before touching wxApi or the static ids, because all of them
     * stay null until it has run once.
     */
    private void initWeixinShare() {
        if (wxApi == null) {
            String info = MDModlueUtil.getThirdConfigInfo("weiXin", mContext);
            if (!TextUtils.isEmpty(info)) {
                try {
                    JSONObject obj = new JSONObject(info);
                    weixinAppId = obj.getString("apiKey");
                    apiSecret = obj.getString("apiSecret");
                    wxmchId = obj.getString("payMchId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even when the config string was empty or failed to parse, so weixinAppId can
            // still be null when the API object is created and registered.
            wxApi = WXAPIFactory.createWXAPI(mContext, weixinAppId);
            wxApi.registerApp(weixinAppId);
        }
    }

    /**
     * Registers through the Context for system-wide broadcasts with action "share", unlike
     * getOrderId, which uses LocalBroadcastManager; later calls do nothing once mReceiveShare is
     * set.
     */
    public void registShareRevicer() {
        if (mReceiveShare == null) {
            mReceiveShare = new myReceive();
            IntentFilter intentFilter = new IntentFilter("share");
            mContext.registerReceiver(mReceiveShare, intentFilter);
        }
    }

    //查询手机是否安装微信
    public boolean isInstalled(String params, String callback) {
        initWeixinShare();
        boolean status = false;
        // Installed reports code 0, not installed reports code 1; handleisInstalled only maps -1
        // and 0 to messages, so code 1 yields an empty error object "{}" beside
        // {"installed":false}.
        if (wxApi.isWXAppInstalled()) {
            status = true;
            handleisInstalled(callback, status, 0);
        } else {
            handleisInstalled(callback, status, 1);
        }
        // The same status is both returned to the bridge and delivered through the callback.
        return status;
    }

    public void shareText(String params, String callback) {
        // The callback id is stored before params are checked, so even an empty call replaces the
        // id that a later "share" broadcast will answer.
        shareCallback = callback;
        registShareRevicer();
        // Empty params send nothing and invoke no callback.
        if (!MDTextUtil.isEmpty(params)) {
            initWeixinShare();
            try {
                JSONObject obj = new JSONObject(params);
                String text = obj.getString("text");
                // Both "text" and "scene" are required; a missing key throws JSONException, which
                // is only printed below, so the caller gets no callback.
                String type = obj.getString("scene");
                // getString never returns null, so in practice this only catches empty text, which
                // also returns without a callback.
                if (text == null || text.length() == 0) {
                    return;
                }
                WXTextObject textObj = new WXTextObject();
                textObj.text = text;

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = text;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The tag is the prefix followed by the current time in milliseconds, for example
                // "textshare" and 1234 give "textshare1234".
                req.transaction = buildTransaction("textshare");
                req.message = msg;
                // Scene names map to Timeline, Session or Favorite; any other value leaves
                // req.scene at the SDK's default.
                if (type.equals("friendcircle")) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (type.equals("session")) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if (type.equals("favorite")) {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                }
                // The boolean result is not checked here, so a failed send gives no error callback
                // from this method.
                wxApi.sendReq(req);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //分享图片
    public void shareImage(String params, String callback) {
        // As in shareText the callback id is replaced first, but here empty params return before
        // the receiver is registered.
        shareCallback = callback;
        if (TextUtils.isEmpty(params)) {
            return;
        }
        initWeixinShare();
        registShareRevicer();
        try {
            JSONObject obj = new JSONObject(params);
            // contentUrl is optional and becomes "" when absent, while scene and thumb use
            // getString and throw when missing.
            final String path = obj.optString("contentUrl");
            final String type = obj.getString("scene");
            final String thumb = obj.getString("thumb");
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WXImageObject imageObject = new WXImageObject();
                        imageObject.imagePath = path;
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imageObject;
                        URL fileUrl = new URL(path);
                        Bitmap map = BitmapFactory.decodeStream(fileUrl.openStream()); //服务器上的图片地址
                        Bitmap thBitmap = Bitmap.createScaledBitmap(map, 120, 150, true);
                        map.recycle();
                        msg.thumbData = bmpByteArray(thBitmap, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("image");
                        req.message = msg;
                        if (type.equals("friendcircle")) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else if (type.equals("session")) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else if (type.equals("favorite")) {
                            req.scene = SendMessageToWX.Req.WXSceneFavorite;
                        }
                        if (!wxApi.sendReq(req)) {
                            getRet(callback, false, 3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            if (path.contains("http://")) {
                getRet(callback, false, 8);
            } else {
                // The bitmap is decoded from the thumb path; contentUrl is only recorded as the
                // image object's path.
                InputStream is = MDModlueUtil.getPathStream(thumb, mContext);
                if (is != null) {
                    Bitmap map = BitmapFactory.decodeStream(is);
                    WXImageObject imageObject = new WXImageObject(map);
                    imageObject.setImagePath(path);

                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObject;

                    // The thumbnail is scaled to 120 by 150 from the full bitmap, which is then
                    // recycled; bmpByteArray recycles the scaled copy after encoding it.
                    Bitmap thBitmap = Bitmap.createScaledBitmap(map, 120, 150, true);
                    map.recycle();
                    msg.thumbData = bmpByteArray(thBitmap, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("image");
                    req.message = msg;
                    if (type.equals("friendcircle")) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else if (type.equals("session")) {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    } else if (type.equals("favorite")) {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    }
                    // Only a refused send is answered here (code 3); a successful send is answered
                    // later through the "share" broadcast.
                    if (!wxApi.sendReq(req)) {
                        getRet(callback, false, 3);
                    }
                    if (is != null) {
                        is.close();
                    }
                } else {
                    // A thumb path that yields no stream reports code -1.
                    getRet(callback, false, -1);
                }
            }
        } catch (Exception e) {
            // Any failure here, including missing keys or an undecodable image, is only printed
            // and the caller gets no callback.
            e.printStackTrace();
        }
    }

    //分享音乐
    public void shareMusic(String params, String callback) {
        // Same entry pattern as shareImage: store the callback, return silently on empty params,
        // then init and register the share receiver.
        shareCallback = callback;
        if (TextUtils.isEmpty(params)) {
            return;
        }
        initWeixinShare();
        registShareRevicer();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.getString("scene");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            String thumb = jsonObject.getString("thumb");
            String contentUrl = jsonObject.getString("contentUrl");
            if (contentUrl.contains("http://")) {
                WXMusicObject musicObject = new WXMusicObject();
                musicObject.musicUrl = contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = musicObject;
                msg.title = title;
                msg.description = description;
                if (thumb.contains("http://")) {
                    getRet(callback, false, 8);
                } else {
                    InputStream is = MDModlueUtil.getPathStream(thumb, mContext);
                    if (is != null) {
                        Bitmap thmuBitmap = BitmapFactory.decodeStream(is);
                        // Music thumbnails are scaled to 150 by 150, unlike the 120 by 120 used
                        // for video and web pages.
                        Bitmap thBitmap = Bitmap.createScaledBitmap(thmuBitmap, 150, 150, true);
                        msg.thumbData = bmpByteArray(thBitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("music");
                        req.message = msg;
                        if (type.equals("friendcircle")) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else if (type.equals("session")) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else if (type.equals("favorite")) {
                            req.scene = SendMessageToWX.Req.WXSceneFavorite;
                        }
                        // A refused send reports code 3; success is answered by the "share"
                        // broadcast.
                        if (!wxApi.sendReq(req)) {
                            getRet(callback, false, 3);
                         }
                        if (is != null) {
                            is.close();
                        }
                    } else {
                        getRet(callback, false, -1);
                    }
                }
            } else if (contentUrl.contains("fs://") || contentUrl.contains("wgt://")) {
                String tempath = MDModlueUtil.getRealFilePath(contentUrl,
                        mContext.getApplicationContext());
                File file = new File(tempath);
                if (!file.exists()) {
                    getRet(callback, false, -1);
                }
            }
        } catch (Exception e) {
            // Unlike shareImage and shareWebpage, any exception here, including a missing JSON
            // key, reports code -1 to the caller.
            getRet(callback, false, -1);
        }
    }

    //分享视频
    public void shareVideo(String params, String callback) {
        shareCallback = callback;
        if (TextUtils.isEmpty(params)) {
            return;
        }
        initWeixinShare();
        registShareRevicer();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.getString("scene");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            String thumb = jsonObject.getString("thumb");
            String contentUrl = jsonObject.getString("contentUrl");
            if (contentUrl.contains("http://")) {
                WXVideoObject videoObject = new WXVideoObject();
                videoObject.videoUrl = contentUrl;
                // This constructor takes the media object directly instead of assigning
                // msg.mediaObject afterwards.
                WXMediaMessage msg = new WXMediaMessage(videoObject);
                msg.title = title;
                msg.description = description;
                if (thumb.contains("http://")) {
                    getRet(callback, false, 8);
                } else {
                    InputStream is = MDModlueUtil.getPathStream(thumb, mContext);
                    if (is != null) {
                        Bitmap thmuBitmap = BitmapFactory.decodeStream(is);
                        Bitmap thBitmap = Bitmap.createScaledBitmap(thmuBitmap, 120, 120, true);
                        msg.thumbData = bmpByteArray(thBitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("video");
                        req.message = msg;
                        if (type.equals("friendcircle")) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else if (type.equals("session")) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else if (type.equals("favorite")) {
                            req.scene = SendMessageToWX.Req.WXSceneFavorite;
                        }
                        // Only a refused send is answered here, with code 3; a successful one is
                        // answered by the "share" broadcast.
                        if (!wxApi.sendReq(req)) {
                            getRet(callback, false, 3);
                        }
                        if (is != null) {
                            is.close();
                        }
                    } else {
                        getRet(callback, false, -1);
                    }
                }
            } else if (contentUrl.contains("fs://") || contentUrl.contains("wgt://")) {
                getRet(callback, false, 8);
            }
        } catch (Exception e) {
            // Exceptions, including missing keys, report code -1.
            getRet(callback, false, -1);
        }
    }

    //分享网页
    public void shareWebpage(String params, String callback) {
        // Uses MDTextUtil.isEmpty where the other share methods use TextUtils.isEmpty; otherwise
        // the same entry pattern.
        shareCallback = callback;
        if (MDTextUtil.isEmpty(params)) {
            return;
        }
        initWeixinShare();
        registShareRevicer();
        try {
            JSONObject jsonObject = new JSONObject(params);
            String type = jsonObject.getString("scene");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            String thumb = jsonObject.getString("thumb");
            String contentUrl = jsonObject.getString("contentUrl");
            if (contentUrl.contains("http://")) {
                WXWebpageObject webObject = new WXWebpageObject();
                webObject.webpageUrl = contentUrl;
                WXMediaMessage msg = new WXMediaMessage(webObject);
                msg.title = title;
                msg.description = description;
                if (thumb.contains("http://")) {
                    getRet(callback, false, 8);
                } else {
                    InputStream is = MDModlueUtil.getPathStream(thumb, mContext);
                    if (is != null) {
                        Bitmap thmuBitmap = BitmapFactory.decodeStream(is);
                        Bitmap thBitmap = Bitmap.createScaledBitmap(thmuBitmap, 120, 120, true);
                        msg.thumbData = bmpByteArray(thBitmap, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        if (type.equals("friendcircle")) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else if (type.equals("session")) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else if (type.equals("favorite")) {
                            req.scene = SendMessageToWX.Req.WXSceneFavorite;
                        }
                        if (!wxApi.sendReq(req)) {
                            getRet(callback, false, 3);
                        }
                        if (is != null) {
                            is.close();
                        }
                    } else {
                        getRet(callback, false, -1);
                    }
                }
            } else if (contentUrl.contains("fs://") || contentUrl.contains("wgt://")) {
                getRet(callback, false, 8);
            }
        } catch (Exception e) {
            // Here exceptions are only printed, so a missing key leaves the caller without any
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * Expects orderId, package, nonceStr, timeStamp and sign in params; appId and partnerId always
     * come from the config, whereas payOrder lets params override them.
     */
    public void pay(String params, String callback) {
        try {
            if (MDTextUtil.isEmpty(params)) {
                MDModlueUtil.log("参数为空！");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must precede the request build below, which reads weixinAppId and wxmchId.
        initWeixinShare();
        payCallback = callback;
        {
            // The "pay" receiver is registered before sending so the SDK's result broadcast can
            // find payCallback.
            if (mReceivePay == null) {
                mReceivePay = new myReceive();
                IntentFilter filter = new IntentFilter("pay");
                mContext.registerReceiver(mReceivePay, filter);
            }
        }
        try {
            PayReq request = new PayReq();
            // Keys missing from params give null fields in the request rather than an exception.
            HashMap<String, String> map = MDGsonUtil.jsonToMap(params);
            request.appId = weixinAppId;
            request.partnerId = wxmchId;
            request.prepayId = map.get("orderId");
            request.packageValue = map.get("package");
            request.nonceStr = map.get("nonceStr");
            request.timeStamp = map.get("timeStamp");
            request.sign = map.get("sign");
            // The send result is ignored; the outcome arrives only through the "pay" broadcast.
            wxApi.sendReq(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two calls in the same millisecond with the same prefix produce the same tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type +
                System.currentTimeMillis();
    }

    /**
     * Encodes as PNG, where the quality argument has no effect; every caller passes true, so the
     * bitmap must not be used after this returns.
     */
    private byte[] bmpByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        // The bytes are taken before close, so a failure while closing is only printed and the
        // encoded result is still returned.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getAuthCallback;

    private myReceive getAuthReceiver;

    /**
     * The receiver is registered and the callback stored before the request is sent, so the "auth"
     * broadcast carrying the result can reach this caller; params are not read.
     */
    public void auth(String params, String callback) {
        initWeixinShare();
        if (getAuthReceiver == null) {
            getAuthReceiver = new myReceive();
            IntentFilter intentFilter = new IntentFilter("auth");
            mContext.registerReceiver(getAuthReceiver, intentFilter);
        }
        getAuthCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope with a fixed state string; the state is not checked when
        // the broadcast returns.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        wxApi.sendReq(req);
    }

    private String getTokenCallback;
    private String pubUrl;

    /**
     * Exchanges an auth code for tokens: the URL is built here, then fetched and parsed by
     * getTokenRunnable on a new thread.
     */
    public void getToken(String params, String callback) {
        initWeixinShare();
        getTokenCallback = callback;
        if (!MDTextUtil.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String code = jsonObject.getString("code");
                // String.replace throws NullPointerException when weixinAppId or apiSecret is
                // null, and a missing "code" key throws JSONException; both land in the catch
                // below and report code 3.
                String url = GetCodeRequest.replace("APPID", weixinAppId).replace("SECRET", apiSecret)
                        .replace("CODE", code);
                // the request URL carries the app secret, so it is not logged
                MDModlueUtil.log("tokenRequest............");
                if (url == null) {
                    gethandleToken(callback, false, null, -1);
                } else {
                    // pubUrl must be set before the runnable is constructed, because its url field
                    // copies pubUrl at that moment.
                    pubUrl = url;
                    // nowThread only remembers the latest worker; earlier workers keep running and
                    // still deliver their callbacks.
                    nowThread = new Thread(new getTokenRunnable());
                    nowThread.start();
                }
            } catch (Exception e) {
                gethandleToken(callback, false, null, 3);
            }
        }
    }

    /**
     * Blocking GET that returns the response body decoded as UTF-8, or null for a non-200 status
     * or any IO error; callers run it on worker threads, since Android forbids network calls on
     * the main thread.
     */
    public static String getDataByHttpUrlGET(String url) {
        String data = null;
        URL requestUrl = null;
        InputStream in = null;
        BufferedInputStream bi = null;
        ByteArrayOutputStream builder = new ByteArrayOutputStream();
        try {
            requestUrl = new URL(url);
            // only host and path are logged; the query holds secrets and tokens
            MDModlueUtil.log("url.............." + requestUrl.getHost() + requestUrl.getPath());
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            MDModlueUtil.log("connection.............." + connection.getClass().getName());
            // getResponseCode performs the request; the second call below reuses the status
            // already read.
            MDModlueUtil.log("connection.getResponseCode()..............." + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                bi = new BufferedInputStream(in);
                byte[] b = new byte[1024];
                int len;
                // Copies the body in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = bi.read(b)) != -1) {
                    builder.write(b, 0, len);
                }
                data = builder.toString("UTF-8");
                in.close();
                bi.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    private String getUserInfoCallback;

    /**
     * Empty params do nothing and leave the previous callback id in place; otherwise the URL is
     * built here and fetched by getUserInfoRunnable.
     */
    public void getUserInfo(String params, String callback) {
        if (!MDTextUtil.isEmpty(params)) {
            getUserInfoCallback = callback;
            initWeixinShare();
            try {
                JSONObject jsonObject = new JSONObject(params);
                String accessToken = jsonObject.getString("accessToken");
                String openId = jsonObject.getString("openId");
                // A missing accessToken or openId key throws JSONException, which is answered
                // below with code -1.
                String url = GetUserInfo.replace("ACCESS_TOKEN", accessToken).replace("OPENID",
                        openId);
                pubUrl = url;
                nowThread = new Thread(new getUserInfoRunnable());
                nowThread.start();
            } catch (Exception e) {
                // Errors here go through gethandleToken, so the caller sees the token error shape:
                // data "{}" and error {"-1":...}.
                gethandleToken(callback, false, null, -1);
            }
        }
    }

    private String refreshTokenCallback;


    /**
     * Trades the "dynamicToken" from getToken for new tokens; the fetch and parse happen in
     * refreshTokenRunnable.
     */
    public void refreshToken(String params, String callback) {
        if (!MDTextUtil.isEmpty(params)) {
            refreshTokenCallback = callback;
            initWeixinShare();
            try {
                JSONObject jsonObject = new JSONObject(params);
                String dynamicToken = jsonObject.getString("dynamicToken");
                String url = GetRefresh.replace("APPID", weixinAppId).replace("REFRESH_TOKEN",
                        dynamicToken);
                pubUrl = url;
                nowThread = new Thread(new refreshTokenRunnable());
                nowThread.start();
            } catch (Exception e) {
                // Unlike getToken and getUserInfo, a failure here is only printed and the caller
                // gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * The callback id is stored even when params are empty; the result is expected later as a
     * local broadcast with action "action_getorderid".
     */
    public void getOrderId(String params, String callback) {
        getOrderIdCallback = callback;
        if (TextUtils.isEmpty(params)) {
            MDModlueUtil.log("参数不能为空！");
        } else {
            IntentFilter filter = new IntentFilter("action_getorderid");
            if (getOrderIdRecver == null) {
                getOrderIdRecver = new myReceive();
                // Registered through LocalBroadcastManager on the application context, so clean
                // must unregister it the same way.
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(getOrderIdRecver,
                        filter);
            }
            try {
                // getDate receives the params before getDateOrder is called; any failure is only
                // printed.
                PayTool.getInstance(mContext).getDate(params);
                PayTool.getInstance(mContext).getDateOrder();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null means no call of that feature is waiting, for example a "pay" broadcast before any pay
     * call, and the broadcast is dropped.
     */
    private void handleReciverData(Intent intent, String callback) {
        if (callback == null) {
            return;
        }
        String data = intent.getStringExtra("devicedata");
        // The "devicedata" extra is passed through unchanged as the callback data.
        excuteCallback(callback, data, null);
    }

    /**
     * Registers the "pay" receiver before checking params, so even an empty call leaves it
     * registered and replaces payCallback.
     */
    public void payOrder(String params, String callback) {
        payCallback = callback;
        initWeixinShare();
        if (mReceivePay == null) {
            mReceivePay = new myReceive();
            IntentFilter filter = new IntentFilter("pay");
            mContext.registerReceiver(mReceivePay, filter);
        }
        if (TextUtils.isEmpty(params)) {
            MDModlueUtil.log("参数不能为空！");
        } else {
            try {
                PayReq req = new PayReq();
                JSONObject jsonObject = new JSONObject(params);
                // optString returns the fallback when the key is absent: apiKey falls back to the
                // config app id, mchId to the config merchant id, timeStamp to PayTool's
                // genTimeStamp, and package to "Sign=WXPay"; orderId and nonceStr fall back to "".
                String apiKey = jsonObject.optString("apiKey", weixinAppId);// appId
                String orderId = jsonObject.optString("orderId");// orderId
                String mchId = jsonObject.optString("mchId", wxmchId);// mchId
                String nonceStr = jsonObject.optString("nonceStr");// nonceStr
                String timeStamp = jsonObject.optString("timeStamp", String.valueOf(PayTool.getInstance(mContext).genTimeStamp()));// timeStamp
                String packageValue = jsonObject.optString("package", "Sign=WXPay");// "Sign=WXPay"
                req.appId = apiKey;
                req.partnerId = mchId;
                req.prepayId = orderId;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.packageValue = packageValue;
                // Sending is delegated to PayTool with the request filled in; the result still
                // comes back through the "pay" broadcast.
                PayTool.getInstance(mContext).genPayReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clean() {
        super.clean();
        if (mReceivePay != null) {
            mContext.unregisterReceiver(mReceivePay);
        }
        if (mReceiveShare != null) {
            mContext.unregisterReceiver(mReceiveShare);
        }
        if (getOrderIdRecver != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(getOrderIdRecver);
        }
        if (getAuthReceiver != null) {
            mContext.unregisterReceiver(getAuthReceiver);
        }
        // Clearing the field does not stop a running worker; its callback is still posted when the
        // request finishes.
        if (nowThread != null) {
            nowThread = null;
        }
    }

    /**
     * Turns a token response into callback JSON, or reports a failure code when status is false.
     */
    private void gethandleToken(String callback, boolean status, String token, int code) {
        try {
            JSONObject jsonObject = new JSONObject();
            // With status true the token string must be valid JSON; otherwise the exception is
            // printed and no callback is sent.
            if (status) {
                JSONObject tokenObj = new JSONObject(token);
                String access_token = tokenObj.optString("access_token");// 获取到的凭证
                String errcode = tokenObj.optString("errcode");
                String errmsg = tokenObj.optString("errmsg");
                int expires_in = tokenObj.optInt("expires_in");// 凭证有效时间
                String refresh_token = tokenObj.optString("refresh_token");// 刷新凭证
                String openid = tokenObj.optString("openid");// 用户唯一标志
                String scope = tokenObj.optString("scope");// 用户授权的作用域
                String unionid = tokenObj.optString("unionid");
                // optString yields "" for a missing key, so an absent errcode counts as success
                // and fields are renamed, for example
                // {"access_token":"a","expires_in":7200,"refresh_token":"r","openid":"o"} becomes
                // {"status":true,"accessToken":"a","dynamicToken":"r","expires":7200,"openId":"o"}.
                if (errcode == null || errcode.equals("")) {
                    jsonObject.put("status", true);
                    jsonObject.put("accessToken", access_token);
                    jsonObject.put("dynamicToken", refresh_token);
                    jsonObject.put("expires", expires_in);
                    jsonObject.put("openId", openid);
                } else {
                    // A server-side error is still delivered as data with a null error, for
                    // example {"status":false,"errcode":"40029","errmsg":"..."}.
                    jsonObject.put("status", false);
                    jsonObject.put("errcode", errcode);
                    jsonObject.put("errmsg", errmsg);
                }
                handleCallback(callback, jsonObject.toString(), null);
            } else {
                // The failure form sends data "{}" and an error object keyed by the code as text,
                // for example {"3":"..."}; codes outside -1 to 4 give "{}".
                JSONObject codeobj = new JSONObject();
                switch (code) {
                    case -1:
                        codeobj.put(code + "", "未知错误");
                        break;
                    case 0:
                        codeobj.put(code + "", "成功");
                        break;
                    case 1:
                        codeobj.put(code + "", "apiKey值为空或非法");
                        break;
                    case 2:
                        codeobj.put(code + "", "apiSecret值为空或非法");
                        break;
                    case 3:
                        codeobj.put(code + "", "code值为空或非法");
                        break;
                    case 4:
                        codeobj.put(code + "", "网络超时");
                        break;
                    default:
                        break;
                }
                handleCallback(callback, jsonObject.toString(), codeobj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends an error object as well as data; when installed it is the empty "{}".
     */
    private void handleisInstalled(String callback, boolean status, int code) {
       try {
           JSONObject jsonObject = new JSONObject();
           JSONObject codeObj = new JSONObject();
           if (status) {
               jsonObject.put("installed", status);
           } else {
               jsonObject.put("installed", status);
               switch (code) {
                   case -1:
                       codeObj.put(code + "", "未知错误");
                       break;
                   case 0:
                       codeObj.put(code + "", "成功");
                       break;
                   default:
                       break;
               }
           }
           handleCallback(callback, jsonObject.toString(), codeObj.toString());
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Success sends {"status":true} with a null error; failure sends null data and an error keyed
     * by the code, for example getRet(cb, false, 8) gives {"8":"..."}, and codes outside -1 to 8
     * give "{}".
     */
    private void getRet(String callback, boolean status, int code) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject codeobj = new JSONObject();
            if (status) {
                jsonObject.put("status", status);
                handleCallback(callback, jsonObject.toString(), null);
            } else {
                switch (code) {
                    case -1:
                        codeobj.put(code + "", "未知错误");
                        break;
                    case 0:
                        codeobj.put(code + "", "成功");
                        break;
                    case 1:
                        codeobj.put(code + "", "apiKey非法");
                        break;
                    case 2:
                        codeobj.put(code + "", "用户取消");
                        break;
                    case 3:
                        codeobj.put(code + "", "发送失败");
                        break;
                    case 4:
                        codeobj.put(code + "", "授权拒绝");
                        break;
                    // Codes 5 and 6 carry the same message.
                    case 5:
                        codeobj.put(code + "", "微信服务器返回的不支持错误");
                        break;
                    case 6:
                        codeobj.put(code + "", "微信服务器返回的不支持错误");
                        break;
                    case 7:
                        codeobj.put(code + "", "注册SDK失败");
                        break;
                    case 8:
                        codeobj.put(code + "", "不支持网络图片存储！");
                        break;
                    default:
                        break;
                }
                handleCallback(callback, null, codeobj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One class serves every feature; each instance only sees the action its filter was registered
     * for, and the action picks the callback field to answer.
     */
    public class myReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("pay")) {
                    handleReciverData(intent, payCallback);
                } else if (action.equals("share")) {
                    handleReciverData(intent, shareCallback);
                } else if (action == "action_getorderid") {
                    handleReciverData(intent, getOrderIdCallback);
                } else if (action.equals("auth")) {
                    handleReciverData(intent, getAuthCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class getTokenRunnable implements Runnable {
        /**
         * Copies pubUrl at construction, so a later call that changes pubUrl does not affect a
         * worker already created.
         */
        String url = pubUrl;

        @Override
        public void run() {
            String token = getDataByHttpUrlGET(url);
            // A non-null body goes through the parsing path; null takes the failure path with code
            // -1.
            gethandleToken(getTokenCallback, token != null, token, -1);
            // the response carries the access token, so it is not logged
            MDModlueUtil.log("getToken.........");
        }
    }

    class getUserInfoRunnable implements Runnable {
        /**
         * Copies pubUrl when constructed, like getTokenRunnable.
         */
        String url = pubUrl;

        @Override
        public void run() {
            String userinfo = getDataByHttpUrlGET(url);
            try {
                // A null body makes the JSONObject constructor throw, which the outer catch
                // answers with code -1.
                JSONObject jsonObject = new JSONObject(userinfo);
                JSONObject resultObj = new JSONObject();
                if (!jsonObject.has("errcode")) {
                    try {
                        String openid = jsonObject.optString("openid");// 用户的唯一标识
                        String nickname = jsonObject.optString("nickname");// 用户昵称
                        int sex = jsonObject.optInt("sex");// 用户的性别
                        String province = jsonObject.optString("province");// 省份
                        String city = jsonObject.optString("city");// 城市
                        String country = jsonObject.optString("country");// 国家
                        String headimgurl = jsonObject.optString("headimgurl");// 用户头像
                        JSONArray privilege = jsonObject.optJSONArray("privilege");// 用户特权信息
                        String unionid = jsonObject.optString("unionid");
                        // On success, openid, nickname, sex, headimgurl, privilege and unionid are
                        // returned together with status true.
                        resultObj.put("status", true);
                        resultObj.put("openid", openid);
                        resultObj.put("nickname", nickname);
                        resultObj.put("sex", sex);
                        resultObj.put("headimgurl", headimgurl);
                        resultObj.put("privilege", privilege);
                        resultObj.put("unionid", unionid);
                    } catch (Exception e) {
                        // If a put fails part way, the partly filled resultObj is still delivered
                        // below.
                        e.printStackTrace();
                    }

                } else {
                    // Errors use the key "code" here instead of the "errcode" used by
                    // gethandleToken, and carry no "status" field.
                    String errcode = jsonObject.optString("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    resultObj.put("code", errcode);
                    resultObj.put("errmsg", errmsg);
                }
                handleCallback(getUserInfoCallback, resultObj.toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
                gethandleToken(getUserInfoCallback, false, null, -1);
            }
        }
    }

    /**
     * Wraps the result in a CallbackInfo and posts it to the main thread, so worker threads can
     * call this directly; it also clears nowThread.
     */
    private void handleCallback(String callback, String data, String err) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callback;
        callbackInfo.data = data;
        callbackInfo.error = err;
        excuteCallbackOnMainThread(callbackInfo);
        nowThread = null;
    }

    /**
     * Written both from script calls and from worker threads through handleCallback; it only ever
     * refers to the most recent worker.
     */
    private Thread nowThread;

    /**
     * Parses the refresh response itself instead of using gethandleToken; the url is copied from
     * pubUrl at construction.
     */
    class refreshTokenRunnable implements Runnable {
        String url = pubUrl;

        @Override
        public void run() {
            String token = getDataByHttpUrlGET(url);
            // the response carries the tokens, so it is not logged
            MDModlueUtil.log("getToken.........");
            try {
                JSONObject jsonObject = new JSONObject(token);
                JSONObject resultObj = new JSONObject();
                if (!jsonObject.has("errcode")) {
                    String access_token = jsonObject.optString("access_token");// 获取到的凭证
                    // expires_in is read as a string here, so "expires" is a JSON string in
                    // refresh results but a number in getToken results.
                    String expires_in = jsonObject.optString("expires_in");// 凭证有效时间
                    String refresh_token = jsonObject.optString("refresh_token");// 刷新凭证
                    String openid = jsonObject.optString("openid");// 用户唯一标志
                    String scope = jsonObject.optString("scope");// 用户授权的作用域
                    resultObj.put("status", true);
                    resultObj.put("accessToken", access_token);
                    resultObj.put("dynamicToken", refresh_token);
                    resultObj.put("expires", expires_in);
                    resultObj.put("openId", openid);
                } else {
                    String errcode = jsonObject.optString("errcode");
                    String errmsg = jsonObject.optString("errmsg");
                    resultObj.put("code", errcode);
                    resultObj.put("errmsg", errmsg);
                }
                // An errcode response is still delivered as data with a null error, using the keys
                // "code" and "errmsg".
                handleCallback(refreshTokenCallback, resultObj.toString(), null);
            } catch (Exception e) {
                e.printStackTrace();
                // A null or malformed body falls back to the token failure form with code -1.
                gethandleToken(refreshTokenCallback, false, null, -1);
            }
        }
    }

    /**
     * The uppercase placeholders are swapped in with case-sensitive String.replace, so the
     * lowercase parameter names in the query are left alone.
     */
    public static String GetCodeRequest = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    /**
     * ACCESS_TOKEN is replaced before OPENID in getUserInfo.
     */
    public static String GetUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";
    /**
     * Filled with APPID and REFRESH_TOKEN by refreshToken; no secret is inserted.
     */
    public static String GetRefresh = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=APPID&grant_type=refresh_token&refresh_token=REFRESH_TOKEN";

}

/*
 * Tests the MDWeiXin page module through PageBridge on a device without WeChat installed. Shares
 * and requests that need the app fail or send nothing. Results are fed back by starting the wxapi
 * entry activities with bundles built from the SDK's own response classes. getToken, getUserInfo,
 * refreshToken and getOrderId answer asynchronously, so callServer waits up to 3000 ms for them,
 * while call reads only what the main thread has produced. Each answer is one md.callback script
 * on the page's last callback id.
 */
package com.pelronor.hybird.module.wx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.pelronor.PageBridge;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MDWeiXinTest {

    /**
     * weChatAnswers resolves these names through the package manager, so an activity-alias with
     * one of these names still reaches its real class.
     */
    private static final String ENTRY = "com.pelronor.zyrs.wxapi.WXEntryActivity";
    private static final String PAY_ENTRY = "com.pelronor.zyrs.wxapi.WXPayEntryActivity";

    private Application app;
    private PageBridge bridge;
    /**
     * Path of a 200x200 PNG written to the cache directory in launch, used as a local image and as
     * a thumb.
     */
    private String image;

    @Before
    public void launch() throws IOException {
        app = RuntimeEnvironment.getApplication();
        bridge = new PageBridge();
        WeChatStandIns.use(app);
        // Reads out what the page received during setup, so the tests see only their own answers.
        bridge.scripts();
        File file = new File(app.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getAbsolutePath();
    }

    /** The page's call, and what comes back to the page on the main thread. */
    private List<String> call(String method, String params) throws InterruptedException {
        bridge.call("MDWeiXin", method, params);
        return bridge.scripts();
    }

    /** The page's call, and what comes back to the page from a server (waiting for it). */
    private List<String> callServer(String method, String params) throws InterruptedException {
        bridge.call("MDWeiXin", method, params);
        return bridge.awaitScripts(3000);
    }

    /**
     * A null slot is written as the bare word null, others as JSON-quoted strings: answer("{}",
     * null) gives root <- md.callback("<id>","{}",null).
     */
    private String answer(String data, String error) {
        return "root <- md.callback(\"" + bridge.lastCallbackId() + "\","
                + (data == null ? "null" : JSONObject.quote(data)) + "," + (error == null ? "null" : JSONObject.quote(error)) + ")";
    }

    private void assertAnswer(List<String> scripts, String data, String error) {
        assertEquals(Collections.singletonList(answer(data, error)), scripts);
    }

    /** WeChat starts <package>.wxapi.<activity> with its answer, as its SDK sends it. */
    private List<String> weChatAnswers(String activity, BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        // Writes the response fields into the extras, beside the extras naming the sender package,
        // SDK version and checksum.
        resp.toBundle(extras);
        Intent intent = new Intent().setClassName(app, activity).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(null, Build.SDK_INT, "com.tencent.mm"));
        // For an activity-alias, targetActivity names the real class, which is the one that must
        // be built; otherwise the resolved name is used.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String target = info.targetActivity == null ? info.name : info.targetActivity;
        Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup();
        // Lets work the entry activity posted run before the scripts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge.scripts();
    }

    @Test
    public void isInstalledAnswersNotInstalled() throws InterruptedException {
        assertAnswer(call("isInstalled", "{}"), "{\"installed\":false}", "{}");
    }

    @Test
    public void shareTextResultComesBackThroughTheAliasedWXEntryActivity() throws Exception {
        // shareText answers nothing at first; the result arrives only when the response reaches
        // the entry activity.
        assertEquals(Collections.emptyList(), call("shareText", "{\"text\":\"你好\",\"scene\":\"session\"}"));
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        assertAnswer(weChatAnswers(ENTRY, resp), "{\"status\":true,\"code\":0}", null);
    }

    @Test
    public void shareScenesNameWeChatsScenes() throws Exception {
        // WeChat's SDK reads no request without WeChat: the requests are seen where MDWeiXin hands them to it
        final List<Integer> scenes = new ArrayList<>();
        // wxApi is a static field. It is swapped for a proxy that records each sendReq's scene and
        // answers true to boolean methods and null to the rest; the finally puts null back.
        Field api = MDWeiXin.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        api.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                scenes.add(((SendMessageToWX.Req) args[0]).scene);
            }
            return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
        }));
        try {
            for (String scene : new String[]{"friendcircle", "session", "favorite"}) {
                call("shareText", "{\"text\":\"你好\",\"scene\":\"" + scene + "\"}");
            }
        } finally {
            api.set(null, null);
        }
        // In call order, friendcircle maps to WXSceneTimeline, session to WXSceneSession and
        // favorite to WXSceneFavorite.
        assertEquals(Arrays.asList(SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession,
                SendMessageToWX.Req.WXSceneFavorite), scenes);
    }

    @Test
    public void shareImageLocalIsNotSentAndNetworkImageIsNotSupported() throws Exception {
        String local = "{\"contentUrl\":\"" + image + "\",\"scene\":\"friendcircle\",\"thumb\":\"" + image + "\"}";
        // The local image share fails to send without WeChat and answers error key 3.
        assertAnswer(call("shareImage", local), null, "{\"3\":\"发送失败\"}");
        // the picture on a server of this machine
        byte[] png = Files.readAllBytes(new File(image).toPath());
        // Port 0 takes a free loopback port; the handler serves the same PNG for any path.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String network = "{\"contentUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/a.png\","
                    + "\"scene\":\"session\",\"thumb\":\"" + image + "\"}";
            // A network image is refused at once with error key 8.
            assertAnswer(call("shareImage", network), null, "{\"8\":\"不支持网络图片存储！\"}");
            // and no share goes on behind that answer
            assertEquals(Collections.emptyList(), bridge.awaitScripts(2000));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Only the thumb differs between the media cases: a local path, a network URL or an empty
     * string.
     */
    private String media(String thumb) {
        return "{\"scene\":\"favorite\",\"title\":\"标题\",\"description\":\"描述\",\"thumb\":\"" + thumb
                + "\",\"contentUrl\":\"http://127.0.0.1:9/media\"}";
    }

    @Test
    public void shareMusicWithLocalThumbIsNotSentWithoutWeChat() throws InterruptedException {
        // A local thumb is accepted, but sending fails with key 3.
        assertAnswer(call("shareMusic", media(image)), null, "{\"3\":\"发送失败\"}");
    }

    @Test
    public void shareVideoWithNetworkThumbIsNotSupported() throws InterruptedException {
        // A network thumb gets the same key 8 refusal as a network image.
        assertAnswer(call("shareVideo", media("http://127.0.0.1:9/t.png")), null,
                "{\"8\":\"不支持网络图片存储！\"}");
    }

    @Test
    public void shareWebpageWithoutThumbIsAnUnknownError() throws InterruptedException {
        // An empty thumb answers key -1.
        assertAnswer(call("shareWebpage", media("")), null, "{\"-1\":\"未知错误\"}");
    }

    @Test
    public void authCodeComesBackThroughWXEntryActivity() throws Exception {
        // auth answers nothing until a SendAuth.Resp reaches the entry activity; its code c1 then
        // comes back with errCode 0.
        assertEquals(Collections.emptyList(), call("auth", "{}"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "c1";
        assertAnswer(weChatAnswers(ENTRY, resp), "{\"status\":true,\"code\":\"c1\",\"errCode\":0}", null);
    }

    @Test
    public void getTokenAnswersTheOpenApisTokensOrItsError() throws InterruptedException {
        assertAnswer(callServer("getToken", "{\"code\":\"c1\"}"), "{\"status\":true,\"accessToken\":\"ACCESS_c1\","
                + "\"dynamicToken\":\"REFRESH_c1\",\"expires\":7200,\"openId\":\"OPENID_c1\"}", null);
        // An empty code gets the server's error as data with status false, not in the error slot.
        assertAnswer(callServer("getToken", "{\"code\":\"\"}"),
                "{\"status\":false,\"errcode\":\"41008\",\"errmsg\":\"missing code\"}", null);
        // the server answers with an HTTP error: no data
        String request = MDWeiXin.GetCodeRequest;
        // GetCodeRequest is a public static URL template. Swapping /sns/ for /gone/ makes the
        // server answer with an HTTP error, which gives data {} and error key -1. The finally
        // restores the template.
        MDWeiXin.GetCodeRequest = request.replace("/sns/", "/gone/");
        try {
            assertAnswer(callServer("getToken", "{\"code\":\"c1\"}"), "{}", "{\"-1\":\"未知错误\"}");
        } finally {
            MDWeiXin.GetCodeRequest = request;
        }
    }

    @Test
    public void getUserInfoAnswersTheOpenApisUserOrItsError() throws InterruptedException {
        assertAnswer(callServer("getUserInfo", "{\"accessToken\":\"ACCESS_c1\",\"openId\":\"OPENID_c1\"}"),
                "{\"status\":true,\"openid\":\"OPENID_c1\",\"nickname\":\"\",\"sex\":0,\"headimgurl\":\"\","
                        + "\"unionid\":\"\"}", null);
        // An invalid access token also comes back as data, carrying code 40001.
        assertAnswer(callServer("getUserInfo", "{\"accessToken\":\"old\",\"openId\":\"OPENID_c1\"}"),
                "{\"code\":\"40001\",\"errmsg\":\"invalid credential, access_token is invalid\"}", null);
    }

    @Test
    public void refreshTokenAnswersTheOpenApisNewTokens() throws InterruptedException {
        assertAnswer(callServer("refreshToken", "{\"dynamicToken\":\"REFRESH_c1\"}"), "{\"status\":true,"
                + "\"accessToken\":\"ACCESS_c1\",\"dynamicToken\":\"REFRESH_c1\",\"expires\":\"7200\","
                + "\"openId\":\"OPENID_c1\"}", null);
    }

    @Test
    public void getOrderIdAnswersThePrepayIdOfTheUnifiedOrder() throws InterruptedException {
        // The unified order's prepay id comes back as orderId.
        assertAnswer(callServer("getOrderId", "{\"body\":\"会员\",\"outTradeNo\":\"o1\",\"totalFee\":1}"),
                "{\"status\":true,\"orderId\":\"wxo1\"}", null);
    }

    @Test
    public void payResultComesBackThroughWXPayEntryActivity() throws Exception {
        assertEquals(Collections.emptyList(), call("pay", "{\"orderId\":\"wxo1\",\"package\":\"Sign=WXPay\","
                + "\"nonceStr\":\"n1\",\"timeStamp\":\"1412000000\",\"sign\":\"S\"}"));
        // A fresh PayResp keeps the int default errCode 0, so it answers success.
        assertAnswer(weChatAnswers(PAY_ENTRY, new PayResp()), "{\"status\":true,\"code\":0}", null);
    }

    @Test
    public void payOrderResultComesBackThroughWXPayEntryActivity() throws Exception {
        assertEquals(Collections.emptyList(), call("payOrder", "{\"orderId\":\"wxo1\",\"nonceStr\":\"n1\"}"));
        PayResp resp = new PayResp();
        // A user cancel, errCode -2, answers status false with that code.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertAnswer(weChatAnswers(PAY_ENTRY, resp), "{\"status\":false,\"code\":-2}", null);
    }

    @Test
    public void payRequestIsSignedWithTheMerchantKeyAndNotSentWithoutWeChat() {
        PayReq req = new PayReq();
        req.appId = "wx00000000standin";
        req.partnerId = "1900000001";
        req.prepayId = "wxo1";
        req.nonceStr = "n1";
        req.timeStamp = "1412000000";
        req.packageValue = "Sign=WXPay";
        // genPayReq returns false without WeChat but has signed the request in place, so req.sign
        // can be checked afterwards; the expected value depends on every field set above and on
        // the merchant key.
        assertFalse(PayTool.getInstance(app).genPayReq(req));
        assertEquals("E88435DC399EE4CB4EFB825743CF92B5", req.sign);
    }

    @Test
    public void emptyParamsBringNoAnswerAndNoFailure() throws InterruptedException {
        // Empty params to any of these twelve methods must produce no script and throw nothing.
        List<String> scripts = new ArrayList<>();
        for (String method : new String[]{"shareText", "shareImage", "shareMusic", "shareVideo", "shareWebpage", "auth",
                "getToken", "getUserInfo", "refreshToken", "getOrderId", "pay", "payOrder"}) {
            scripts.addAll(call(method, ""));
        }
        assertEquals(Collections.emptyList(), scripts);
    }
}

/*
 * Exercises the MDescc module end to end. A page call goes through PageBridge, the module starts
 * ESSCMainActivity, and EsscHost tells which portal URL that screen loaded. EsscPortal records
 * each HTTP request it gets as a "METHOD path body" line. Results the ESSC page produces travel
 * back through callbacks run by EsscHost.fromPage and reach the page as md.callback scripts, which
 * callbacks() parses. Each test relies on launch resetting EsscSDK's static state and starting its
 * own portal. The face check and QR scan tests pick camera pictures through a system property
 * before opening those screens.
 */
package com.pelronor.hybird.module.mdescc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelronor.EsscHost;
import com.pelronor.EsscPortal;
import com.pelronor.PageBridge;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;
import hc.mhis.paic.com.essclibrary.dialog.TimeOutDialog;
import hc.mhis.paic.com.essclibrary.dialog.TipDialog;
import hc.mhis.paic.com.essclibrary.utils.SpUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's MDescc calls through EsscSDK and ESSCMainActivity, against the ESSC portal stand-in (envType 3). */
@RunWith(RobolectricTestRunner.class)
public class MDesccTest {

    /**
     * Card fields spliced into a params object after sdkType or sceneType; the sign request
     * carries them as the portal's aac002, aac003, aab301, aac067, signSeq, signNo and historyFlag
     * fields.
     */
    private static final String CARD = "\"cardNum\":\"110101199001011234\",\"cardName\":\"张三\",\"cardArea\":\"110100\","
            + "\"signSeq\":\"S1\",\"signNo\":\"N1\",\"phoneNum\":\"13800000000\",\"historyFlag\":\"1\"";

    /**
     * A fresh portal per test; tests read its requests and signed query and change its
     * minSdkVersion and accessKeys.
     */
    private EsscPortal portal;
    /**
     * Base of every ESSC page URL the screens open: the portal's address plus the /portal/# route.
     */
    private String pages;
    private PageBridge bridge;

    @Before
    public void launch() throws Exception {
        // EsscSDK is made once a process (its version check with it): each test starts one on its own portal
        Field instance = EsscSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static instance makes the next SDK call build a new EsscSDK against this
        // test's portal.
        instance.set(null, null);
        // Clearing destoryMap keeps screens recorded by earlier tests from carrying over into this
        // one.
        Field screens = EsscSDK.class.getDeclaredField("destoryMap");
        screens.setAccessible(true);
        ((Map<?, ?>) screens.get(null)).clear();
        // Started anew for each test and shut down in stopPortal.
        portal = EsscHost.start();
        pages = portal.url() + "/portal/#";
        bridge = new PageBridge();
        // Reads out the scripts from building the bridge, so later looks see only the test's
        // calls.
        bridge.scripts();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** The page calls MDescc.method(params) in envType 3; answers the URL of the ESSC screen it opened, or null. */
    private String call(String method, String params) throws InterruptedException {
        // Params are wrapped as {"envType":3,...}, so callers pass only the inner fields, without
        // braces. settle lets the portal exchange finish before the started activity is read. The
        // answer is null when no activity was started, as for a refused sign or missing fields.
        bridge.call("MDescc", method, "{\"envType\":3," + params + "}");
        EsscHost.settle();
        Intent started = shadowOf(bridge.activity).getNextStartedActivity();
        return started == null ? null : EsscHost.shownUrl(screen(started));
    }

    private ESSCMainActivity screen(Intent started) {
        // Fails unless the intent targets ESSCMainActivity, then runs that activity through setup
        // so it loads its URL.
        assertEquals(ESSCMainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ESSCMainActivity.class, started).setup().get();
    }

    /** Opens the index with the caller's sign and answers the screen, the requests to the portal consumed. */
    private ESSCMainActivity openIndex() throws InterruptedException {
        // A caller's sign means no sign request is made; clearing requests afterwards leaves only
        // the requests caused by the test's own later steps.
        bridge.call("MDescc", "openSDK", "{\"envType\":3,\"isBackSupport\":true,\"sign\":\"token=t1\"}");
        EsscHost.settle();
        portal.requests.clear();
        return screen(shadowOf(bridge.activity).getNextStartedActivity());
    }

    /** The data of each md.callback the page got since the last look, all for the page's last call. */
    private List<JSONObject> callbacks() throws JSONException {
        List<JSONObject> data = new ArrayList<>();
        // Every script must have the form root <- md.callback("<last id>",<quoted data>,null); a
        // script with another id or a non-null error fails the assertion.
        String prefix = "root <- md.callback(\"" + bridge.lastCallbackId() + "\",";
        for (String script : bridge.scripts()) {
            assertTrue(script, script.startsWith(prefix) && script.endsWith(",null)"));
            // The data lies between the prefix and the six characters of ",null)". JSONTokener
            // unquotes it into a string, which is then parsed as the object: "{\"status\":true}"
            // becomes {"status":true}.
            data.add(new JSONObject((String) new JSONTokener(script.substring(prefix.length(), script.length() - 6)).nextValue()));
        }
        return data;
    }

    private static void assertCallback(JSONObject data, boolean status, String msg, String date) throws JSONException {
        // Success means status true with code 0, and failure means status false with code -1; date
        // carries the payload as a string.
        assertEquals(status, data.getBoolean("status"));
        assertEquals(status ? 0 : -1, data.getInt("code"));
        assertEquals(date, data.getString("date"));
        assertEquals(msg, data.getString("msg"));
    }

    /** The fields of the last sign request the portal got. */
    private Map<String, Object> signRequest() {
        // Keeps the last POST /portal/token/sign request and parses its body from the first brace
        // with fastjson; if no sign request was made, last stays null and the substring call
        // throws.
        String last = null;
        for (String request : portal.requests) {
            last = request.startsWith("POST /portal/token/sign ") ? request : last;
        }
        return com.alibaba.fastjson.JSONObject.parseObject(last.substring(last.indexOf('{')));
    }

    @Test
    public void openSdkWithTheCallersSignOpensTheIndexUnsignedByThePortal() throws Exception {
        // With a caller's sign, the index opens with that sign as its query and only the version
        // check goes to the portal. The second openSDK adds no request, so the check is not
        // repeated.
        assertEquals(pages + "/base/info?token=t0", call("openSDK", "\"sdkType\":0,\"isBackSupport\":true,\"sign\":\"token=t0\""));
        assertEquals(Collections.singletonList("POST /portal/token/check {\"_sdk_version\":\"1.0.2\"}"), portal.requests);
        assertEquals(pages + "/base/info?token=t1", call("openSDK", "\"sdkType\":1,\"isBackSupport\":true,\"sign\":\"token=t1\""));
        assertEquals(1, portal.requests.size());
    }

    @Test
    public void openSdkHasThePortalSignThenOpensTheIndexWithTheSignedQuery() throws Exception {
        // Without a sign, the portal is asked to sign and the index opens with portal.signed, the
        // query the portal returned; sdkType 0 sends empty aac002 and aac003.
        String opened = call("openSDK", "\"sdkType\":0");
        assertEquals(pages + "/base/info?" + portal.signed, opened);
        // A TreeMap sorts the fields, so the comparison does not depend on the order of the JSON
        // body.
        assertEquals("{aac002=, aac003=, accessKey=zyrs-demo-access-key, channelNo=zyrs}", new TreeMap<>(signRequest()).toString());
        assertTrue(portal.signed, portal.signed.startsWith("channelNo=zyrs&sign="));

        opened = call("openSDK", "\"sdkType\":1," + CARD);
        assertEquals(pages + "/base/info?" + portal.signed, opened);
        assertEquals("{aab301=110100, aac002=110101199001011234, aac003=张三, aac067=13800000000, accessKey=zyrs-demo-access-key, "
                + "channelNo=zyrs, historyFlag=1, signNo=N1, signSeq=S1}", new TreeMap<>(signRequest()).toString());
        // The signed query lists the fields in key order with URL-encoded values, the name as
        // UTF-8 percent escapes, and ends with the sign parameter.
        assertTrue(portal.signed, portal.signed.startsWith("aab301=110100&aac002=110101199001011234&aac003=%E5%BC%A0%E4%B8%89"
                + "&aac067=13800000000&channelNo=zyrs&historyFlag=1&signNo=N1&signSeq=S1&sign="));
    }

    @Test
    public void openSceneSdkOpensTheScenesPage() throws Exception {
        // sceneType selects the route: 0 opens /login, 14 opens /pay/cashier and 13 opens
        // /sign/checkcard; scene 14 with card fields goes through the portal's sign.
        assertEquals(pages + "/login?token=t2", call("openSceneSDK", "\"sceneType\":0,\"isBackSupport\":true,\"sign\":\"token=t2\""));
        String opened = call("openSceneSDK", "\"sceneType\":14," + CARD);
        assertEquals(pages + "/pay/cashier?" + portal.signed, opened);
        assertTrue(portal.signed, portal.signed.contains("aac002=110101199001011234"));
        assertEquals(pages + "/sign/checkcard?token=t3", call("openSceneSDK", "\"sceneType\":13,\"isBackSupport\":true,\"sign\":\"token=t3\""));
    }

    @Test
    public void theEsscPagesResultsReachThePagesCallback() throws Exception {
        ESSCMainActivity screen = openIndex();
        // fromPage runs the lambda as the ESSC page calling into the screen. Both results answer
        // the page's last callback id, the openSDK made by openIndex, in call order.
        EsscHost.fromPage(screen, n -> n.jsCallToNativeWithDict("{\"actionType\":\"001\"}"));
        EsscHost.fromPage(screen, n -> n.callSceneTypeToNativeJsonStr("{\"sceneType\":\"7\"}"));
        List<JSONObject> data = callbacks();
        assertEquals(2, data.size());
        assertCallback(data.get(0), true, "SDK回调返回成功", "{\"actionType\":\"001\"}");
        assertCallback(data.get(1), true, "场景回调返回成功", "{\"sceneType\":\"7\"}");

        // h5closeSDK answers actionType 111 and finishes the screen.
        EsscHost.fromPage(screen, n -> n.h5closeSDK());
        data = callbacks();
        assertEquals(1, data.size());
        assertCallback(data.get(0), true, "SDK回调返回成功", "{\"actionType\":\"111\"}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEsscScreenKeepsToThePortal() throws Exception {
        ESSCMainActivity screen = openIndex();
        WebView web = (WebView) screen.findViewById(R.id.essc_web_content);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Portal pages load inside the WebView (false), while another host's URL is overridden
        // (true).
        assertFalse(client.shouldOverrideUrlLoading(web, pages + "/login"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/"));

        // a script of the page's whose certificate fails: its own answer decides, not the page's
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The error is raised for the portal's script URL under https. After settle, the handler
        // must have been cancelled and must not have proceeded.
        client.onReceivedSslError(web, handler, new SslError(SslError.SSL_UNTRUSTED,
                new SslCertificate("127.0.0.1", "test", "", ""), portal.url().replace("http:", "https:") + "/portal/a.js"));
        EsscHost.settle();
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());
        assertFalse(((ShadowSslErrorHandler) Shadow.extract(handler)).wasProceedCalled());
    }

    @Test
    public void theEsscPageSetsTheToolbar() throws Exception {
        ESSCMainActivity screen = openIndex();
        TextView title = (TextView) screen.findViewById(R.id.tv_title);
        TextView scan = (TextView) screen.findViewById(R.id.tv_scan);
        ImageView back = (ImageView) screen.findViewById(R.id.iv_back);
        // Each toolbar setter runs through fromPage. The back icon is checked by the resource its
        // drawable was created from: the close image for true, the back image for false.
        EsscHost.fromPage(screen, n -> n.setNativeTitle("电子社保卡"));
        EsscHost.fromPage(screen, n -> n.setNativeScan(true));
        EsscHost.fromPage(screen, n -> n.setBackIconWithCloseImage(true));
        assertEquals("电子社保卡", title.getText().toString());
        assertEquals(View.VISIBLE, scan.getVisibility());
        assertEquals(R.mipmap.essc_iv_close, shadowOf(back.getDrawable()).getCreatedFromResId());
        EsscHost.fromPage(screen, n -> n.setNativeScan(false));
        EsscHost.fromPage(screen, n -> n.setBackIconWithCloseImage(false));
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(R.mipmap.essc_iv_back, shadowOf(back.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullCashierDeskCallsBackWithTheCashierUrl() throws Exception {
        openIndex();
        // The url field is appended as the query of the cashier route: orderNo=O1 gives
        // <pages>/pay/cashier?orderNo=O1 in date.
        bridge.call("MDescc", "pullCashierDesk", "{\"url\":\"orderNo=O1\"}");
        List<JSONObject> data = callbacks();
        assertEquals(1, data.size());
        assertCallback(data.get(0), true, "回调成功", pages + "/pay/cashier?orderNo=O1");
    }

    @Test
    public void closeSdkClosesTheEsscScreens() throws Exception {
        ESSCMainActivity screen = openIndex();
        // closeSdk needs no callback; the open ESSC screen is finishing right after the call.
        bridge.call("MDescc", "closeSdk", "{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallWithoutCardOrSignOnlyLogs() throws Exception {
        // sdkType 1 without cardNum, and a call with neither card fields nor sign, are both
        // stopped before any request: each logs under MDModule and the page gets no script.
        assertNull(call("openSDK", "\"sdkType\":1,\"cardName\":\"张三\""));
        assertNull(call("openSDK", "\"sdkType\":1,\"isBackSupport\":true"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MDModule")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("社会保障号和姓名不能为空！") && logged.contains("sign不能为空！"));
        assertFalse(portal.requests.toString().contains("/portal/token/sign"));
        assertTrue(bridge.scripts().isEmpty());
    }

    @Test
    public void aCallWithoutParametersIsAnsweredThatTheyAreMissing() throws Exception {
        // An empty params string is answered at once with null data and the exception text in the
        // error slot.
        bridge.call("MDescc", "openSDK", "");
        List<String> scripts = bridge.scripts();
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).contains("\",null,\"") && scripts.get(0).contains("IllegalArgumentException: 参数不能为空！"));
    }

    @Test
    public void anSdkBelowThePortalsVersionIsToldToUpgrade() throws Exception {
        // 1.0.3 lies above the 1.0.2 the SDK sends in its check; only the second openSDK is
        // asserted to open nothing and show the upgrade toast.
        portal.minSdkVersion = "1.0.3";
        call("openSDK", "\"isBackSupport\":true,\"sign\":\"token=t0\"");
        assertNull(call("openSDK", "\"isBackSupport\":true,\"sign\":\"token=t1\""));
        assertEquals("请升级SDK", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSignThePortalRefusesReachesTheCallbackAndOpensNothing() throws Exception {
        // A different key for the channel makes the portal refuse the sign. The refusal comes back
        // as a failure callback whose date holds the portal's answer.
        portal.accessKeys.put("zyrs", "another-key");
        assertNull(call("openSDK", "\"sdkType\":1," + CARD));
        List<JSONObject> data = callbacks();
        assertEquals(1, data.size());
        // date is compared with itself because only its msgCode is fixed.
        assertCallback(data.get(0), false, "SDK回调返回失败", data.get(0).getString("date"));
        assertEquals("100001", new JSONObject(data.get(0).getString("date")).getString("msgCode"));
    }

    // ---- the face liveness check and the QR scan, from the ESSC page (camera and detector: the stand-ins) ----

    private static final String FACE = "{\"channelNo\":\"zyrs\",\"aac002\":\"110101199001011234\",\"aac003\":\"张三\","
            + "\"signSeq\":\"S1\",\"signNo\":\"N1\",\"X-TOKEN\":\"t1\",\"faceType\":";

    /** The camera stand-in's pictures (stubs/camera: a face with eyes open or closed, a QR code), as it shows them. */
    private static void camera(String... pictures) {
        // Joins the absolute paths of the named pictures under ../stubs/camera with commas,
        // resolved against the working directory. CameraSurfaceView reads them through its
        // PICTURES property.
        StringBuilder paths = new StringBuilder();
        for (String picture : pictures) {
            paths.append(paths.length() == 0 ? "" : ",").append(new File("../stubs/camera", picture).getAbsolutePath());
        }
        System.setProperty(CameraSurfaceView.PICTURES, paths.toString());
    }

    /** The ESSC page calls Native.callPingAnFaceSDK(json); answers the face screen it opened, or null. */
    private ActivityController<ESSCFaceDetectActivity> faceCheck(ESSCMainActivity screen, String json) throws InterruptedException {
        // Permissions are granted on the application before the page's call. EsscHost.started
        // gives the intent the screen started, and setup runs the face screen up to resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EsscHost.fromPage(screen, page -> page.callPingAnFaceSDK(json));
        Intent started = EsscHost.started(screen);
        return started == null ? null : Robolectric.buildActivity(ESSCFaceDetectActivity.class, started).setup();
    }

    private static String faceResult(ESSCMainActivity screen) {
        // Only a shown URL calling Hybrid.nativTojsParamWithJson counts as a face result; anything
        // else gives null, and the contains checks on it then throw.
        String url = EsscHost.shownUrl(screen);
        return url.startsWith("javascript:Hybrid.nativTojsParamWithJson(") ? url : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBlinkingFaceIsCheckedByThePortalAndReachesTheEsscPage() throws Exception {
        // An open-eyed picture followed by a closed-eyed one makes the blink this check passes on.
        camera("face_open.png", "face_closed.png");
        ESSCMainActivity screen = openIndex();
        ActivityController<ESSCFaceDetectActivity> face = faceCheck(screen, FACE + "1}");
        // the first time, the guide comes first
        ((TipDialog) face.get().getFragmentManager().getFragments().get(0)).getView().findViewById(R.id.tv_close).performClick();
        // After 12000 ms of running, the face screen has finished and the ESSC page got code 001.
        assertTrue(EsscHost.runFor(face, 12000).isFinishing());
        assertTrue(faceResult(screen), faceResult(screen).contains("\"code\":\"001\""));
        // The last portal request is the forward with the photo; aac201 starting with /9j/ is the
        // Base64 form of a JPEG's first bytes.
        String check = portal.requests.get(portal.requests.size() - 1);
        assertTrue(check.startsWith("POST /portal/forward {"));
        assertTrue(check.contains("\"aac201\":\"/9j/"));

        // Face types 2 and 3 need no guide click here and also end with 001 through a forward
        // request.
        for (String faceType : new String[]{"2", "3"}) {
            EsscHost.runFor(faceCheck(screen, FACE + faceType + "}"), 12000);
            assertTrue(faceResult(screen).contains("\"code\":\"001\""));
        }
        assertTrue(portal.requests.get(portal.requests.size() - 1).startsWith("POST /portal/forward "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoThePortalRefusesGives002AndAFaceThatNeverBlinksTimesOutWith004() throws Exception {
        camera("face_open.png", "face_closed.png");
        ESSCMainActivity screen = openIndex();
        // With isGuide stored as false, no guide dialog stands in front of the check.
        SpUtil.put(screen, "isGuide", false);
        // A faceType 3 request carrying only the channel passes the device's field checks and is
        // refused by the portal: code 002 with msgCode 100003.
        EsscHost.runFor(faceCheck(screen, "{\"channelNo\":\"zyrs\",\"faceType\":3}"), 12000);
        assertTrue(faceResult(screen), faceResult(screen).contains("\"code\":\"002\""));
        assertTrue(faceResult(screen).contains("\"msgCode\":\"100003\""));

        camera("face_open.png");
        ActivityController<ESSCFaceDetectActivity> face = faceCheck(screen, FACE + "1}");
        // With only an open-eyed picture there is no blink, and after 25000 ms the screen is still
        // open with a TimeOutDialog. Its exit button finishes the screen and sends code 004.
        assertFalse(EsscHost.runFor(face, 25000).isFinishing());
        ((TimeOutDialog) face.get().getFragmentManager().getFragments().get(0)).getView().findViewById(R.id.tv_exit).performClick();
        // runFor with 0 only runs what is already due, so the finish from the exit click takes
        // effect.
        assertTrue(EsscHost.runFor(face, 0).isFinishing());
        assertEquals("javascript:Hybrid.nativTojsParamWithJson({\"code\":\"004\"})", EsscHost.shownUrl(screen));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTimedOutFaceCheckKeepsItsDialogWhenTheScreenIsMadeAgain() throws Exception {
        camera("face_open.png");
        ESSCMainActivity screen = openIndex();
        SpUtil.put(screen, "isGuide", false);
        ActivityController<ESSCFaceDetectActivity> face = faceCheck(screen, FACE + "1}");
        assertFalse(EsscHost.runFor(face, 25000).isFinishing());
        // recreate rebuilds the activity as a configuration change does. The timeout dialog must
        // be among the new instance's fragments, still showing its timeout text.
        face.recreate();
        TimeOutDialog dialog = (TimeOutDialog) face.get().getFragmentManager().getFragments().get(0);
        assertEquals("操作超时", ((TextView) dialog.getView().findViewById(R.id.tv_tip)).getText().toString());
        // Winds the controller down so the face screen does not outlive the test.
        face.pause().stop().destroy();
    }

    @Test
    public void aFaceCheckMissingItsFieldsOnlyToasts() throws Exception {
        ESSCMainActivity screen = openIndex();
        // Missing fields are refused on the device with a toast: faceType 1 needs channel, name
        // and number, and faceType 2 needs channel and sign number. No activity starts and the
        // portal gets no request.
        assertNull(faceCheck(screen, "{\"channelNo\":\"zyrs\",\"aac002\":\"110101199001011234\",\"faceType\":1}"));
        assertEquals("渠道号，姓名，社会保障号码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(faceCheck(screen, "{\"channelNo\":\"zyrs\",\"faceType\":2}"));
        assertEquals("渠道号，签发号不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(portal.requests.isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScanReadsTheQrCodeInThePictureAndHandsItToTheEsscPage() throws Exception {
        // The second picture holds the QR code. At 500 ms the scan screen is still open; after
        // another 2000 ms it has read the code and finished.
        camera("face_open.png", "qr.png");
        ESSCMainActivity screen = openIndex();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EsscHost.fromPage(screen, ESSCMainActivity::callScanCodeSDK);
        Intent started = EsscHost.started(screen);
        ActivityController<ESSCScanCodeActivity> controller = Robolectric.buildActivity(ESSCScanCodeActivity.class, started).setup();
        assertFalse(EsscHost.runFor(controller, 500).isFinishing());
        ESSCScanCodeActivity scan = EsscHost.runFor(controller, 2000);
        assertTrue(scan.isFinishing());
        // The scan's result is handed to the ESSC screen as the answer to the intent it started.
        // The screen passes the text on through Hybrid.nativTojsScanWithJson with its quotes
        // escaped.
        shadowOf(screen).receiveResult(started, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("javascript:Hybrid.nativTojsScanWithJson(\"ESSC:\\\"卡\\\"123\")", EsscHost.shownUrl(screen));
    }
}

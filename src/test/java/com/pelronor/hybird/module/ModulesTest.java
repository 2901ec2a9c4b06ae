/*
 * Calls native modules through a PageBridge and checks the scripts they send back to pages, plus
 * their side effects on the activity. Each expected script names its target window before "<-",
 * and tests compare scripts() with exactly the callbacks a call should produce. The getDeviceId
 * tests follow the phone-state permission through grant, request, denial and an interrupted
 * request. The MDjiagu tests check the background warning toast after the activity stops, and the
 * secure-window flag.
 */
package com.pelronor.hybird.module;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.pelronor.PageBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private Application app;
    private PageBridge bridge;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        bridge = new PageBridge();
        bridge.scripts();
    }

    /**
     * The failure callback has code -2. "@" marks where each test puts the callback id of its own
     * call.
     */
    private static final String DEVICE_ID_FAILED = "root <- md.callback(\"@\",\"{\\\"code\\\":-2,\\\"msg\\\":\\\"设备唯一码获取失败\\\"}\",null)";

    /**
     * The success callback has code 0, carrying msg and result as string fields of the JSON
     * argument.
     */
    private String deviceIdCallback(String msg, String result) {
        return "root <- md.callback(\"" + bridge.lastCallbackId() + "\",\"{\\\"code\\\":0,\\\"msg\\\":\\\""
                + msg + "\\\",\\\"result\\\":\\\"" + result + "\\\"}\",null)";
    }

    @Test
    public void getDeviceIdAnswersImeiWhenPhoneStateIsGranted() throws InterruptedException {
        // With the permission granted beforehand, getDeviceId answers at once with the telephony
        // device id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        bridge.call("MDDevice", "getDeviceId", "{}");
        assertEquals(Collections.singletonList(deviceIdCallback("获取getDeviceId", "860000000000001")), bridge.scripts());
    }

    @Test
    public void getDeviceIdAsksForPhoneStateThenFallsBackToUuid() throws InterruptedException {
        // Without the permission, no answer is sent yet. A READ_PHONE_STATE request goes to the
        // activity instead.
        bridge.call("MDDevice", "getDeviceId", "{}");
        assertTrue(bridge.scripts().isEmpty());
        String[] asked = shadowOf(bridge.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Replies using the request's own code. After this grant the answer is a random UUID, not
        // the device id.
        bridge.activity.onRequestPermissionsResult(shadowOf(bridge.activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = bridge.scripts();
        assertEquals(1, scripts.size());
        // Pattern.quote wraps the text in \Q...\E. Replacing "@" with \E[0-9a-f-]{36}\Q ends the
        // literal run, matches a 36-character lowercase UUID, and then resumes literal matching.
        assertTrue(scripts.get(0), scripts.get(0).matches(Pattern.quote(deviceIdCallback("获取uuid", "@")).replace("@", "\\E[0-9a-f-]{36}\\Q")));
    }

    @Test
    public void getDeviceIdDeniedShowsThePermissionDialog() throws InterruptedException {
        bridge.call("MDDevice", "getDeviceId", "{}");
        // A denial shows the phone-permission dialog and sends the failure callback once.
        bridge.activity.onRequestPermissionsResult(shadowOf(bridge.activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("需要电话权限", shadowOf(dialog).getTitle().toString());
        assertEquals(Collections.singletonList(DEVICE_ID_FAILED.replace("@", bridge.lastCallbackId())), bridge.scripts());
    }

    @Test
    public void getDeviceIdRequestInterruptedIsNotAGrant() throws InterruptedException {
        bridge.call("MDDevice", "getDeviceId", "{}");
        // the system answers an interrupted or cancelled request with empty arrays
        bridge.activity.onRequestPermissionsResult(shadowOf(bridge.activity).getLastRequestedPermission().requestCode,
                new String[0], new int[0]);
        // Empty result arrays are treated like a denial, with the same dialog and failure
        // callback.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(Collections.singletonList(DEVICE_ID_FAILED.replace("@", bridge.lastCallbackId())), bridge.scripts());
    }

    private String toastAfterStop() throws InterruptedException {
        // Pausing and stopping moves the activity to the background. The warning can arrive later
        // from another thread, so the loop sleeps in real time and drains the looper up to 50
        // times, for about one second. It returns null if no toast was shown in that time.
        bridge.controller.pause().stop();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void antiHijackWarnsWhenTheAppLeavesTheForeground() throws InterruptedException {
        bridge.call("MDjiagu", "setAntiStatus", "{\"isOpen\":true,\"content\":\"注意账户安全\"}");
        // CACHED importance counts as background, so stopping shows the configured content as the
        // toast.
        bridge.setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals("注意账户安全", toastAfterStop());
    }

    @Test
    public void antiHijackWarningLeavesNoThreadBehind() throws InterruptedException {
        bridge.call("MDjiagu", "setAntiStatus", "{\"isOpen\":true}");
        bridge.setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Without content, the default warning text is shown.
        assertEquals("应用已切换至后台，请谨慎使用！", toastAfterStop());
        // Waits up to about one second for any thread running MDjiagu code to end.
        for (int i = 0; i < 50 && warningThreads() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, warningThreads());
    }

    /**
     * Counts live threads that have an MDjiagu frame anywhere in their stack.
     */
    private static long warningThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.toString(stack).contains("MDjiagu")).count();
    }

    @Test
    public void antiHijackStaysQuietWhileTheAppIsInFront() throws InterruptedException {
        bridge.call("MDjiagu", "setAntiStatus", "{\"isOpen\":true}");
        // FOREGROUND importance means the app is still in front, so no toast is shown.
        bridge.setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertNull(toastAfterStop());
    }

    @Test
    public void antiHijackOffStaysQuiet() throws InterruptedException {
        // With isOpen false, no warning is shown even when the app is in the background.
        bridge.call("MDjiagu", "setAntiStatus", "{\"isOpen\":false}");
        bridge.setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertNull(toastAfterStop());
    }

    @Test
    public void screenStatusSetsAndClearsSecureFlag() throws InterruptedException {
        // The meaning is inverted: isOpen false sets FLAG_SECURE, which blocks screenshots of the
        // window, and isOpen true clears it.
        bridge.call("MDjiagu", "setScreenStatus", "{\"isOpen\":false}");
        assertTrue((bridge.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        bridge.call("MDjiagu", "setScreenStatus", "{\"isOpen\":true}");
        assertEquals(0, bridge.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}

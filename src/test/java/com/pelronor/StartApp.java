/*
 * Starts the app in Robolectric and prints what a user would see, then plays the page calls,
 * leaving the app, and an ESSC page call as system properties ask. After each step, show prints
 * the new scripts, the latest toast, a showing dialog and every started activity, and answers any
 * new permission request. The instance fields carry state between these steps so that each toast,
 * ESSC launch and permission request is handled once. The ESSC page step can run only after a call
 * has opened ESSCMainActivity.
 */
package com.pelronor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;

import com.pelronor.hybird.module.wx.WeChatStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real app in Robolectric, its host, as Android would start it (application, then the
 * launcher activity), plays the WebView's part of loading the page, and prints what the user would see.
 * With -Dcall=Module.method [-Dparams=JSON] it then plays the page's call window.Module.method(params, callback)
 * through the bridge, as the injected md code does, and prints what comes back to the page; several calls in order
 * with -Dcall=A.m1;A.m2 and -Dparams split the same way. It plays the user too: a permission request is allowed
 * (-Dpermission=deny denies it), and -Dleave leaves the app after the calls.
 * Not a test: `mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Count of toasts already reported; show prints again only when the count grows.
     */
    private int toastsShown;
    /**
     * Set by show when a step opens ESSCMainActivity; esscPage builds the ESSC screen from it.
     */
    private Intent esscOpened;
    /**
     * Compared by identity, so the same request is never answered twice.
     */
    private ShadowActivity.PermissionsRequest permissionsAnswered;

    @Test
    public void run() throws Exception {
        // Starts MDMainActivity and finishes loading the root page.
        PageBridge bridge = new PageBridge();
        System.out.println("app started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", activity " + bridge.activity.getClass().getSimpleName());
        // Each open window's name is printed beside the root page's URL.
        for (String name : bridge.activity.getMdFragmentManager().windowNames) {
            System.out.println("window open: " + name + "  page " + bridge.pageUrl);
        }
        show(bridge, bridge.scripts());

        String call = System.getProperty("call");
        // A value without a '.' runs no calls.
        if (call != null && call.contains(".")) {
            // several calls in order on the same page: -Dcall=A.m1;A.m2 -Dparams='{..};{..}', a missing part is {}
            String[] calls = call.split(";");
            // Splitting with -1 keeps trailing empty parts, so params line up with calls:
            // "{\"x\":1};" gives two parts, and the second call falls back to {}.
            String[] params = System.getProperty("params", "{}").split(";", -1);
            // The ESSC server is started once, before any call, and only if some call names
            // MDescc.
            if (call.contains("MDescc.")) {
                System.out.println("ESSC portal stand-in at " + EsscHost.start().url() + " (widget config mdescc.sitUrl)");
            }
            if (call.contains("MDWeiXin.")) {
                // Set up only when some call names MDWeiXin.
                WeChatStandIns.use(bridge.activity);
                System.out.println("WeChat's open API and WeChat Pay: the stand-ins on this machine");
            }
            for (int i = 0; i < calls.length; i++) {
                String param = i < params.length && !params[i].trim().isEmpty() ? params[i] : "{}";
                // The module is the text before the first '.', and the method is everything after
                // it, e.g. MDescc.a.b gives MDescc and a.b.
                String module = calls[i].substring(0, calls[i].indexOf('.'));
                String method = calls[i].substring(calls[i].indexOf('.') + 1);
                // envTypes 1 and 2 name the real ESSC hosts; envType 3 goes to the portal stand-in on this machine
                if (module.equals("MDescc") && param.matches(".*\"envType\"\\s*:\\s*[12]\\b.*")) {
                    System.out.println("envType 1 and 2 are the real ESSC hosts, not to be called from here: use envType 3");
                    // Ends the whole run: later calls and the leave and essc steps are skipped.
                    return;
                }
                // The FLAG_SECURE bit is captured before the call so a change can be reported
                // after it.
                int secure = bridge.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
                System.out.println("page calls: window." + calls[i] + "(" + param + ", function(ret, err){...})");
                String returned = bridge.call(module, method, param);
                EsscHost.settle();
                System.out.println("returned to the page: " + returned);
                // Waits up to 2 s for answers that arrive from worker threads.
                show(bridge, bridge.awaitScripts(2000));
                if (secure != (bridge.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE)) {
                    System.out.println("main window FLAG_SECURE " + (secure == 0 ? "set: the screen is secured" : "cleared"));
                }
            }
        }
        if (System.getProperty("leave") != null) {
            //用户离开应用：应用不在前台，activity 暂停、停止
            bridge.setAppProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
            System.out.println("the user leaves the app: " + bridge.activity.getClass().getSimpleName() + " paused and stopped");
            bridge.controller.pause().stop();
            show(bridge, bridge.awaitScripts(2000));
        }
        // Needs both a launch of ESSCMainActivity seen by show and a method named by -Dessc.
        if (esscOpened != null && System.getProperty("essc") != null) {
            esscPage(bridge, System.getProperty("essc"), System.getProperty("esscparams"));
        }
    }

    /**
     * The ESSC page that MDescc opened calls Native.<method>([params]), as its script would on WebView's bridge
     * thread; the screen it opens (face check, scan) then runs on the camera stand-in's pictures (-Dcamera.pictures).
     */
    private void esscPage(PageBridge bridge, String method, String params) throws Exception {
        ESSCMainActivity screen = Robolectric.buildActivity(ESSCMainActivity.class, esscOpened).setup().get();
        System.out.println("ESSC page: " + EsscHost.shownUrl(screen));
        System.out.println("ESSC page calls: Native." + method + "(" + (params == null ? "" : params) + ")");
        // Granted in advance, so the screen that opens does not stop to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EsscHost.fromPage(screen, page -> {
            try {
                if (params == null) {
                    // No params calls a no-argument method, otherwise a one-String method; an
                    // exception thrown inside the method is also printed here, wrapped.
                    ESSCMainActivity.class.getMethod(method).invoke(page);
                } else {
                    ESSCMainActivity.class.getMethod(method, String.class).invoke(page, params);
                }
            } catch (ReflectiveOperationException e) {
                System.out.println("no such call: " + e);
            }
        });
        // Waits briefly, because the permission library answers on its own thread.
        Intent started = EsscHost.started(screen);
        show(bridge, bridge.scripts());
        if (started != null) {
            System.out.println("activity started: " + started);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            // A dialog shown at start would otherwise hold the screen.
            closeGuide(next.get());
            // Runs in 67 ms steps for up to 25000 ms, stopping early once the screen finishes.
            Activity shown = EsscHost.runFor(next, 25000);
            System.out.println(shown.getClass().getSimpleName() + (shown.isFinishing() ? " finished" : " still open after 25 s"));
            closeGuide(shown);
            // The ESSC screen gets a result only if the started screen set one.
            if (shadowOf(shown).getResultIntent() != null) {
                shadowOf(screen).receiveResult(started, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
            }
        }
        show(bridge, bridge.scripts());
        System.out.println("ESSC page: " + EsscHost.shownUrl(screen));
    }

    //用户关掉弹框：首次的引导，或超时后的“退出”
    private static void closeGuide(Activity activity) {
        // Every fragment is handled as a dialog: tv_close (start detection) is pressed if present,
        // otherwise tv_exit.
        for (android.app.Fragment dialog : activity.getFragmentManager().getFragments()) {
            View close = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.tv_close);
            View exit = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.tv_exit);
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + ", the user presses "
                    + (close != null ? "开始检测" : "退出"));
            (close != null ? close : exit).performClick();
        }
    }

    private void show(PageBridge bridge, List<String> scripts) throws InterruptedException {
        for (String script : scripts) {
            System.out.println("script to page " + script);
        }
        // Only the latest toast is printed, even when several appeared since the last check.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            // Dismissed after printing, so the same dialog is not reported again.
            dialog.dismiss();
        }
        Intent started;
        // Drains every queued start, so none is printed twice.
        while ((started = shadowOf(bridge.activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ESSCMainActivity.class.getName())) {
                // When several ESSC launches appear, the last one is kept.
                esscOpened = started;
            }
            System.out.println("activity started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge.activity).getLastRequestedPermission();
        if (asked != null && asked != permissionsAnswered) {
            //用户回答权限申请：默认允许，-Dpermission=deny 拒绝
            permissionsAnswered = asked;
            boolean allow = !"deny".equals(System.getProperty("permission"));
            System.out.println("the user " + (allow ? "allows " : "denies ") + Arrays.toString(asked.requestedPermissions));
            // New int arrays hold 0, which is PERMISSION_GRANTED, so allowing needs no fill;
            // denying overwrites every entry.
            int[] results = new int[asked.requestedPermissions.length];
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            // Delivers the answer as Android would, through the activity's
            // onRequestPermissionsResult.
            bridge.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            // Recurses to print what the answer caused, and to answer a further request if one
            // follows.
            show(bridge, bridge.awaitScripts(2000));
        }
    }
}

package com.pelronor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pelronor.hybird.module.wx.WeChatStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real app in Robolectric, its host, as Android would start it (application, then the
 * launcher activity), plays the WebView's part of loading the page, and prints what the user would see.
 * With -Dcall=Module.method [-Dparams=JSON] it then plays the page's call window.Module.method(params, callback)
 * through the bridge, as the injected md code does, and prints what comes back to the page.
 * Not a test: `mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int toastsShown;
    private Intent esscOpened;

    @Test
    public void run() throws Exception {
        PageBridge bridge = new PageBridge();
        System.out.println("app started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", activity " + bridge.activity.getClass().getSimpleName());
        for (String name : bridge.activity.getMdFragmentManager().windowNames) {
            System.out.println("window open: " + name + "  page " + bridge.pageUrl);
        }
        show(bridge, bridge.scripts());

        String call = System.getProperty("call");
        if (call != null && call.contains(".")) {
            String params = System.getProperty("params", "{}");
            String module = call.substring(0, call.indexOf('.'));
            String method = call.substring(call.indexOf('.') + 1);
            if (module.equals("MDescc")) {
                // envTypes 1 and 2 name the real ESSC hosts; envType 3 goes to the portal stand-in on this machine
                if (params.matches(".*\"envType\"\\s*:\\s*[12]\\b.*")) {
                    System.out.println("envType 1 and 2 are the real ESSC hosts, not to be called from here: use envType 3");
                    return;
                }
                System.out.println("ESSC portal stand-in at " + EsscHost.start().url() + " (widget config mdescc.sitUrl)");
            }
            if (module.equals("MDWeiXin")) {
                WeChatStandIns.use(bridge.activity);
                System.out.println("WeChat's open API and WeChat Pay: the stand-ins on this machine");
            }
            System.out.println("page calls: window." + call + "(" + params + ", function(ret, err){...})");
            String returned = bridge.call(module, method, params);
            EsscHost.settle();
            System.out.println("returned to the page: " + returned);
            show(bridge, bridge.awaitScripts(2000));
            if (esscOpened != null && System.getProperty("essc") != null) {
                esscPage(bridge, System.getProperty("essc"), System.getProperty("esscparams"));
            }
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EsscHost.fromPage(screen, page -> {
            try {
                if (params == null) {
                    ESSCMainActivity.class.getMethod(method).invoke(page);
                } else {
                    ESSCMainActivity.class.getMethod(method, String.class).invoke(page, params);
                }
            } catch (ReflectiveOperationException e) {
                System.out.println("no such call: " + e);
            }
        });
        Intent started = EsscHost.started(screen);
        show(bridge, new ArrayList<String>());
        if (started != null) {
            System.out.println("activity started: " + started);
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            closeGuide(next.get());
            Activity shown = EsscHost.runFor(next, 25000);
            System.out.println(shown.getClass().getSimpleName() + (shown.isFinishing() ? " finished" : " still open after 25 s"));
            closeGuide(shown);
            if (shadowOf(shown).getResultIntent() != null) {
                shadowOf(screen).receiveResult(started, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
            }
        }
        show(bridge, new ArrayList<String>());
        System.out.println("ESSC page: " + EsscHost.shownUrl(screen));
    }

    //用户关掉弹框：首次的引导，或超时后的“退出”
    private static void closeGuide(Activity activity) {
        for (android.app.Fragment dialog : activity.getFragmentManager().getFragments()) {
            View close = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.tv_close);
            View exit = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.tv_exit);
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + ", the user presses "
                    + (close != null ? "开始检测" : "退出"));
            (close != null ? close : exit).performClick();
        }
    }

    private void show(PageBridge bridge, List<String> scripts) {
        for (String script : scripts) {
            System.out.println("script to page " + script);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            dialog.dismiss();
        }
        Intent started;
        while ((started = shadowOf(bridge.activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(ESSCMainActivity.class.getName())) {
                esscOpened = started;
            }
            System.out.println("activity started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
    }
}

package com.pelronor;

import android.app.Dialog;
import android.content.Intent;

import com.pelronor.hybird.module.wx.WeChatStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real app in Robolectric, its host, as Android would start it (application, then the
 * launcher activity), plays the WebView's part of loading the page, and prints what the user would see.
 * With -Dcall=Module.method [-Dparams=JSON] it then plays the page's call window.Module.method(params, callback)
 * through the bridge, as the injected md code does, and prints what comes back to the page.
 * Not a test: `mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private int toastsShown;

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
            System.out.println("activity started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
    }
}

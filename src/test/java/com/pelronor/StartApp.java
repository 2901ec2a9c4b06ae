package com.pelronor;

import android.content.Intent;
import android.os.Looper;

import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the real app in Robolectric, its host, as Android would start it
 * (application, then the launcher activity), plays the WebView's part of loading each page,
 * and prints what the user would see. Not a test: `mvn -q -B test -Dtest=StartApp
 * -Dsurefire.failIfNoSpecifiedTests=false` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private int scriptsShown;

    @Test
    public void run() {
        MDMainActivity activity = Robolectric.buildActivity(MDMainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("app started: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", activity " + activity.getClass().getSimpleName());

        for (String name : activity.getMdFragmentManager().windowNames) {
            MDWindow window = activity.findWindow(name);
            MDWebview page = window.getMainWebview();
            System.out.println("window open: " + name + "  page " + shadowOf(page).getLastLoadedUrl());
            //页面加载完成，WebView 通知引擎
            shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        }
        printScripts();

        activity.onBackPressed();
        System.out.println("back key pressed on the root page");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("activity started: " + started);
        }
    }

    private void printScripts() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MDEngine");
        for (; scriptsShown < logs.size(); scriptsShown++) {
            String msg = logs.get(scriptsShown).msg;
            if (msg.contains(" <- ")) {
                System.out.println("script to page " + msg);
            }
        }
    }
}

package com.pelronor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.webview.MDDispatcher;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the page's side of the bridge as the injected md object does: the launched app's root page finishes
 * loading, then a call window.<module>.<method>(params, callback) becomes mdDispatcher.dispatch(id, module,
 * method, params) on WebView's bridge thread. The scripts the page receives are read from the engine's log.
 */
public class PageBridge {

    public final ActivityController<MDMainActivity> controller;
    public final MDMainActivity activity;
    public final MDWebview page;
    public final String pageUrl;
    private int seq;
    private int scriptsRead;

    public PageBridge() {
        controller = Robolectric.buildActivity(MDMainActivity.class).setup();
        // Runs the startup work posted to the main thread, so the root window exists before
        // findWindow.
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        page = activity.findWindow("root").getMainWebview();
        pageUrl = page.getUrl();
        // Robolectric's WebView loads nothing, so the finish is played by hand. That is what
        // injects md and the modules.
        shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
    }

    /** A window of the widget's start page, as a page opens one. */
    public static WindowParam window(String name) {
        WindowParam param = new WindowParam();
        param.name = name;
        param.url = "index.html";
        return param;
    }

    /**
     * The page calls a module method with a callback; answers the dispatch's return value.
     */
    public String call(final String module, final String method, final String params) throws InterruptedException {
        // Ids are cb1, cb2, … in call order. lastCallbackId answers the most recent.
        final String callbackId = "cb" + (++seq);
        final MDDispatcher dispatcher = (MDDispatcher) shadowOf(page).getJavascriptInterface(MDDispatcher.JS_OBJECT_NAME);
        final String[] result = new String[1];
        Thread bridge = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null params goes over as "", since the bridge only carries strings.
                result[0] = dispatcher.dispatch(callbackId, module, method, params == null ? "" : params);
            }
        }, "JavaBridge");
        bridge.start();
        // dispatch hands its work to the main thread. Joining then idling runs it before
        // returning.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    /** The app's process at this importance, as Android has it when the app comes to or leaves the front. */
    public void setAppProcess(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = importance;
        // Replaces the process list with just this process.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    public String lastCallbackId() {
        return "cb" + seq;
    }

    /**
     * The scripts sent to pages since the last read, waiting up to ms for a first one (answers that come from
     * worker threads or other servers), with the main looper's clock moving on meanwhile (delayed posts run).
     */
    public List<String> awaitScripts(long ms) throws InterruptedException {
        List<String> scripts = scripts();
        // Waits only while nothing has arrived, and returns at the first batch. Each step moves
        // the main looper on 20 ms.
        for (long end = System.currentTimeMillis() + ms; scripts.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            scripts = scripts();
        }
        return scripts;
    }

    /**
     * The scripts sent to pages since the last read, as "<page> <- <script>".
     */
    public List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MDEngine");
        // scriptsRead persists between reads, so each log line is returned once. Only lines with "
        // <- " are scripts.
        for (; scriptsRead < logs.size(); scriptsRead++) {
            if (logs.get(scriptsRead).msg.contains(" <- ")) {
                scripts.add(logs.get(scriptsRead).msg);
            }
        }
        return scripts;
    }
}

package com.pelronor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Consumer;

import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ESSC side of a run: starts the portal stand-in with the widget's mdescc channel and access key, points the
 * widget config's mdescc.sitUrl (where MDescc's envType 3 goes) at it, and waits for the SDK's HTTP calls.
 */
public class EsscHost {

    public static EsscPortal start() throws IOException {
        // Reads the mdescc entry from the widget config that the app loads.
        JsonObject mdescc = MDConfigLoad.loadConfigInfo(RuntimeEnvironment.getApplication()).thirdPartySDKConfig.getAsJsonObject("mdescc");
        EsscPortal portal = new EsscPortal(mdescc.get("channelNo").getAsString(), mdescc.get("accessKey").getAsString());
        // Set after the portal starts, so its URL is known.
        mdescc.addProperty("sitUrl", portal.url());
        return portal;
    }

    /**
     * Waits until the SDK's HTTP client has no call running (a call counts until its callback has returned), then
     * runs what those callbacks posted to the main thread.
     */
    public static void settle() throws InterruptedException {
        // A null client means the SDK has made no call yet, so there is nothing to wait for.
        OkHttpClient client = OkHttpUtils.getInstance();
        // Waits at most 1000 × 10 ms, about 10 s.
        for (int i = 0; client != null && client.dispatcher().runningCallsCount() > 0 && i < 1000; i++) {
            Thread.sleep(10);
        }
        // Callbacks post to the main thread. The posted work runs only when the looper is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The URL the ESSC screen's WebView last loaded: its page, or the script it sent the page. */
    public static String shownUrl(ESSCMainActivity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.essc_web_content)).getLastLoadedUrl();
    }

    /** The page's script on WebView's bridge thread, as the ESSC page calls its Native object. */
    public static void fromPage(ESSCMainActivity screen, Consumer<ESSCMainActivity> script) throws InterruptedException {
        Object nativeObject = shadowOf((WebView) screen.findViewById(R.id.essc_web_content)).getJavascriptInterface("Native");
        // WebView's bridge thread has a looper of its own
        Thread thread = new Thread(() -> {
            // Gives this thread a looper, so code that makes a Handler here does not throw.
            Looper.prepare();
            script.accept((ESSCMainActivity) nativeObject);
        }, "JavaBridge");
        thread.start();
        // Joined before idling, so everything the script posted is already queued.
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen run: frames at the camera's pace, the detector's thread and the portal between them. */
    public static <T extends Activity> T runFor(ActivityController<T> screen, long millis) throws InterruptedException {
        // 67 ms a step, about 15 frames a second. 25000 ms is about 373 steps, fewer if the screen
        // finishes.
        for (long t = 0; t < millis && !screen.get().isFinishing(); t += 67) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(67));
            Thread.sleep(10);
            settle();
        }
        if (screen.get().isFinishing()) {
            // Runs the rest of the lifecycle of a finished screen, as Android would.
            screen.pause().stop().destroy();
        }
        return screen.get();
    }

    /** The screen the ESSC screen started, once the permission library has let it (it answers on its own thread). */
    public static Intent started(ESSCMainActivity screen) throws InterruptedException {
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Waits up to 20 × 20 ms, about 0.4 s, for the permission library's answer.
        for (int i = 0; i < 20 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(screen).getNextStartedActivity();
        }
        return started;
    }
}

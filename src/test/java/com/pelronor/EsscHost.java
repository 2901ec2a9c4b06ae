package com.pelronor;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.OkHttpClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ESSC side of a run: starts the portal stand-in with the widget's mdescc channel and access key, points the
 * widget config's mdescc.sitUrl (where MDescc's envType 3 goes) at it, and waits for the SDK's HTTP calls.
 */
public class EsscHost {

    public static EsscPortal start() throws IOException {
        JsonObject mdescc = MDConfigLoad.loadConfigInfo(RuntimeEnvironment.getApplication()).thirdPartySDKConfig.getAsJsonObject("mdescc");
        EsscPortal portal = new EsscPortal(mdescc.get("channelNo").getAsString(), mdescc.get("accessKey").getAsString());
        mdescc.addProperty("sitUrl", portal.url());
        return portal;
    }

    /**
     * Waits until the SDK's HTTP client has no call running (a call counts until its callback has returned), then
     * runs what those callbacks posted to the main thread.
     */
    public static void settle() throws InterruptedException {
        OkHttpClient client = OkHttpUtils.getInstance();
        for (int i = 0; client != null && client.dispatcher().runningCallsCount() > 0 && i < 1000; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

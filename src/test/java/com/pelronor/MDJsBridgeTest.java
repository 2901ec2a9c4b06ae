/*
 * Robolectric tests of the JavaScript bridge through PageBridge. They check the scripts a finished
 * page receives, module calls that show toasts, error callbacks for an unknown module, an unknown
 * method or a failing call, and the hand-off from the bridge thread to the main thread. Callback
 * ids count up per PageBridge call, cb1, cb2 and so on, so the expected callback texts depend on
 * the order of calls within a test.
 */
package com.pelronor;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MDJsBridgeTest {

    private PageBridge bridge;

    @Before
    public void launch() {
        bridge = new PageBridge();
        // Reads and drops the scripts produced by loading, so each test's scripts() returns only
        // what its own calls caused.
        bridge.scripts();
    }

    @Test
    public void finishedPageGetsMdThenTheListedModules() {
        // A second PageBridge reads the log from its start, so index 0 is the md object and index
        // 1 the first module wrapper.
        List<String> scripts = new PageBridge().scripts();
        assertEquals("root <- md bridge", scripts.get(0));
        // Each listed method becomes a wrapper that forwards its arguments to md.mdp(module,
        // method, arguments).
        assertEquals("root <- javascript:(function(window){var m = {};m.test1=function(){return md.mdp('ModuleDemo','test1',arguments)};"
                + "m.test2=function(){return md.mdp('ModuleDemo','test2',arguments)};window.ModuleDemo= m;})(window)", scripts.get(1));
        // For these modules only the window assignment is checked, not their method lists.
        for (String module : new String[]{"MDDevice", "MDjiagu", "MDPullRefresh", "MDWeiXin", "MDescc"}) {
            assertTrue(module, String.join("\n", scripts).contains("window." + module + "= m;"));
        }
    }

    @Test
    public void moduleDemoShowsItsToasts() throws InterruptedException {
        bridge.call("ModuleDemo", "test1", "{}");
        assertEquals("测试1", ShadowToast.getTextOfLatestToast());
        // Empty params still reach test2.
        bridge.call("ModuleDemo", "test2", "");
        assertEquals("测试2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownModuleOrMethodGetsTheBridgeErrorAndThePageGoesOn() throws InterruptedException {
        // An unknown module answers null and calls md.callback with the call's id cb1, a null
        // result and an error JSON whose code is -1.
        assertNull(bridge.call("Nope", "test1", "{}"));
        assertEquals("root <- md.callback(\"cb1\",null,\"{\\\"code\\\":-1,\\\"msg\\\":\\\"模块不存在：Nope\\\"}\")",
                bridge.scripts().get(0));
        bridge.call("ModuleDemo", "handleCallback", "{}");
        assertTrue(bridge.scripts().get(0).contains("模块方法不存在：ModuleDemo.handleCallback"));
        // Third call, hence cb3; params that are not JSON end in a NullPointerException, which is
        // reported in the error message.
        bridge.call("MDjiagu", "setAntiStatus", "not json");
        assertTrue(bridge.scripts().get(0).startsWith("root <- md.callback(\"cb3\",null,\"{\\\"code\\\":-1,\\\"msg\\\":\\\"setAntiStatus 执行失败：java.lang.NullPointerException"));

        // After three error callbacks, normal calls on the same page still work.
        bridge.call("ModuleDemo", "test1", "{}");
        assertEquals("测试1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsFromTheBridgeThreadRunOnTheMainThreadAndCallbacksComeBackThere() throws InterruptedException {
        // The object the page reaches as mdDispatcher.
        final MDJsBridge dispatcher = (MDJsBridge) shadowOf(bridge.page).getJavascriptInterface("mdDispatcher");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a thread named JavaBridge, like WebView's bridge thread, rather than on
                // the main thread.
                dispatcher.dispatch("cb8", "ModuleDemo", "test2", "{}");
                MDJsBridge.callback(bridge.page, new String[]{"cb9", "{\"ok\":true}", null});
            }
        }, "JavaBridge");
        worker.start();
        worker.join();
        // Until the main looper runs, no toast and no callback have happened; the dispatch and the
        // callback were only posted.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("md.appParam=\"\"", shadowOf(bridge.page).getLastEvaluatedJavascript());

        // Running the looper executes the posted dispatch and callback in the order they were
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("测试2", ShadowToast.getTextOfLatestToast());
        assertEquals("md.callback(\"cb9\",\"{\\\"ok\\\":true}\",null)", shadowOf(bridge.page).getLastEvaluatedJavascript());
    }
}

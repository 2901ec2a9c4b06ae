/*
 * Drives the main hybrid activity under Robolectric and checks what its web pages and window stack
 * see. Before each test, launch builds and sets up a fresh activity and drains the main looper so
 * that the root window exists. Helpers open windows with a real-time pause, then advance the
 * paused looper so that transactions and animations finish. They also read the last script a
 * webview evaluated. The tests cover the start page and its background, the webview settings, and
 * the scripts pushed for lifecycle, key, swipe and scheme events. They also cover opening, closing
 * and popTo on the window stack, window animations, and the back key.
 */
package com.pelronor.hybird.md.engine.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebSettings;

import com.pelronor.AppLauncher;
import com.pelronor.PageBridge;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.window.MDFragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MDMainActivityTest {

    /**
     * Kept beside the activity so tests can drive pause, resume and newIntent through the same
     * lifecycle.
     */
    private ActivityController<MDMainActivity> controller;
    private MDMainActivity activity;

    @Before
    public void launch() {
        // setup moves the activity through creation to the resumed, visible state. The idle call
        // then runs whatever startup posted to the main looper, so findWindow("root") can see the
        // root window.
        controller = Robolectric.buildActivity(MDMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
    }

    /**
     * findWindow gives null for a window that is not open (as asserted for win3 after close), so
     * calling this on such a name throws a NullPointerException.
     */
    private MDWebview page(String windowName) {
        return activity.findWindow(windowName).getMainWebview();
    }

    /**
     * Moves the paused looper's clock forward by millis and runs every task that falls due. The
     * tests use 1000 ms to let delayed window steps and animations complete.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void open(String name) throws InterruptedException {
        waitClickSpace();
        activity.startWindow(PageBridge.window(name));
        idleFor(1000);
    }

    //两次打开窗口的间隔不能小于400ms(按系统时间)
    private static void waitClickSpace() throws InterruptedException {
        // 450 ms leaves a 50 ms margin over the limit. This sleep is needed because idling the
        // looper moves only Robolectric's clock, not the system time that the gap is measured
        // against.
        Thread.sleep(450);
    }

    /**
     * Only the most recent script is kept, so each assertion must come straight after the action
     * that produced it.
     */
    private static String js(MDWebview webview) {
        return shadowOf(webview).getLastEvaluatedJavascript();
    }

    @Test
    public void launchOpensRootWindowOnStartPageWithConfigSettings() {
        // The start-page URL and background assertions below assume this path mode flag is on.
        assertTrue(MDConstants.PATH_MODULE);
        assertEquals("root", activity.getMdFragmentManager().getTopWindowName());
        MDWebview root = page("root");
        assertEquals("file:///android_asset/widget/index.html", shadowOf(root).getLastLoadedUrl());
        // The expected colour matches the windowBackground "#f2f2f2" that MDConfigLoadTest reads
        // from the widget config.
        assertEquals(Color.parseColor("#f2f2f2"), ((ColorDrawable) root.getMdBrowser().getBackground()).getColor());
    }

    @Test
    public void pagesOfWindowsAndLayoutsStayInTheirOriginAndRefuseMixedContent() {
        // The second webview uses the (Context, AttributeSet) constructor that XML inflation uses,
        // so these settings must also be applied on that path, not only when a window creates its
        // page.
        for (MDWebview view : new MDWebview[]{page("root"), new MDWebview(activity, Robolectric.buildAttributeSet().build())}) {
            assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        }
    }

    @Test
    public void finishedPageReceivesItsWindowInfo() {
        MDWebview root = page("root");
        // The shadow loads no real page, so onPageFinished is called by hand. For a window with no
        // scheme data, the injected script sets md.appParam to an empty string.
        shadowOf(root).getWebViewClient().onPageFinished(root, root.getUrl());
        assertEquals("md.appParam=\"\"", js(root));
    }

    @Test
    public void lifecycleKeyAndSwipeEventsReachRegisteredListeners() {
        MDWebview root = page("root");
        // Each registration maps an event name to a page callback, which fires as
        // md.callback(name, data, null). Pause and resume pass "" as data, while the menu key and
        // the swipe pass the window name "root".
        root.registerEvent("pause", "onPause");
        root.registerEvent("resume", "onResume");
        root.registerEvent("keymenu", "onMenu");
        root.registerEvent("swipeleft", "onSwipe");

        controller.pause();
        assertEquals("md.callback(\"onPause\",\"\",null)", js(root));
        controller.resume();
        assertEquals("md.callback(\"onResume\",\"\",null)", js(root));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals("md.callback(\"onMenu\",\"root\",null)", js(root));

        root.setClickable(true);
        // The two events form a move of 300 px left (x from 400 to 100) with 10 px of vertical
        // drift within 100 ms, which the webview reports as swipeleft.
        long now = SystemClock.uptimeMillis();
        root.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0));
        root.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 110, 0));
        assertEquals("md.callback(\"onSwipe\",\"root\",null)", js(root));
    }

    @Test
    public void windowsOpenCloseAndPopTo() throws InterruptedException {
        // windowNames is the stack of open window names, with root at index 0 and the top window
        // last.
        MDFragmentManager manager = activity.getMdFragmentManager();
        open("win2");
        open("win3");
        assertEquals(Arrays.asList("root", "win2", "win3"), manager.windowNames);
        assertEquals("file:///android_asset/widget/index.html", shadowOf(page("win3")).getLastLoadedUrl());
        // Opening a window hides the one beneath it. popTo below shows root again.
        assertTrue(activity.findWindow("root").isHidden());

        // A null param closes the current top window, here win3.
        manager.close(null);
        idleFor(1000);
        assertEquals(Arrays.asList("root", "win2"), manager.windowNames);
        assertNull(activity.findWindow("win3"));

        open("win3");
        // popTo closes every window above root, so win3 and win2 both go.
        manager.popTo("root");
        idleFor(1000);
        assertEquals(Arrays.asList("root"), manager.windowNames);
        assertNull(activity.findWindow("win2"));
        assertFalse(activity.findWindow("root").isHidden());
    }

    @Test
    public void windowOpensWithItsAnimation() throws InterruptedException {
        WindowParam param = PageBridge.window("faded");
        param.animation = new WindowAnimation();
        param.animation.setType("fade");
        waitClickSpace();
        activity.findWindow("root").openWindow(param);
        shadowOf(Looper.getMainLooper()).idle();
        //打开时 openWindow 交给的动画，用于窗口的进入与退出
        Animation enter = activity.findWindow("faded").onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true, 0);
        // The enter animation is a set whose second member is the alpha animation that the fade
        // type adds.
        assertTrue(((AnimationSet) enter).getAnimations().get(1) instanceof AlphaAnimation);
        Animation close = activity.findWindow("faded").onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, false, 0);
        // Asking for the close-exit animation records ANIM_STYLE_CLOSE_EXIT on the same
        // WindowAnimation object that was passed to openWindow, so the window keeps that object
        // rather than a copy.
        assertEquals(MDAnimation.ANIM_STYLE_CLOSE_EXIT, param.animation.getAnimationStyle());
        assertTrue(close instanceof AnimationSet);
    }

    @Test
    public void backKeyPopsWindowThenPageHistoryThenExitsOnSecondPress() throws InterruptedException {
        open("win2");
        // With win2 on top, the first back press closes that window instead of touching page
        // history.
        activity.onBackPressed();
        idleFor(1000);
        assertEquals("root", activity.getMdFragmentManager().getTopWindowName());

        MDWebview root = page("root");
        // When the top page has history, back steps the webview back once and leaves the window
        // stack alone.
        shadowOf(root).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(root).getGoBackInvocations());

        shadowOf(root).setCanGoBack(false);
        // At root with no history, the first press only shows the exit prompt toast. A second
        // press, after the looper has moved 1000 ms, finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        idleFor(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void schemeIntentSetsAppParamAndCallsBackTheLaunchingPage() {
        // Records the root window and its "onBack" callback as the page that launched the other
        // app, so a later scheme intent can report back to it.
        AppLauncher.openAppWithUri("{\"androidPkg\":\"com.other.app\",\"uri\":\"other://open\"}", "root", "onBack", activity);
        MDWebview root = page("root");
        // A frame placed in root's frames checks that frames also receive the new app param, not
        // only the main page.
        MDBrowser frame = new MDBrowser(activity);
        frame.setMdWebview(new MDWebview(activity));
        activity.findWindow("root").getFrames().put("frame", frame);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mdlife://hello")));
        assertEquals("hello", activity.getSchemeData());
        // The launching page gets a JSON object string, with its quotes escaped inside the
        // JavaScript string argument.
        assertEquals("md.callback(\"onBack\",\"{\\\"appParam\\\":\\\"hello\\\"}\",null)", js(root));
        assertEquals("md.appParam=\"hello\"", js(frame.getMdWebview()));
    }
}

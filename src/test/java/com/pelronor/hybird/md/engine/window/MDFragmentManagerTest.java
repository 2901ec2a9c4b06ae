/*
 * Exercises the window stack through dispathcTranscation directly. Every test starts with root,
 * win2 and win3 open. The open helper sleeps 450 ms of real time, dispatches, and then advances
 * the looper 1000 ms. The tests cover reopening a window already in the stack, single-top mode,
 * the double-click guard, closing a window below the top, the name-stack helpers, and the rule
 * that root stays open.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Looper;

import com.pelronor.PageBridge;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MDFragmentManagerTest {

    private MDMainActivity activity;
    private MDFragmentManager manager;

    @Before
    public void launch() throws InterruptedException {
        activity = Robolectric.buildActivity(MDMainActivity.class).setup().get();
        manager = activity.getMdFragmentManager();
        open("win2");
        open("win3");
    }

    //两次打开窗口的间隔不能小于400ms(按系统时间)
    private void open(String name) throws InterruptedException {
        // Plain window opens use STANDARD launch mode.
        open(PageBridge.window(name), MDFragment.STANDARD);
    }

    private void open(WindowParam param, int launchMode) throws InterruptedException {
        Thread.sleep(450);
        manager.dispathcTranscation(param, 0, launchMode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void reopeningAnOpenWindowReturnsToIt() throws InterruptedException {
        // Reopening win2 in STANDARD mode adds no second copy. It closes win3 above it and shows
        // win2 again.
        open("win2");
        assertEquals(Arrays.asList("root", "win2"), manager.windowNames);
        assertNull(activity.findWindow("win3"));
        assertTrue(activity.findWindow("win2").isVisible());
    }

    @Test
    public void reopeningAnOpenWindowOnAnotherPageLoadsThatPage() throws InterruptedException {
        WindowParam other = PageBridge.window("win2");
        other.url = "other.html";
        open(other, MDFragment.STANDARD);
        assertEquals("file:///android_asset/widget/other.html", shadowOf(activity.findWindow("win2").getMainWebview()).getLastLoadedUrl());
    }

    @Test
    public void aSingleTopWindowOnTopIsNotOpenedAgain() throws InterruptedException {
        int windows = manager.getAllWindows().size();
        // With win3 already on top, SINGLETOP creates no new window and leaves the names
        // unchanged.
        open(PageBridge.window("win3"), MDFragment.SINGLETOP);
        assertEquals(windows, manager.getAllWindows().size());
        assertEquals(Arrays.asList("root", "win2", "win3"), manager.windowNames);
    }

    @Test
    public void clickingTwiceWithin400msOpensOneWindow() throws InterruptedException {
        Thread.sleep(450);
        // The second dispatch comes less than 400 ms after the first, so it is dropped and only
        // "a" is added. idle() alone is enough here, without moving the clock.
        manager.dispathcTranscation(PageBridge.window("a"), 0, MDFragment.STANDARD);
        manager.dispathcTranscation(PageBridge.window("b"), 0, MDFragment.STANDARD);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("root", "win2", "win3", "a"), manager.windowNames);
    }

    @Test
    public void closingAWindowBelowTheTopRemovesOnlyThatWindow() {
        // Closing by name removes win2 from the middle of the stack. win3 stays on top and root
        // becomes the previous window.
        manager.close(PageBridge.window("win2"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("root", "win3"), manager.windowNames);
        assertFalse(activity.findWindow("win2").isAdded());
        assertEquals("win3", manager.getTopWindowName());
        assertEquals("root", manager.getPreWindowName());
    }

    @Test
    public void nameStackKeepsOneEntryPerName() {
        // Adding a name that is already present does not duplicate it, and removing up to an
        // unknown name changes nothing. removeWindowName returns true once win3 is removed.
        manager.addWindowName("win2");
        manager.remvoeWindowNameTo("unknown");
        assertEquals(Arrays.asList("root", "win2", "win3"), manager.windowNames);
        assertTrue(manager.removeWindowName("win3"));
        assertEquals("win2", manager.getTopWindowName());
    }

    @Test
    public void rootIsNeverClosed() {
        manager.popTo("root");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After popTo("root"), back() still leaves root both in the name stack and as the top
        // fragment's tag.
        manager.back();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList("root"), manager.windowNames);
        assertEquals("root", activity.getTopWindow().getTag());
    }
}

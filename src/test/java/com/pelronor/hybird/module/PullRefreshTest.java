/*
 * Drives the MDPullRefresh module through a PageBridge and checks the state scripts it sends back
 * to the page, both for direct calls and for finger drags dispatched to the page's MDBrowser.
 * Every test registers a header and a footer first. Later state reports reuse the callback id of
 * the registering call, so the id a test expects depends on how many calls came before it.
 * bridge.scripts() returns what the page received since the last look.
 */
package com.pelronor.hybird.module;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelronor.PageBridge;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

    private PageBridge bridge;
    private MDBrowser browser;

    @Before
    public void launch() {
        bridge = new PageBridge();
        browser = bridge.page.getMdBrowser();
        // Reads out the scripts produced while the page was built, so each test's first assertion
        // sees only its own output.
        bridge.scripts();
    }

    /**
     * Builds the exact script for a state report: state("cb1", "begin") gives root <-
     * md.callback("cb1","{\"state\":\"begin\"}",null), with the state JSON quoted as a string and
     * the error slot null.
     */
    private static String state(String callbackId, String state) {
        return "root <- md.callback(\"" + callbackId + "\",\"{\\\"state\\\":\\\"" + state + "\\\"}\",null)";
    }

    private List<String> call(String method) throws InterruptedException {
        bridge.call("MDPullRefresh", method, "");
        // Advances the main looper by 200 ms of virtual time, so work the call posts with a delay
        // of up to 200 ms runs before the scripts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return bridge.scripts();
    }

    //手指从 fromY 拉到 toY
    private List<String> pull(float fromY, float toY) {
        // One gesture: DOWN at fromY, four MOVEs 10 ms apart at even quarter steps, then UP at toY
        // 50 ms after the down, with x fixed at 100; for pull(100, 300) the moves land at 150,
        // 200, 250 and 300.
        long now = SystemClock.uptimeMillis();
        browser.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            float y = fromY + (toY - fromY) * step / 4;
            browser.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        browser.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, toY, 0));
        // Runs everything the gesture queued on the main looper before the scripts are collected.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge.scripts();
    }

    @Test
    public void headerAndFooterLoadingReportBeginThenEndOnDone() throws InterruptedException {
        // setHeader answers nothing at once, but its id cb1 is kept: headerLoading and headerDone
        // are themselves cb2 and cb3, yet they still report on cb1.
        assertEquals(Collections.emptyList(), call("setHeader"));
        assertEquals(Collections.singletonList(state("cb1", "begin")), call("headerLoading"));
        assertEquals(Collections.singletonList(state("cb1", "end")), call("headerDone"));

        // setFooter is the fourth call of this test, so the footer's states come back on cb4.
        assertEquals(Collections.emptyList(), call("setFooter"));
        assertEquals(Collections.singletonList(state("cb4", "begin")), call("footerLoading"));
        assertEquals(Collections.singletonList(state("cb4", "end")), call("footerDone"));
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesAndUpPastTheFooterLoadsMore() throws InterruptedException {
        call("setHeader");
        call("setFooter");
        // A 30-pixel drag reports nothing, while a 200-pixel drag down reports begin on the
        // header's cb1.
        assertEquals(Collections.emptyList(), pull(100, 130));
        assertEquals(Collections.singletonList(state("cb1", "begin")), pull(100, 300));
        // The header refresh is ended first; the 300-pixel drag up then reports begin on cb2, the
        // id of setFooter in this test.
        call("headerDone");
        assertEquals(Collections.singletonList(state("cb2", "begin")), pull(400, 100));
    }

    @Test
    public void noRefreshInLoadMoreModeNorWhileThePageIsScrolledDown() throws InterruptedException {
        call("setHeader");
        call("setFooter");
        // In LOAD_MORE mode, neither a pull down nor a direct headerLoading call reports a header
        // state.
        browser.setMode(Mode.LOAD_MORE);
        assertEquals(Collections.emptyList(), pull(100, 300));
        assertEquals(Collections.emptyList(), call("headerLoading"));

        browser.setMode(Mode.BOTH);
        // With BOTH restored, a page scrolled 200 pixels down takes the same pull without any
        // report.
        bridge.page.scrollTo(0, 200);
        assertEquals(Collections.emptyList(), pull(100, 300));
    }

    @Test
    public void hiddenHeaderAndFooterReportNoState() throws InterruptedException {
        call("setHeader");
        call("setFooter");
        // Hiding both views silences the pull as well as the direct loading calls.
        call("hideHeader");
        call("hideFooter");
        assertEquals(Collections.emptyList(), pull(100, 300));
        assertEquals(Arrays.asList(), call("headerLoading"));
        assertEquals(Arrays.asList(), call("footerLoading"));
    }
}

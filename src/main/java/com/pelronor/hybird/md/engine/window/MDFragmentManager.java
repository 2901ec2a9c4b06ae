/*
 * Keeps a stack of windows, each an MDWindow fragment added to one container and tagged and
 * back-stack-named by its window name, and mirrors that stack in the windowNames list, whose last
 * entry is taken as the top. Opening goes through dispathcTranscation, which debounces and applies
 * launch modes, then startWindow, which either commits a new window or reloads an existing one and
 * pops back to it. Closing and popTo trim windowNames first and then pop the fragment back stack
 * to the surviving entry, so both stacks have to stay in step. Events and callbacks fan out to
 * every window's main webview, frames and frame groups.
 */
package com.pelronor.hybird.md.engine.window;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.pelronor.BrowserCacheUtil;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.DebugLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MDFragmentManager implements FragmentManager.OnBackStackChangedListener {

    /**
     * Argument keys; the result ones are written by MDFragment.setFramgentResult.
     */
    public static final String ARG_REQUEST_CODE = "arg_request_code";
    public static final String ARG_RESULT_CODE = "arg_result_code";
    public static final String ARG_RESULT_BUNDLE = "arg_bundle";

    private int containerViewId;

    private FragmentManager mFragmentManager;

    private MDActivity context;

    /**
     * Minimum gap in milliseconds between accepted window launches; mCurrentTime holds the time of
     * the last accepted one and starts at 0, so the first call passes.
     */
    private static final int CLICK_SPACE_TIME = 400;

    private long mCurrentTime;

    /**
     * Window names in the order they were opened, without duplicates; getTopWindowName and
     * getPreWindowName read its last two entries.
     */
    public LinkedList<String> windowNames;

    public MDFragmentManager(MDActivity context, int viewid) {
        super();
        this.context = context;
        mFragmentManager = context.getSupportFragmentManager();
        containerViewId = viewid;
        // The listener is registered here, but onBackStackChanged is empty, so back stack changes
        // are not copied into windowNames by it.
        mFragmentManager.addOnBackStackChangedListener(this);
        windowNames = new LinkedList<String>();
    }

    public void dispathcTranscation(WindowParam windowParam, int transit, int launchMode) {

        // Example: a launch accepted at 1000 ms blocks a call at 1300 ms; a call at 1400 ms or
        // later is accepted. Blocked calls are ignored, and transit is not used.
        if ((System.currentTimeMillis() - mCurrentTime) >= CLICK_SPACE_TIME) {
            mCurrentTime = System.currentTimeMillis();

            if (!handleLaunchMode(windowParam, launchMode)) {

                startWindow(windowParam);
            }

        }
    }

    /**
     * Returns true only when an existing window absorbed the launch. SINGLETOP treats the window
     * as top when its index in getFragments equals the back stack count minus one, e.g. index 2
     * with three entries; it then receives onNewBundle and nothing is opened. SINGLETASK and
     * STANDARD return false, and startWindow then handles the existing window.
     */
    private boolean handleLaunchMode(WindowParam windowParam, int launchMode) {
        MDWindow window = findWindowFragment(windowParam.name);

        if (window != null) {
            switch (launchMode) {
                case MDFragment.SINGLETOP:
                    if (mFragmentManager.getFragments().indexOf(window) == mFragmentManager.getBackStackEntryCount() - 1) {
                        return handleNewBundle(window);
                    }
                    return false;
                case MDFragment.SINGLETASK:
                    return false;
            }
        }

        return false;
    }

    private boolean handleNewBundle(Fragment fragment) {
        boolean isHandleNewBundle = false;
        if (fragment instanceof MDFragment) {
            MDFragment target = (MDFragment) fragment;
            // The bundle passed is whatever was last stored with putNewbundle, possibly null.
            target.onNewBundle(target.getNewBundle());
            isHandleNewBundle = true;
        }
        return isHandleNewBundle;
    }

    public void startWindow(final WindowParam param) {
        getAllWindows();
        Fragment oldFragment = null;
        // The lookup is skipped when the requested name is already the top, so that case goes down
        // the new-window branch.
        if (!TextUtils.equals(getTopWindowName(), param.name)) {
            oldFragment = findWindowFragment(param.name);
        }
        if (oldFragment == null) {
            DebugLogger.log("old fragment:----" + param.name + "is null");
            // Captured before the add so the previous top can be hidden in the same transaction.
            final Fragment topFragment = getTopWindowFragment();
            final String windowName = param.name;
            addWindowName(param.name);
            Bundle bundle = new Bundle();
            // The param travels under the key "WindowParam"; "isroot" is set only for a window
            // named "root".
            bundle.putParcelable("WindowParam", param);
            if (windowName.equals("root")) {
                bundle.putBoolean("isroot", true);
            }
            final Fragment newFragment = Fragment.instantiate(context, MDWindow.class.getName(), bundle);
            // A nonzero delay defers the commit by param.delay milliseconds on a new thread; the
            // name was already recorded in windowNames above.
            if (param.delay != 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(param.delay);
                            openWinDelay(newFragment, windowName, topFragment);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                openWinDelay(newFragment, windowName, topFragment);
            }
        } else {
            MDWindow window = findWindowFragment(param.name);
            // For an existing window the header is updated and the URL resolved; the page is
            // reloaded only if reload is set or the resolved URL differs from the main webview's
            // current one, and then the stack is popped back to this window.
            window.getMainWebview().setHeader(param.header);
            param.realUrl = MDWebPathUtil.getUrlNativePath(param.url, null);
            if (param.reload || !window.getMainWebview().getUrl().equals(param.realUrl)) {
                window.getMainWebview().loadUrl(param.realUrl);
            }
            popTo(param.name);
        }
    }

    /**
     * Tag and back stack name are both the window name, which lets popTo and handleBack target
     * entries with popBackStack(name, 0). commit() is queued, so the fragment is not findable by
     * tag until the transaction executes.
     */
    private void openWinDelay(final Fragment fragment, String windowName, final Fragment oldFragment) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(containerViewId, fragment, windowName);
        if (oldFragment != null) {
            ft.hide(oldFragment);
        }
        ft.addToBackStack(windowName);
        ft.commit();
    }

    /**
     * Looks the fragment up by the last name in windowNames, not by back stack order.
     */
    public MDWindow getTopWindowFragment() {
        return (MDWindow) mFragmentManager.findFragmentByTag(getTopWindowName());
    }

    public MDWindow getPreWindowFragment() {
        return (MDWindow) mFragmentManager.findFragmentByTag(getPreWindowName());
    }

    public MDWindow findWindowFragment(String fragmentTag) {
        // A tag held by a fragment that is not an MDWindow fails the cast.
        if (mFragmentManager == null) throw new RuntimeException("FragmentManager is null");
        return (MDWindow) mFragmentManager.findFragmentByTag(fragmentTag);
    }

    public List<Fragment> getAllWindows() {
        return mFragmentManager.getFragments();
    }

    /**
     * Trims windowNames first, then pops; flag 0 keeps the named entry and removes only those
     * above it, and popBackStack is queued rather than immediate.
     */
    public void popTo(String param) {
        remvoeWindowNameTo(param);
        mFragmentManager.popBackStack(param, 0);
    }

    public void popTo(WindowParam param) {
        popTo(param.name);
    }

    /**
     * Searches the given FragmentManager, not this manager's own.
     */
    public Fragment findStackFragment(String tag, FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * An animation on the param is published globally before closing; a null param or empty name
     * closes the top window, otherwise the named one.
     */
    public void close(WindowParam param) {
        if (param != null && param.animation != null) {
            MDAnimation.currentWindowAnimation = param.animation;
        }
        if (param == null || MDTextUtil.isEmpty(param.name)) {
            closeCurrentWindow();
        } else {
            closeTagWindow(param.name);
        }
    }

    public void back() {
        closeCurrentWindow();

    }

    public void closeCurrentWindow() {
        closeWindow(mFragmentManager, null, true);
    }

    public void closeTagWindow(String tag) {
        closeWindow(mFragmentManager, tag, true);
    }

    /**
     * Requires more than one back stack entry, so the last remaining entry is never closed here.
     */
    public void closeWindow(FragmentManager baseFM, String tag,
                            boolean hasAnim) {
        if (baseFM.getBackStackEntryCount() > 1) {
            handleBack(tag, hasAnim);
        }
    }

    /**
     * Untagged or top case: the target is the nearest lower window still added. Example:
     * windowNames [root, a, b, c] with b no longer added gives (a, 1); names after index 1 are
     * removed, leaving [root, a], then the back stack is popped to a. hasAnim true uses
     * popBackStackImmediate, which runs synchronously; false uses the queued popBackStack.
     */
    private void handleBack(String tag, boolean hasAnim) {
        Pair<String, Integer> pair = null;
        String topWindowName = getTopWindowName();
        if (MDTextUtil.isEmpty(tag) || TextUtils.equals(topWindowName, tag)) {
            pair = getNeedCloseWindowName();
            if (pair != null) {
                String windownName = pair.first;

                if (pair.second + 1 <= windowNames.size()) {
                    // The loop has no increment: each remove shifts later entries down, so index
                    // pair.second + 1 is removed repeatedly until the list ends at the target.
                    for (int curentIndex = pair.second + 1; curentIndex < windowNames.size(); ) {
                        windowNames.remove(curentIndex);
                    }
                } else {
                    windowNames.removeLast();
                }
                if (!hasAnim) {
                    mFragmentManager.popBackStack(windownName, 0);
                } else {
                    mFragmentManager.popBackStackImmediate(windownName, 0);
                }
            }
        } else {
            // the tagged window is not on top: remove only that window
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                ft.remove(fragment);
                // commitAllowingStateLoss also commits after the activity saved its state,
                // accepting that this removal may be lost on restore. Only the fragment and its
                // name go; the back stack entry recorded under that name is not popped here.
                ft.commitAllowingStateLoss();
                windowNames.remove(tag);
            }
        }

    }

    private void backToTargWindow(String tag) {

    }

    /**
     * Needs at least two names; scans from the second-to-last name downward and returns the first
     * whose fragment exists and is added, paired with its index, or null if none qualifies.
     */
    private Pair<String, Integer> getNeedCloseWindowName() {
        String windowName = null;
        Fragment fragment = null;
        if (windowNames.size() >= 2) {
            for (int index = windowNames.size() - 2; index >= 0; index--) {
                windowName = windowNames.get(index);
                fragment = mFragmentManager.findFragmentByTag(windowName);
                if (fragment != null && fragment.isAdded()) {
                    return new Pair<String, Integer>(windowName, index);
                }
            }
        }
        return null;
    }

    /**
     * Sends the event to each window's main webview, each frame, and each group member not also in
     * the frames map, so a browser listed in both receives it once. If getFrames() returns null,
     * group members are skipped as well.
     */
    public void dispatchEvent(String eventName, String data) {
        List<Fragment> fragments = getAllWindows();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof MDWindow) {
                    MDWindow mdWindow = (MDWindow) fragment;
                    dispatchEvent(eventName, data, mdWindow.getMainWebview());

                    HashMap<String, MDBrowser> mdViews = mdWindow.getFrames();
                    if (mdViews != null) {
                        Iterator<Map.Entry<String, MDBrowser>> it = mdViews.entrySet().iterator();
                        while (it.hasNext()) {
                            dispatchEvent(eventName, data, it.next().getValue().getMdWebview());
                        }
                    }
                    HashMap<String, HashMap<String, MDBrowser>> groups = mdWindow.getFrameGroups();
                    if (groups != null) {
                        Iterator<Map.Entry<String, HashMap<String, MDBrowser>>> groupIt = groups.entrySet().iterator();
                        while (groupIt.hasNext()) {
                            HashMap<String, MDBrowser> next = groupIt.next().getValue();
                            for (Map.Entry<String, MDBrowser> mdBrowserEntry : next.entrySet()) {
                                MDBrowser mdBrowser = mdBrowserEntry.getValue();
                                if (mdWindow.getFrames() != null && !mdWindow.getFrames().containsValue(mdBrowser)) {
                                    dispatchEvent(eventName, data, mdBrowserEntry.getValue().getMdWebview());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same walk as dispatchEvent but without that check, so a browser in both the frames map and a
     * group is dispatched twice; a null callback makes the walk do nothing.
     */
    public <T> void dispatchAllWebView(T data, IDispatchWebView<T> dispatchWebView){

        List<Fragment> fragments = getAllWindows();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof MDWindow) {
                    MDWindow mdWindow = (MDWindow) fragment;
                    MDWebview mainWebView = mdWindow.getMainWebview();
                    if (dispatchWebView != null){
                        dispatchWebView.dispatch(data, mainWebView);
                    }

                    HashMap<String, MDBrowser> mdViews = mdWindow.getFrames();
                    if (mdViews != null) {
                        Iterator<Map.Entry<String, MDBrowser>> it = mdViews.entrySet().iterator();
                        while (it.hasNext()) {
                            MDWebview frameWebView = it.next().getValue().getMdWebview();
                            if (dispatchWebView != null){
                                dispatchWebView.dispatch(data, frameWebView);
                            }
                        }
                    }
                    HashMap<String, HashMap<String, MDBrowser>> groups = mdWindow.getFrameGroups();
                    if (groups != null) {
                        Iterator<Map.Entry<String, HashMap<String, MDBrowser>>> groupIt = groups.entrySet().iterator();
                        while (groupIt.hasNext()) {
                            HashMap<String, MDBrowser> next = groupIt.next().getValue();
                            for (Map.Entry<String, MDBrowser> mdBrowserEntry : next.entrySet()) {
                                if (dispatchWebView != null){
                                    dispatchWebView.dispatch(data, mdBrowserEntry.getValue().getMdWebview());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only webviews that registered a listener for eventName are notified; the stored CallbackInfo
     * is reused, with its data overwritten before notifySuccess.
     */
    public void dispatchEvent(String eventName, String data, MDWebview webview) {
        Log.i("dispatchEvent", " eventName " + eventName + "  data = " + data + "  webName = "
                + webview.getName() + "  " + webview.hashCode());
        HashMap<String, CallbackInfo> listenerWebs = webview.getEvents();
        if (listenerWebs != null && listenerWebs.containsKey(eventName)) {
            CallbackInfo callbackInfo = listenerWebs.get(eventName);
            callbackInfo.data = data;
            webview.notifySuccess(callbackInfo);
        }
    }

    /**
     * Only the main webview's listeners are returned, and only for an empty frameName; any other
     * frame name, or an unknown window, yields null.
     */
    public String getEnentListeners(String windowName, String frameName) {
        Fragment fragment = mFragmentManager.findFragmentByTag(windowName);
        String result = null;
        if (fragment != null && fragment instanceof MDWindow) {
            MDWindow window = (MDWindow) fragment;
            if (MDTextUtil.isEmpty(frameName)) {
                result = window.getMainWebview().getEventListeners();
            }
        }
        return result;
    }

    @Override
    public void onBackStackChanged() {
    }

    /**
     * A name already recorded keeps its original position.
     */
    public void addWindowName(String windowName) {
        if (!windowNames.contains(windowName))
            windowNames.add(windowName);
    }

    public boolean removeWindowName(String windowName) {
        return windowNames.remove(windowName);
    }

    /**
     * Removes names above the last occurrence of windowName, top first, running each window's
     * handleViewDisapper and clearing its browser cache. Example: [root, a, b, c] to "a" gives
     * position 1 and removes c, then b. An absent name sets position to the list size, so nothing
     * is removed.
     */
    public void remvoeWindowNameTo(String windowName) {
        int position = -1;
        for (int index = windowNames.size() - 1; index >= 0; index--) {
            if (windowName.equals(windowNames.get(index))) {
                position = index;
                break;
            }

        }
        if (position == -1) {
            position = windowNames.size();
        }

        for (int index = windowNames.size() - 1; index > position; index--) {

            String disappearWindowName = windowNames.remove(index);
            MDWindow mdWindow = findWindowFragment(disappearWindowName);
            if (mdWindow != null) {
                mdWindow.handleViewDisapper();
            }
            BrowserCacheUtil.removeCache(disappearWindowName);
        }
    }

    /**
     * Null when fewer than two names are recorded.
     */
    public String getPreWindowName() {
        String result = null;
        if (windowNames == null) {
            result = "";
        } else {
            int topIndex = windowNames.size();
            if (topIndex - 2 >= 0) {
                result = windowNames.get(topIndex - 2);
            }
        }
        return result;
    }

    public String getTopWindowName() {
        if (windowNames == null || windowNames.size() == 0) {
            return null;
        }
        return windowNames.getLast();
    }

    /**
     * Handler() without a looper binds to the thread that builds this manager; a message must
     * carry a WindowParam in obj, and startWindow then runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startWindow((WindowParam) msg.obj);
        }
    };

    /**
     * Callback that dispatchAllWebView applies to each webview it visits.
     */
    public interface IDispatchWebView<T> {
        void dispatch(T data, MDWebview webView);
    }

}

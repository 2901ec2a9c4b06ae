/*
 * A window fragment: onCreateView reads the WindowParam and isroot arguments, builds a FrameLayout
 * holding one MDBrowser whose MDWebview loads the page, registers that webview in BrowserCacheUtil
 * under the window name, and returns the frame wrapped by attachToSwipeBack. Views can be added to
 * the window frame or, by tag, to a browser in frames. onActivityResult hands each result to the
 * modules registered through registerFragmetForResult and then forgets them.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.pelronor.BrowserCacheUtil;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 窗口：一个 MDBrowser 装着窗口的主页面
 */
public class MDWindow extends MDFragment {

    private FrameLayout windowView;
    private MDBrowser mainMDBrowser;
    private MDWebview mainWebview;
    /**
     * Browsers by tag; getFrames returns this same map, not a copy, so callers' changes are seen
     * by insertViewToWebview.
     */
    private final HashMap<String, MDBrowser> frames = new HashMap<>();
    private final HashMap<String, HashMap<String, MDBrowser>> frameGroups = new HashMap<>();
    /**
     * A set, so registering one module twice keeps one entry and it is called once per result.
     */
    private final HashSet<MDModule> onResultModules = new HashSet<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both arguments must be present: with no arguments bundle, or no WindowParam in it, the
        // dereferences below throw NullPointerException; a missing isroot reads as false.
        WindowParam param = getArguments().getParcelable("WindowParam");
        boolean isRoot = getArguments().getBoolean("isroot");

        windowView = new FrameLayout(getActivity());
        mainMDBrowser = new MDBrowser(getActivity());
        mainWebview = new MDWebview(mActivity, this);
        mainWebview.setWindow(true);
        mainWebview.setName(param.name);
        // A non-null pageParam wins over mdpageParams and is passed in its toString form.
        mainWebview.setPageParams(param.pageParam != null ? param.pageParam.toString() : param.mdpageParams);
        mainMDBrowser.setMdWebview(mainWebview);
        // Keeps the webview's frame size equal to the browser's laid-out size on every layout; a
        // layout from left 0 to right 1080 sets width 1080.
        mainMDBrowser.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mainWebview.setFrameWidth(right - left);
                mainWebview.setFrameHeight(bottom - top);
            }
        });
        windowView.addView(mainMDBrowser, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mainWebview.setWebivewInfo(param);
        // Swipe-back is always off for the root window; for any other window it follows
        // slidBackEnabled.
        setSwipeBackEnable(!isRoot && param.slidBackEnabled);
        BrowserCacheUtil.put(param.name, mainWebview);

        // The resolved path is written back onto param.realUrl before loading, so the param object
        // holds it after this call.
        param.realUrl = MDWebPathUtil.getUrlNativePath(param.url, null);
        mainWebview.loadUrl(param.realUrl);
        // The fragment's root view is the wrapper returned by attachToSwipeBack, not windowView
        // itself.
        return attachToSwipeBack(windowView);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When locked, or when transit is 0 (no transition), the fragment's default animation is
        // used.
        if (isLocking() || transit == 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        // The shared currentWindowAnimation is used when set, so the style written into it below
        // stays on that object for later calls.
        WindowAnimation animation = MDAnimation.currentWindowAnimation != null
                ? MDAnimation.currentWindowAnimation : MDAnimation.createDefaultAnimation();
        // Any other non-zero transit, such as TRANSIT_FRAGMENT_CLOSE or TRANSIT_FRAGMENT_FADE,
        // takes the close styles.
        boolean open = transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
        if (open) {
            animation.setAnimationStyle(enter ? MDAnimation.ANIM_STYLE_OPEN_ENTER : MDAnimation.ANIM_STYLE_OPEN_EXIT);
        } else {
            animation.setAnimationStyle(enter ? MDAnimation.ANIM_STYLE_CLOSE_ENTER : MDAnimation.ANIM_STYLE_CLOSE_EXIT);
        }
        return MDAnimation.createWindowAnimation(animation);
    }

    public MDWebview getMainWebview() {
        return mainWebview;
    }

    public MDBrowser getMainMDBrowser() {
        return mainMDBrowser;
    }

    public HashMap<String, MDBrowser> getFrames() {
        return frames;
    }

    public HashMap<String, HashMap<String, MDBrowser>> getFrameGroups() {
        return frameGroups;
    }

    public void dispatchEvnets(String name, String data) {
        mActivity.getMdFragmentManager().dispatchEvent(name, data);
    }

    public void insertViewToCurWindow(View view, FrameLayout.LayoutParams layoutParams) {
        windowView.addView(view, layoutParams);
    }

    public void insertViewToWebview(View view, FrameLayout.LayoutParams layoutParams, String tag) {
        // A tag not in frames, including null, falls back to the main browser.
        MDBrowser browser = frames.containsKey(tag) ? frames.get(tag) : mainMDBrowser;
        browser.addView(view, layoutParams);
    }

    public void removeViewFromCurWindow(View view) {
        windowView.removeView(view);
    }

    public void registerFragmetForResult(MDModule module) {
        onResultModules.add(module);
    }

    public void registerAcitvityForResult(MDModule module) {
        // Goes to the activity's registry instead of onResultModules, so those modules are not
        // called from this fragment's onActivityResult.
        mActivity.registerAcitvityForResult(module);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered module sees every result whatever its requestCode; the set is then
        // cleared, so a module must register again to get a later result.
        for (MDModule module : onResultModules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
        onResultModules.clear();
    }
}

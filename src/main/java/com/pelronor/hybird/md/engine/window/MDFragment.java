/*
 * Base window fragment that wraps its content in a swipe-back layout, tracks whether it is shown,
 * carries new-argument and result bundles, and routes opening, closing and lookups of windows to
 * the activity's MDFragmentManager. onCreate must run before attachToSwipeBack, since it builds
 * the layout, and onActivityCreated fetches the manager that every navigation method here uses.
 * The shared mLocking flag makes transitions use an empty animation while a swipe-back close is in
 * progress.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelronor.BrowserCacheUtil;
import com.pelronor.OrientationSubmitter;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class MDFragment extends BaseFragment implements ISwipeBackFragment {

    /**
     * Taken from the activity in onActivityCreated; navigation methods called before that point
     * find it null.
     */
    protected MDFragmentManager mdFragmentManager;

    /**
     * Shared by ismLocking/setmLocking and isLocking/setLockable; while true, onCreateAnimation
     * returns the empty animation.
     */
    public boolean mLocking = false;

    /**
     * Stored by putNewbundle and handed to onNewBundle when a single-top launch reuses this window
     * instead of opening a new one.
     */
    private Bundle mNewBundle;

    private Bundle mResultBundle;

    private int mRequestCode = 0;

    private int mResultCode = RESULT_CANCELED;

    /**
     * Set by onFragmentShow and cleared by onHidden.
     */
    protected boolean fragmentIsShow = false;

    private boolean pauseFlag = false;

    /**
     * Same values as Activity.RESULT_OK and Activity.RESULT_CANCELED.
     */
    public static final int RESULT_OK = -1;

    public static final int RESULT_CANCELED = 0;

    /**
     * Loaded in onFragmentCreate and returned from onCreateAnimation while locked.
     */
    private Animation mNoAnim;

    private SwipeBackLayout mSwipeBackLayout;

    private OrientationSubmitter submit = null;

    /**
     * Launch modes passed to startWindow and checked by MDFragmentManager.handleLaunchMode.
     */
    @LaunchMode
    public static final int STANDARD = 0;

    public static final int SINGLETOP = 1;

    public static final int SINGLETASK = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View frameView = getView();
        // A clickable root consumes touches on its empty areas instead of letting them pass to
        // views below it.
        if (frameView != null) {
            frameView.setClickable(true);
        }
        // Gives the view the theme's window background only when the layout set none.
        initFragmentBackground(frameView);
        if (frameView != null) {
            frameView.setClickable(true);
        }
        mdFragmentManager = mActivity.getMdFragmentManager();

        // The activity is kept as the orientation target only if it implements
        // OrientationSubmitter; onDestroy uses it.
        if (getActivity() instanceof OrientationSubmitter) {
            submit = (OrientationSubmitter) getActivity();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreate();
    }

    /**
     * Depends on onCreate having built mSwipeBackLayout; the returned layout, now holding the
     * passed view, is what goes back as the fragment's root view.
     */
    protected View attachToSwipeBack(View view) {

        mSwipeBackLayout.attachToFragment(this, view);
        return mSwipeBackLayout;
    }

    private void onFragmentCreate() {
        // Built in onCreate so both objects exist before onCreateView can call attachToSwipeBack.
        mNoAnim = AnimationUtils.loadAnimation(getActivity(), MDResourcesUtil.getResAnimID("loading_no_anim"));
        mSwipeBackLayout = new SwipeBackLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeBackLayout.setLayoutParams(params);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // popForSwipeBack turns the lock on around its close, so transitions created during that
        // close use the no-op animation.
        if (isLocking()) {
            return mNoAnim;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    protected void initFragmentBackground(View view) {
        if (null != view && view.getBackground() == null) {
            int background = getWindowBackground();
            view.setBackgroundResource(background);
        }
    }

    /**
     * Reads android:windowBackground from the activity theme; getResourceId yields 0 when the
     * attribute is unset, and setBackgroundResource(0) leaves the view without a background. The
     * TypedArray is recycled before returning.
     */
    protected int getWindowBackground() {
        TypedArray a = mActivity.getTheme().
                obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        return background;
    }

    public boolean ismLocking() {
        return mLocking;
    }

    public void setmLocking(boolean mLocking) {
        this.mLocking = mLocking;
    }

    /**
     * The lock stays on while closeCurrentWindow runs; when that path pops, it uses
     * popBackStackImmediate, so the transition animations are created synchronously while
     * onCreateAnimation still sees the lock, and the flag is cleared afterward.
     */
    public void popForSwipeBack() {
        mLocking = true;
        remvoeMDBrowserCache();
        mdFragmentManager.closeCurrentWindow();
        mLocking = false;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public Bundle getResultBundle() {
        return mResultBundle;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Bundle resultBundle) {

    }

    /**
     * Records the result and also writes the code and bundle into the arguments under the
     * manager's ARG_RESULT_CODE and ARG_RESULT_BUNDLE keys.
     */
    public void setFramgentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultBundle = bundle;
        Bundle args = getArguments();
        if (null == args) {
            args = new Bundle();
        }
        args.putInt(MDFragmentManager.ARG_RESULT_CODE, mResultCode);
        args.putBundle(MDFragmentManager.ARG_RESULT_BUNDLE, mResultBundle);
    }

    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Hide and show from fragment transactions arrive here and update fragmentIsShow through
     * onHidden and onFragmentShow.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHidden();
        } else {
            onFragmentShow();
        }
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * Walks the FragmentManager's list backward from this fragment and returns the nearest earlier
     * entry that still has a view, cast to ISwipeBackFragment. Fewer than two fragments, or this
     * fragment missing from the list (index -1, so the loop never runs), gives null. Example: list
     * [root, a, b] with a's view gone, called on b: a is skipped and root is returned.
     */
    @Override
    public ISwipeBackFragment getPreFragment() {
        List<Fragment> list = getFragmentManager().getFragments();
        if (list != null && list.size() > 1) {
            int index = list.indexOf(this);

            Fragment preFragment = null;
            for (int i = index - 1; i >= 0; i--) {
                preFragment = list.get(i);
                if (preFragment != null &&
                        preFragment.getView() != null) {
                    return (ISwipeBackFragment) preFragment;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isLocking() {
        return mLocking;
    }

    @Override
    public void setLockable(boolean lockable) {
        mLocking = lockable;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    public MDFragment findFragment(String windowName) {
        return mdFragmentManager.findWindowFragment(windowName);
    }

    public void putNewbundle(Bundle bundle) {
        mNewBundle = bundle;
    }

    public Bundle getNewBundle() {
        return mNewBundle;
    }

    protected void onNewBundle(Bundle newBundle) {

    }

    public void pop() {
        mdFragmentManager.back();
    }

    public void popTo(String windowName) {

    }

    /**
     * Both this and the one-argument startWindow copy the param's animation into the global
     * MDAnimation.currentWindowAnimation before launching in STANDARD mode; the two-argument
     * startWindow leaves that global as it is.
     */
    public void openWindow(WindowParam windowParam) {

        MDAnimation.currentWindowAnimation = windowParam.animation;
        startWindow(windowParam, STANDARD);

    }

    public void startWindow(WindowParam windowParam) {
        MDAnimation.currentWindowAnimation = windowParam.animation;
        startWindow(windowParam, STANDARD);
    }

    public void startWindow(WindowParam windowParam, @LaunchMode int launchMode) {

        // Transit is passed as 0; the manager drops the call if a launch was accepted less than
        // 400 ms earlier.
        mdFragmentManager.dispathcTranscation(windowParam, 0, launchMode);
    }

    public void startWindowForResult(WindowParam windowParam) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When orientation handling is on, the orientation mapped to the name now last in the
        // manager's list is reapplied through the activity after this window goes.
        if (MDConstants.ORIENTATION) {
            if (MDConstants.orientationMap.containsKey(mdFragmentManager.getTopWindowName())) {
                submit.submit(MDConstants.orientationMap.get(mdFragmentManager.getTopWindowName()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getTag();
        // onHiddenChanged fires only when the hidden state changes, not on resume, so the top
        // window marks itself shown here.
        if (isTopFragment()) {
            onFragmentShow();
        }
    }

    private boolean isTopFragment() {
        return mActivity.getMdFragmentManager().getTopWindowFragment() == this;
    }

    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();
    }

    protected void onFragmentShow() {
        fragmentIsShow = true;
    }

    protected void onHidden() {
        fragmentIsShow = false;
    }

    /**
     * Only when the whole softInputMode field equals SOFT_INPUT_STATE_UNSPECIFIED (0, so no adjust
     * flags either) is it switched to SOFT_INPUT_STATE_HIDDEN; any other mode set on the window is
     * kept.
     */
    protected void hideSoftInput() {
        if (mActivity.getWindow().getAttributes().softInputMode
                == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * SOURCE retention: the annotation serves compile-time checks only and is dropped from class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LaunchMode {

    }

    /**
     * The tag is the window name the manager used when adding this fragment, which is also the
     * cache key; handleViewDisapper runs after the cache entry is removed.
     */
    protected void remvoeMDBrowserCache() {
        BrowserCacheUtil.removeCache(getTag());
        handleViewDisapper();
    }

    protected void handleViewDisapper() {
    }
}

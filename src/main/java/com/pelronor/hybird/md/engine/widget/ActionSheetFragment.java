/*
 * Shows a bottom action sheet, like the iPhone one, as a support Fragment whose views are not
 * returned from onCreateView but added straight onto the activity window's decor view. Builder
 * collects titles, items and listeners, then newInstance packs the texts into the argument Bundle
 * and keeps the context in a field. showFragment posts an add transaction with a back stack entry.
 * onCreateView builds the dim overlay and sheet and slides it in, and every row click or overlay
 * tap goes through dismissFragment, which removes the fragment so onDestroyView slides the sheet
 * out and detaches the overlay. The canShow flag, shared by showFragment and dismissFragment, lets
 * each instance be added once and removed once.
 */
package com.pelronor.hybird.md.engine.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.util.MDResourcesUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * an action sheet fragment for android,like the iphone's UIActionSheet.
 */

public class ActionSheetFragment extends Fragment {


    /**
     * Listener when an item is pressed.
     */
    public interface OnItemClickListener {
        /**
         * 点击事件.
         *
         * @param which 被点击的条目下标.<p>  从0开始
         */
        void onItemClick(int which);
    }

    /**
     * 被点击的取消的回调
     */
    public interface OnCancelClickListener {
        /**
         * Called by the cancel row's click handler before dismissFragment schedules the removal.
         */
        void onClick();
    }

    /**
     * 被点击的destructive button的回调
     */
    public interface OnDestructiveClickListener {
        /**
         * Called by the destructive row's click handler before dismissFragment schedules the
         * removal.
         */
        void onClick();
    }

    /**
     * 构造器构造
     *
     * @param manager 管理器
     * @return 返回实例化的builder
     */
    public static Builder builder(FragmentManager manager) {
        // Only stores the manager; buildSheet creates every view with the context given to
        // Builder.setContext.
        return new Builder(manager);
    }

    /**
     * May stay null; each click handler checks for null before calling it and dismisses either
     * way.
     */
    OnItemClickListener itemClickListener;

    OnCancelClickListener cancelClickListener;

    OnDestructiveClickListener destructiveClickListener;

    /**
     * Full-window dim layer added to the decor view in onCreateView and removed from it in
     * onDestroyView; it holds sheetLayout at its bottom.
     */
    LinearLayout overlayLayout;

    /**
     * Column holding the content block, the spacer and the cancel row; it is moved only through
     * translationY by animateIn and animateOut.
     */
    LinearLayout sheetLayout;

    /**
     * The activity window's root, saved in onCreateView; it is both the overlay's parent and the
     * height compared with the screen height in the animations.
     */
    View decorView;
    View anchorView;


    /**
     * True while this instance has not been shown, or after it was dismissed; showFragment sets it
     * false and dismissFragment sets it back, so a second show is ignored and repeated taps
     * schedule only one removal.
     */
    boolean canShow = true;//用于判断是否可以显示自定义ActionSheet
    /**
     * Set only by newInstance and not stored in the arguments Bundle, so it exists only on the
     * instance newInstance returned.
     */
    private Context sContext;

    /**
     * Fragments need a public no-argument constructor so the framework can create them again;
     * setup goes through newInstance.
     */
    public ActionSheetFragment() {
    }

    /**
     * 使用构造器构造实例.
     * @param context            上下文
     * @param title              title, 为null时不显示.
     * @param cancel             cancel的title, 为null时不显示取消按钮.
     * @param destructive        destructive的title.
     * @param items              item的集合.
     * @return 返回实例化的fragment
     */
    public static ActionSheetFragment newInstance(Context context,
                                                  String title, String cancel,
                                                  String destructive, ArrayList<String> items) {
        ActionSheetFragment fragment = new ActionSheetFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("destructiveTitle", destructive);
        args.putString("cancelTitle", cancel);
        args.putStringArrayList("items", items);
        // buildSheet only adds views when type is 1, and this is the only place that sets it.
        args.putInt("type", 1);
        fragment.sContext = context;
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the input method is active, the keyboard is hidden through the decor view's window
        // token so it does not cover the sheet.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        //利用输入法是否是弹出状态来判断键盘是否已经弹出
        if (imm.isActive()) {
            //隐藏键盘的方法，传入当前焦点控件的windowToken即可隐藏
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }

        overlayLayout = new LinearLayout(sContext);
        LinearLayout.LayoutParams overlayLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(overlayLayoutParams);

        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.BOTTOM);

        // The overlay's background drawable is the one setBackgroundColor just created, so
        // getBackground() is non-null, and setAlpha on it changes how dark the dim is.
        overlayLayout.setBackgroundColor(Color.parseColor("#e0000000"));
        overlayLayout.getBackground().setAlpha(100);

        // The sheet is built into the overlay before the overlay is attached, so one addView puts
        // the whole tree in the window.
        buildSheet(overlayLayout);

        decorView = getActivity().getWindow().getDecorView();

        ViewGroup decor = (ViewGroup) decorView;
        // Attaching to the decor view puts the sheet over the whole window, not inside any
        // fragment container.
        decor.addView(overlayLayout);

        // animateIn defers its work with post, so it runs after the overlay has been measured.
        animateIn();
        // The base Fragment returns null here, so the fragment has no view of its own and
        // everything visible lives in overlayLayout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds sheetLayout as a white block (optional title, optional destructive row, optional item
     * list), then an optional 10dp spacer and cancel row; a null argument means that part is left
     * out.
     */
    private void buildSheet(LinearLayout overlayLayout) {

        sheetLayout = new LinearLayout(sContext);

        LinearLayout.LayoutParams firsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sheetLayout.setLayoutParams(firsLayoutParams);
        // INVISIBLE still takes part in layout, so the sheet gets a measured height for animateIn,
        // but it is not drawn until the animation has moved it off screen.
        sheetLayout.setVisibility(View.INVISIBLE);

        sheetLayout.setGravity(Gravity.BOTTOM);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout = new LinearLayout(sContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        int radiusColor = Color.parseColor("#ffffffff");

        // Converted to pixels once; it is only used as the height of the spacer above the cancel
        // row.
        int radius = MDResourcesUtil.dipToPixels(10);

        linearLayout.setBackgroundColor(radiusColor);

        // Tapping the dim area closes the sheet without calling any listener.
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFragment();
            }
        });

        String title = getArguments().getString("title");
        // The title row is 45dp tall, grey, 13sp, and has no click handler.
        if (title != null) {
            TextView tvTitle = new TextView(sContext);
            LinearLayout.LayoutParams tvTitleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MDResourcesUtil.dipToPixels(45));
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setLayoutParams(tvTitleLayoutParams);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.parseColor("#999999"));
            tvTitle.setTextSize(13f);
            linearLayout.addView(tvTitle);
        }

        String tempDestructive = getArguments().getString("destructiveTitle");
        int type = getArguments().getInt("type");

        // Any other type leaves sheetLayout empty and never adds it to the overlay.
        if (type == 1) {
            if (tempDestructive != null) {
                TextView tvDestructive = new TextView(sContext);
                LinearLayout.LayoutParams tvDestructiveLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MDResourcesUtil.dipToPixels(45));
                tvDestructive.setGravity(Gravity.CENTER);

                tvDestructive.setLayoutParams(tvDestructiveLayoutParams);
                tvDestructive.setTextSize(16f);
                tvDestructive.setTextColor(Color.WHITE);
                tvDestructive.setVisibility(View.VISIBLE);
                tvDestructive.setText(tempDestructive);
                tvDestructive.setVisibility(View.VISIBLE);
                tvDestructive.setBackgroundColor(Color.RED);
                // The listener runs before dismissFragment, so it fires even though removal is
                // only posted for later.
                tvDestructive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (destructiveClickListener != null) {
                            destructiveClickListener.onClick();
                        }

                        dismissFragment();
                    }
                });
                linearLayout.addView(tvDestructive);
            }

            ArrayList<String> items = getArguments().getStringArrayList("items");

            // A non-null but empty list still adds an empty ListView.
            if (items != null) {
                ListView listView = new ListView(sContext);
                LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                listView.setLayoutParams(listViewLayoutParams);
                // simple_list_item_1 shows each string with the platform's default row style.
                ArrayAdapter arrayAdapter = new ArrayAdapter(sContext, android.R.layout.simple_list_item_1, items);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemClickListener != null) {
                            // position is the index into items, so the first item reports 0.
                            itemClickListener.onItemClick(position);
                        }
                        dismissFragment();
                    }
                });
                linearLayout.addView(listView);
            }
            // The content block is added first so the spacer and cancel row sit below it at the
            // bottom of the sheet.
            sheetLayout.addView(linearLayout);

            String tempCancel = getArguments().getString("cancelTitle");
            if (tempCancel != null) {
                // tvVoid is only a light grey gap of radius pixels between the content block and
                // the cancel row.
                TextView tvVoid = new TextView(sContext);
                tvVoid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, radius));
                tvVoid.setBackgroundColor(Color.parseColor("#F4F4F4"));
                sheetLayout.addView(tvVoid);

                TextView cancelTv = new TextView(sContext);
                LinearLayout.LayoutParams cancelTvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MDResourcesUtil.dipToPixels(45));
                cancelTv.setGravity(Gravity.CENTER);

                cancelTv.setLayoutParams(cancelTvLayoutParams);
                cancelTv.setTextColor(Color.BLACK);
                cancelTv.setTextSize(16f);
                cancelTv.setVisibility(View.VISIBLE);
                cancelTv.setText(tempCancel);
                cancelTv.setBackgroundColor(Color.WHITE);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cancelClickListener != null) {
                            cancelClickListener.onClick();
                        }
                        dismissFragment();
                    }
                });
                sheetLayout.addView(cancelTv);
            }
            // Added after all children, so the overlay's bottom gravity places the finished sheet
            // at the bottom of the window.
            overlayLayout.addView(sheetLayout);
        }
    }

    private void showFragment(final FragmentManager manager, final String tag) {
        // Does nothing on a destroyed manager, leaving canShow true.
        if (manager.isDestroyed()) {
            return;
        }
        // canShow is cleared before posting, so a second call on this instance before the post
        // runs adds nothing.
        if (canShow) {
            canShow = false;
            // The Handler uses the calling thread's looper, and the transaction runs on a later
            // pass of it; addToBackStack lets the back key pop the sheet, and
            // commitAllowingStateLoss does not throw after the activity state was saved.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction fragmentTransaction = manager.beginTransaction();
                    fragmentTransaction.add(ActionSheetFragment.this, tag);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Dismiss the fragment.
     */
    private void dismissFragment() {
        // If canShow is already true the sheet is not showing or a dismiss is already pending, so
        // a second tap returns here.
        if (canShow) {
            return;
        } else {
            canShow = true;
        }

        // Posted so the click handler returns before the fragment is popped and removed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //pop the back stack entry that showFragment added.
                getFragmentManager().popBackStack();
                //remove the fragment from the current window.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.remove(ActionSheetFragment.this);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The fragment has no view of its own, so the overlay must be taken off the decor view
        // here by hand.
        super.onDestroyView();

        // animateOut slides the sheet down over 300 ms.
        animateOut();

        // The 500 ms delay lets the 300 ms slide-out finish before the overlay, and the sheet in
        // it, is removed from the decor view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) decorView;
                decor.removeView(overlayLayout);
            }
        }, 500);
    }

    /**
     * Set a click listener to listen the item is pressed.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Set a cancel click listener to listen the cancel buttons is pressed.
     */
    public void setOnCancelClickListener(OnCancelClickListener listener) {
        this.cancelClickListener = listener;
    }

    public void setOnDestructiveClickListener(OnDestructiveClickListener listener) {
        this.destructiveClickListener = listener;
    }


    /**
     * dip转为PX
     */
    public static int dipToPx(Context context, float dipValue) {
        // density is the display's pixels per dp.
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 10dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dipValue * density + 0.5f);
    }

    //获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform's status bar dimension by name; if it is not found the id is 0 and
        // the method returns 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (id > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        }
        return statusBarHeight;
    }

    //获取屏幕高度
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Height of the default display as DisplayMetrics reports it; the animations compare it
        // with the decor view's height.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    //获取屏幕宽度
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Width of the default display as DisplayMetrics reports it.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }


    private void animateIn() {
        // Posting to sheetLayout runs this after the pending layout pass, so getMeasuredHeight
        // returns the real sheet height.
        sheetLayout.post(new Runnable() {
            @Override
            public void run() {
                final int sheetHeight = sheetLayout.getMeasuredHeight();

                int targetSheetOffsetY = decorView.getMeasuredHeight();

                // The animated fraction goes from 0 to 1 over 300 ms and drives translationY on
                // each frame.
                final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(300);
                valueAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // The sheet becomes visible only once the first frame has placed it below
                        // its final spot.
                        sheetLayout.setVisibility(View.VISIBLE);
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                        float fraction = animation.getAnimatedFraction();

                        // Read on every frame; 0 when the platform reports no navigation bar.
                        int navHeight = getNavigationBarHeight(sheetLayout.getContext());
                        // 有虚拟导航栏且其不在decorView内时, 把导航栏高度算入位移
                        if (navHeight > 0 && !(decorView.getMeasuredHeight() == getScreenHeight(sheetLayout.getContext()))) {
                            // At fraction 0 the offset is sheetHeight, pushing the sheet just out
                            // of view; it ends at -navHeight, lifting it above the bar. With
                            // height 600 and bar 120: 600 at start, 240 halfway, -120 at the end.
                            sheetLayout.setTranslationY(((sheetHeight + navHeight) * (1 - fraction)) - navHeight);
                        } else {
                            fraction = animation.getAnimatedFraction();
                            // Without a bar outside the decor view the sheet moves from its own
                            // height down to 0, its laid-out spot.
                            sheetLayout.setTranslationY(sheetHeight * (1 - fraction));
                        }
                    }
                });
                valueAnimator.start();
            }
        });
    }

    private void animateOut() {
        // Posted like animateIn so a measured height is read.
        sheetLayout.post(new Runnable() {
            @Override
            public void run() {
                final int height = sheetLayout.getMeasuredHeight();

                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
                        float fraction = animation.getAnimatedFraction();

                        int navHeight = getNavigationBarHeight(sheetLayout.getContext());
                        if (navHeight > 0 && !(decorView.getMeasuredHeight() == getScreenHeight(sheetLayout.getContext())) ) {
                            // The reverse of animateIn's path: with height 600 and bar 120 it goes
                            // from -120 at fraction 0, through 240 halfway, to 600, just below the
                            // bottom.
                            sheetLayout.setTranslationY(((height + navHeight) * (fraction )) - navHeight);
                        } else {
                            // Moves the sheet from 0 down by its full height.
                            sheetLayout.setTranslationY(height * (fraction ));
                        }
                    }
                });
                valueAnimator.start();
            }
        });
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The dimension is read only if it exists and hasNavigationBar agrees, otherwise the
        // result stays 0.
        if (resourceId > 0 && hasNavigationBar(context)) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        // The platform config value is the default answer; false if the resource is missing.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigationBar = false;//false为没有虚拟键，true则再获取下面的判断
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id);
        }

        // The qemu.hw.mainkeys system property, read through reflection, overrides the config: "1"
        // means hardware keys and no bar, "0" forces a bar, and any other value keeps the config
        // answer.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasNavigationBar;
    }


    /*
    * A builder for {@link ActionSheetFragment}.
    * */

    public static class Builder {

        Context context;
        FragmentManager manager;

        /**
         * Default back stack tag unless setTag changes it.
         */
        String tag = "ActionSheetFragment";
        String title;
        String cancelTitle;
        String destructiveTitle;

        ArrayList<String> items;

        int[] itemColors;
        OnItemClickListener itemClickListener;
        OnCancelClickListener cancelClickListener;
        OnDestructiveClickListener destructiveClickListener;

        /**
         * Constructor using a fragment manager for this
         *
         * @param manager the fragment manager used to show the fragment
         */
        public Builder(FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelTitle(String val) {
            this.cancelTitle = val;
            return this;
        }

        public Builder setDestructiveTitle(String title) {
            this.destructiveTitle = title;
            return this;
        }

        public Builder setItems(ArrayList<String> items) {
            this.items = items;
            return this;
        }

        public Builder setItemColors(int[] itemColors) {
            this.itemColors = itemColors;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setOnDestructiveClickListener(OnDestructiveClickListener listener) {
            this.destructiveClickListener = listener;
            return this;
        }

        public Builder setOnCancelClickListener(OnCancelClickListener listener) {
            this.cancelClickListener = listener;
            return this;
        }

        /**
         * Each call builds a new fragment with canShow true, so calling show again on the same
         * Builder adds another sheet.
         */
        public void show() {
            ActionSheetFragment fragment = ActionSheetFragment.newInstance(context, title, cancelTitle, destructiveTitle, items);
            fragment.setOnItemClickListener(itemClickListener);
            fragment.setOnCancelClickListener(cancelClickListener);
            fragment.setOnDestructiveClickListener(destructiveClickListener);
            // The transaction is posted, so the sheet appears after this method returns.
            fragment.showFragment(manager, tag);
        }
    }
}

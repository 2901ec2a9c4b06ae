/*
 * Colours an activity's status bar; on devices below Android 5.0 (API 21) it does nothing.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色
 */
public class StateViewUtil {

    /**
     * 状态栏设为与标题栏相同的颜色（5.0 以上）
     */
    public static void setSVColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // With translucent status still set, or system bar backgrounds not drawn by the
            // window, setStatusBarColor shows no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}

/*
 * Stand-in for the capture library's CodeUtils (see ZXingLibrary): the fragment's layout argument, the torch, and
 * the callback of a scan.
 */
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;

public class CodeUtils {

    public static final String LAYOUT_ID = "layout_id";

    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    public static void isLightEnable(boolean isEnable) {
        CameraSurfaceView.torch = isEnable;
    }

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}

/*
 * Stand-in for the capture library's CaptureFragment (see ZXingLibrary): it shows the camera (the camera stand-in,
 * CameraSurfaceView) in the view "preview_view" of its layout and decodes each frame with ZXing
 * (com.google.zxing:core) until a code is read, then hands its text to the callback.
 */
package hc.mhis.paic.com.essclibrary.scancode.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pingan.ai.cameraview.impl.PreviewCallback;
import com.pingan.ai.cameraview.surfaceview.CameraSurfaceView;

import hc.mhis.paic.com.essclibrary.R;

public class CaptureFragment extends Fragment implements PreviewCallback {

    private CameraSurfaceView camera;
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private final MultiFormatReader reader = new MultiFormatReader();

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
        camera = new CameraSurfaceView(getActivity());
        camera.initPreview((FrameLayout) view.findViewById(R.id.preview_view), 0);
        camera.setPreviewCallback(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.openCamera();
        camera.startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.stopPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        camera.relase();
    }

    @Override
    public void onPreviewFrame(byte[] frameData) {
        int width = camera.getCameraWidth(), height = camera.getCameraHeight();
        // This stub decodes the whole preview frame, whereas ZXingLibrary decodes only the
        // viewfinder's framing rectangle.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frameData, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            camera.stopPreview();
            if (analyzeCallback != null) {
                // This stub passes null as the bitmap, unlike ZXingLibrary's CaptureFragment,
                // which hands over the captured barcode image.
                analyzeCallback.onAnalyzeSuccess(null, result.getText());
            }
        } catch (NotFoundException e) {
            //这一帧没有码，继续扫描
        } finally {
            reader.reset();
        }
    }
}

/*
 * Stand-in for the Ping An camera view (com.pingan.ai.cameraview, demo code shipped with the proprietary face SDK;
 * there is no camera here). It is the camera of the face check and of the QR scan: the preview shows the pictures
 * named by the setting "camera.pictures" (a system property: image files, comma separated), each held for one
 * second, in turn and round again, handed to the preview callback as NV21 frames at 15 frames a second on the main
 * thread. No setting or an unreadable picture: no frames. The torch is a flag (see CodeUtils.isLightEnable).
 */
package com.pingan.ai.cameraview.surfaceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.pingan.ai.cameraview.impl.PreviewCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView {

    public static final String PICTURES = "camera.pictures";
    private static final int FRAME_MILLIS = 1000 / 15;
    private static final int FRAMES_A_PICTURE = 15;

    public static boolean torch;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PreviewCallback previewCallback;
    private int cameraMode;
    private final List<byte[]> frames = new ArrayList<>();
    private int cameraWidth;
    private int cameraHeight;
    private int frameCount;
    private boolean previewing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (previewing && !frames.isEmpty() && previewCallback != null) {
                previewCallback.onPreviewFrame(frames.get(frameCount++ / FRAMES_A_PICTURE % frames.size()));
                handler.postDelayed(this, FRAME_MILLIS);
            }
        }
    };

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void initPreview(FrameLayout parent, int cameraMode) {
        this.cameraMode = cameraMode;
        parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    public void openCamera() {
        frames.clear();
        String pictures = System.getProperty(PICTURES, "");
        for (String path : pictures.split(",")) {
            Bitmap picture = path.trim().isEmpty() ? null : decode(new File(path.trim()));
            if (picture == null || (!frames.isEmpty() && (picture.getWidth() != cameraWidth || picture.getHeight() != cameraHeight))) {
                continue;
            }
            cameraWidth = picture.getWidth();
            cameraHeight = picture.getHeight();
            frames.add(toNv21(picture));
        }
    }

    public void startPreview() {
        if (!previewing) {
            previewing = true;
            frameCount = 0;
            handler.post(nextFrame);
        }
    }

    public void stopPreview() {
        previewing = false;
        handler.removeCallbacks(nextFrame);
    }

    public void relase() {
        stopPreview();
        frames.clear();
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public int getCameraOri() {
        return 0;
    }

    public int getCameraWidth() {
        return cameraWidth;
    }

    public int getCameraHeight() {
        return cameraHeight;
    }

    private static Bitmap decode(File file) {
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] toNv21(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[j * w + i] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0) {
                    int uv = w * h + (j / 2) * w + i;
                    nv21[uv] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    nv21[uv + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}

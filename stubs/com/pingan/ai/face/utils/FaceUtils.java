/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): where the model lives and how a camera frame is turned.
 */
package com.pingan.ai.face.utils;

import android.content.Context;

import java.io.File;

public class FaceUtils {

    public static String getModelPath(Context context) {
        return new File(context.getFilesDir(), "face_model").getPath();
    }

    /**
     * 帧需要旋转的角度：摄像头的方向
     */
    public static int getDirection(int cameraMode, int cameraOri) {
        return cameraOri;
    }
}

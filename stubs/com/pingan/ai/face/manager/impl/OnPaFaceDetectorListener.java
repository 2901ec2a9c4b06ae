/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the listener of the detector's tips, motions and result.
 */
package com.pingan.ai.face.manager.impl;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

public interface OnPaFaceDetectorListener {
    void onDetectTips(int tips);

    void onDetectMotionType(int motionType);

    void onDetectComplete(int tag, PaFaceDetectFrame frame);

    void onDetectFaceInfo(int tag, PaFaceDetectFrame frame);

    void onDetectMotionDone(int motionType, PaFaceDetectFrame frame);
}

/*
 * Stand-in for the Ping An camera view's preview callback (com.pingan.ai.cameraview, demo code shipped with the
 * proprietary face SDK, not to be had): it hands each preview frame, NV21.
 */
package com.pingan.ai.cameraview.impl;

public interface PreviewCallback {
    void onPreviewFrame(byte[] frameData);
}

/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the detector's thresholds. The SDK's own values are not known; these fit the scales of the detector stand-in (pingan.ai.paverify.vertify.PFaceDetector): angles in degrees, blurness and scores 0..1, brightness 0..255, face width over frame size.
 */
package com.pingan.ai.face.config;

public class LiveFaceConfig {
    public static final int LIVE_MODEL_2M = 1;
    public static final int LIVE_MODEL_900K = 2;

    public static final float ACE_YRP = 15f;
    public static final float ACE_ALIVE = 0.3f;
    public static final float THRESHOLD_RECOGNIZE = 0.6f;
    public static final float THRESHOLD_HEAD_RIGHT = 20f;
    public static final float THRESHOLD_HEAD_LEFT = -20f;
    public static final float THRESHOLD_COVERED_EYE = 0.5f;
    public static final float ACE_EYE_CONFIDENCE = 0.5f;
    public static final float ACE_EYE_CLOSE = 0.7f;
    public static final float ACE_EYE_OPEN = 0.3f;
    public static final float ACE_SCREEN_RATIO_FAR = 0.2f;
    public static final float ACE_SCREEN_RATIO_NEAR = 0.6f;
    public static final float ACE_MOUTH_CONFIDENCE = 0.5f;
    public static final float ACE_MOUTH_OPEN = 0.7f;
    public static final float ACE_MOUTH_CLOSE = 0.3f;
    public static final float ACE_FUZZY = 0.7f;
    public static final float ACE_DARKNESS = 40f;
    public static final float ACE_BRIGHTNESS = 230f;
}

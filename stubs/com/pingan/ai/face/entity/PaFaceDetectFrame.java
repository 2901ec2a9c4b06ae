/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): a detected frame, the fields LiveFaceDetector fills and EsscSDK keeps.
 */
package com.pingan.ai.face.entity;

public class PaFaceDetectFrame implements Cloneable {
    public int frmaeWidth;
    public int frameHeight;
    public int frmaeOri;
    public int faceNum;
    public int rectX;
    public int rectY;
    public int rectW;
    public int rectH;
    public float yaw;
    public float roll;
    public float pitch;
    public float blurness;
    public float brightness;
    public float liveScore;
    public float eyeDistance;
    public byte[] frame;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

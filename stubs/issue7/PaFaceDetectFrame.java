/*
 * Placeholder until issue 7 for com.pingan.ai.face.entity.PaFaceDetectFrame, a frame of the proprietary pingan
 * face SDK. EsscSDK only keeps and hands back frames of this type; issue 7's face SDK stand-in gives its fields.
 */
package com.pingan.ai.face.entity;

public class PaFaceDetectFrame {
}

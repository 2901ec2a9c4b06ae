/*
 * Holds the result of a face photo check: the portal's msgCode and msg, and the code passed on to
 * the page; getters and setters only, with no checks.
 */
package com.pingan.ai.request.biap.bean;

/**
 * 人脸照片核验的结果：门户应答的 msgCode、msg，以及交给 H5 的 code（001 通过，002 未通过，004 用户退出）
 */
public class CheckPhotoReultBean {

    private String msgCode;
    private String msg;
    private String code;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

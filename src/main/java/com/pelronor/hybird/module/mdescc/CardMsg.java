/*
 * Holds the launch settings for an SDK as plain mutable fields: identity and card strings, a sign
 * value, two display colours with defaults, and integer mode flags. Callers fill it through
 * setters and read it back through getters. Nothing is checked or derived, so null or any string
 * or integer is stored as given.
 */
package com.pelronor.hybird.module.mdescc;

/**
 * 人社SDK启动参数
 */
public class CardMsg
{
    private String cardNum; //加密用
    private String cardName; //加密用
    private String cardArea;//归属地
    private String signSeq;//发送随机数
    private String phoneNum;
    private String historyFlag;
    private String signNo;//汇聚平台签约域

    /**
     * The title colour default has six hex digits while the text colour default has eight, so
     * whatever parses these must accept both lengths.
     */
    private String titleColor = "#666F78";//标题值
    private String textColor = "#ffffffff";//标题文字颜色

    /**
     * Exposed as the boolean property backSupport through isBackSupport and setBackSupport; it
     * stays false unless set.
     */
    private boolean isBackSupport = false;
    private int sceneType = 0;//业务流程或者场景，例如登录，初始密码，修改密码
    private int sdkType = 0;// 0 不进入登录直接到首页，1 登录首页
    /**
     * Left unset, this stays 0, which is not among the values listed beside it. Callers must
     * choose an environment explicitly.
     */
    private int envType=0;//测试环境：1 生产环境2 测试环境3

    /**
     * Filled only through setSign. This class never computes it from the other fields.
     */
    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getSdkType() {
        return sdkType;
    }

    public boolean isBackSupport() {
        return isBackSupport;
    }

    /**
     * Assigns the field directly. The parameter name differs from the field, so no this prefix is
     * needed.
     */
    public void setBackSupport(boolean backSupport) {
        isBackSupport = backSupport;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getEnvType() {
        return envType;
    }

    public void setEnvType(int envType) {
        this.envType = envType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardArea() {
        return cardArea;
    }

    public void setCardArea(String cardArea) {
        this.cardArea = cardArea;
    }

    public String getSignSeq() {
        return signSeq;
    }

    public void setSignSeq(String signSeq) {
        this.signSeq = signSeq;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getHistoryFlag() {
        return historyFlag;
    }

    public void setHistoryFlag(String historyFlag) {
        this.historyFlag = historyFlag;
    }

    public String getSignNo() {
        return signNo;
    }

    public void setSignNo(String signNo) {
        this.signNo = signNo;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        // Stored as given with no format check, so an invalid colour string only fails where it is
        // later parsed.
        this.textColor = textColor;
    }
}

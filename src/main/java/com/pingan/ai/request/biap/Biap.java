package com.pingan.ai.request.biap;

import com.pingan.ai.request.biap.common.ApiConstants;

/**
 * ESSC 门户的地址：setConfig 设置门户根地址，各 H5 页面和服务的地址为根地址加 ApiConstants 中的路径
 */
public class Biap {

    private static final Biap instance = new Biap();

    private String baseUrl = "";

    public static Biap getInstance() {
        return instance;
    }

    public void setConfig(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    //首页
    public String getIndexUrl() {
        return baseUrl + ApiConstants.INDEX;
    }

    //登录
    public String getLoginUrl() {
        return baseUrl + ApiConstants.INDEX_LOGIN;
    }

    //初始密码
    public String getSetPwd() {
        return baseUrl + ApiConstants.INDEX_SET_PWD;
    }

    //重置登录密码：先校验卡
    public String getCheckCard() {
        return baseUrl + ApiConstants.INDEX_CHECKCARD;
    }

    //校验密码
    public String getLogoutValidatePwd() {
        return baseUrl + ApiConstants.INDEX_LOGOUT_VALIDATE_PWD;
    }

    //验证二次密码
    public String getValidateOpt() {
        return baseUrl + ApiConstants.INDEX_VALIDATE_OPT;
    }

    //忘记密码
    public String getChangePwd() {
        return baseUrl + ApiConstants.INDEX_CHANGE_PWD;
    }

    //重置二次密码
    public String getResetOpt() {
        return baseUrl + ApiConstants.INDEX_RESET_OPT;
    }

    //二维码随机数
    public String getQrCode() {
        return baseUrl + ApiConstants.INDEX_QR_CODE;
    }

    //二维码轮询结果
    public String getQr() {
        return baseUrl + ApiConstants.INDEX_QR;
    }

    //人脸
    public String getFaceValidate() {
        return baseUrl + ApiConstants.INDEX_FACE_VALiDATE;
    }

    //活体检测（实人认证）
    public String getRealPerson() {
        return baseUrl + ApiConstants.REALPERSON;
    }

    //授权登录
    public String getImpowerLogin() {
        return baseUrl + ApiConstants.IMPOWERLOGIN;
    }

    //二次密码新增修改设置
    public String getOwnCard() {
        return baseUrl + ApiConstants.OWNCARD;
    }

    //签约：签约页面在 /sign 下，从校验卡开始
    public String getSignUrl() {
        return baseUrl + ApiConstants.INDEX_CHECKCARD;
    }

    //缴费（收银台）
    public String getPayUrl() {
        return baseUrl + ApiConstants.PAY;
    }

    //签名服务
    public String getSign() {
        return baseUrl + ApiConstants.SIGN;
    }
}

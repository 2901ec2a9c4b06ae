/*
 * A process-wide singleton that keeps the base URL given to setConfig. Each getter appends one
 * ApiConstants path to it, so until setConfig is called the getters return the paths alone.
 * checkPhoto posts a JSON body to the base URL plus a service chosen by faceType. It blocks until
 * the reply text arrives.
 */
package com.pingan.ai.request.biap;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.common.ApiConstants;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * ESSC 门户的地址：setConfig 设置门户根地址，各 H5 页面和服务的地址为根地址加 ApiConstants 中的路径
 */
public class Biap {

    private static final Biap instance = new Biap();

    /**
     * Joined to paths as is, with no slash added, so the base must end, or not end, in a slash to
     * match the ApiConstants paths; a null base would yield "null" plus the path.
     */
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
        // Returns the same URL as getCheckCard.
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

    /**
     * 把人脸照片交给门户校验（faceType 1 签发校验、2 照片校验、3 实人认证），返回门户的应答；请求失败时返回 null
     */
    public String checkPhoto(CheckPhotoBean bean, byte[] photo) {
        // faceType 2 selects VALID_PHOTO, 3 selects RP_CHECK_PHOTO, and any other value, including
        // 1, selects CHECK_PHOTO.
        String service = bean.getFaceType() == 2 ? ApiConstants.VALID_PHOTO
                : bean.getFaceType() == 3 ? ApiConstants.RP_CHECK_PHOTO : ApiConstants.CHECK_PHOTO;
        // fastjson turns the bean's properties into a JSONObject; the two puts below then add the
        // Base64 photo (NO_WRAP, so no line breaks) and its format, replacing any bean properties
        // with the same names.
        JSONObject body = (JSONObject) JSONObject.toJSON(bean);
        body.put("aac201", Base64.encodeToString(photo, Base64.NO_WRAP));
        body.put("aae586", "jpg");
        Request.Builder request = new Request.Builder().url(baseUrl + service)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toJSONString()));
        // The X-TOKEN header is sent only when the bean carries a token.
        if (bean.getToken() != null) {
            request.header("X-TOKEN", bean.getToken());
        }
        // execute() blocks; on Android's main thread it throws NetworkOnMainThreadException, which
        // the catch turns into null. The body of any HTTP status, error codes included, is
        // returned as text, and try-with-resources closes the response.
        try (Response response = OkHttpUtils.getInstance().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

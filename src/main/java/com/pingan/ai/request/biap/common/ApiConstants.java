/*
 * Defines the paths and base addresses for portal requests. The "/portal/#/..." entries carry
 * their route after a "#" fragment marker. The "/portal/forward?service=..." entries pass a
 * service path as a query value. The *_HEAD entries hold those same service paths as standalone
 * paths.
 */
package com.pingan.ai.request.biap.common;

public class ApiConstants {

    /**
     * Everything after "#" is a URL fragment, which is not sent to the server, so requests built
     * from these strings reach only "/portal/".
     */
    public static  final String INDEX = "/portal/#/base/info";

    public static  final String INDEX_QR = "/portal/#/qr";

    public static  final String INDEX_LOGIN = "/portal/#/login";

    public static  final String INDEX_QR_CODE = "/portal/#/qrcode";

    public static  final String INDEX_FACE_VALiDATE = "/portal/#/face/validate";

    public static  final String INDEX_VALIDATE_OPT = "/portal/#/otp/validate";

    public static  final String INDEX_SET_PWD = "/portal/#/step/setpwd";

    public static  final String INDEX_RESET_OPT = "/portal/#/reset/otp";

    public static  final String INDEX_LOGOUT_VALIDATE_PWD = "/portal/#/pwd/validate";

    public static  final String INDEX_CHANGE_PWD = "/portal/#/changepwd";

    public static  final String IMPOWERLOGIN = "/portal/#/auth/login";

    public static  final String REALPERSON = "/portal/#/auth/face";

    public static  final String OWNCARD = "/portal/#/Independentcard";

    public static  final String  PAY = "/portal/#/pay/cashier";

    public static  final String INDEX_CHECKCARD = "/portal/#/sign/checkcard";

    public static  final String  SIGN = "/portal/token/sign";

    /**
     * The service value "ecard/v1/sign/check/photo" matches CHECK_PHOTO_HEAD minus its leading
     * slash; editing one without the other makes them disagree.
     */
    public static  final String CHECK_PHOTO= "/portal/forward?service=ecard/v1/sign/check/photo";

    public static  final String  VALID_PHOTO = "/portal/forward?service=ecard/v1/photo/valid";

    public static  final String  RP_CHECK_PHOTO = "/portal/forward?service=ecard/v1/auth/face";

    /**
     * The base addresses end without a slash and every path here starts with one, so base plus
     * SIGN joins with exactly one slash.
     */
    public static  final String  URL_PRODUCT = "https://ssc.example";

    public static  final String  URL_TEST= "https://test-ssc.example";

    public static  final String  URL_DEV= "http://203.0.113.10";

    public static  final String VERSION_CODE_CHECK = "/portal/token/check";

    /**
     * HTTP method name used as a request method string.
     */
    public static  final String POST = "POST";

    public static final String CHECK_PHOTO_HEAD = "/ecard/v1/sign/check/photo";

    public static  final String  VALID_PHOTO_HEAD = "/ecard/v1/photo/valid";

    public static  final String  RP_CHECK_PHOTO_HEAD = "/ecard/v1/auth/face";

}

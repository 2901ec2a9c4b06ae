/*
 * Connects a web page in a hybrid webview to EsscSDK. Each bridge method takes a JSON string from
 * the page, and the open methods parse it into CardMsg. initENV then sets the SDK's base address,
 * colours and SIGNURL from envType. An entry URL is chosen from Biap. A signature is either taken
 * from the caller (backSupport) or fetched through SignUtil using the channel number and access
 * key that init reads from the "mdescc" third-party config. The SDK is started with
 * "entry?signature", and each result goes back to the page's callback id as a JSON string on the
 * main thread. The four static fields are shared by every instance, so the order in which methods
 * set them matters.
 */
package com.pelronor.hybird.module.mdescc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.pingan.ai.request.biap.Biap;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.mdescc.utils.SignUtil;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MDescc extends MDModule
{
    /**
     * Static, so once init has filled both values they last for the life of the process, and init
     * stops reading the config.
     */
    private static String CHANNELNO = "";//渠道号
    private static String ACCESSKEY = "";//接入密钥
    /**
     * Set only by initENV and read by both SignUtil.sign calls, so initENV must run before any
     * plugin-side signing; an unrecognised envType leaves the earlier value, empty at first.
     */
    private static String SIGNURL = "";//签名地址
    /**
     * Entry URL used by startSDKUserInfo and startSDKUserInfoBackSupport; set by openSDK case 1
     * and by openSceneSDK, while the sdkType 0 paths use the index URL directly.
     */
    private static String BATHURL = "";//SDK入口地址

    /**
     * Replaced by a new object on each getJsonObj call; only its string form leaves the method.
     */
    private JSONObject resultObj = null;


    public MDescc(Context context, MDWebview webView)
    {
        super(context, webView);
    }

    /**
     * 从第三方配置中读取渠道号和接入密钥
     */
    public void init()
    {
        String thirdConfigInfo = MDModlueUtil.getThirdConfigInfo("mdescc", mContext);
        // Reloads only while either value is empty, so a later config change is not picked up
        // after both are set.
        if (MDTextUtil.isEmpty(CHANNELNO) || MDTextUtil.isEmpty(ACCESSKEY))
        {
            if (!TextUtils.isEmpty(thirdConfigInfo))
            {
                try
                {
                    JSONObject obj = new JSONObject(thirdConfigInfo);
                    // getString throws when a key is missing; if only "accessKey" is absent,
                    // CHANNELNO is already updated while ACCESSKEY stays empty and the next call
                    // tries again.
                    CHANNELNO = obj.getString("channelNo");
                    ACCESSKEY = obj.getString("accessKey");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Only logs, so callers still go on to sign with the empty values.
        if (MDTextUtil.isEmpty(CHANNELNO) || MDTextUtil.isEmpty(ACCESSKEY))
        {
            MDModlueUtil.log("channelNo或者accessKey不能为空！");
        }
    }

    /**
     * 启动SDK，按sdkType决定是否走登录流程
     * @param params CardMsg的JSON
     */
    public void openSDK(String params,final String callback)
    {
        String msgbean = params;
        // Throws IllegalArgumentException on empty input before Gson parses it, so no callback
        // reaches the page.
        isNull(msgbean);
        CardMsg cardMsg = MDGsonUtil.getInstance().fromJson(msgbean, CardMsg.class);
        boolean isBackSupport = cardMsg.isBackSupport();//是否是后台签名，
        int sdkType = cardMsg.getSdkType();//是否需要登录操作0：不需要  1：需要登录操作

        cardMsg.getEnvType();
        String sign = cardMsg.getSign();

        // 初始化设置
        initENV(cardMsg);

        // initENV, run just above, must come first because it initialises the SDK and sets
        // SIGNURL; an sdkType other than 0 or 1 starts nothing and never calls back.
        switch (sdkType)
        {
            case 0://需要跳过登录界面直接到首页
                // Unlike case 1, the caller's sign is appended to the index URL without an
                // emptiness check.
                if (isBackSupport)
                {
                    startSDKNoUserInfoBackSupport(sign, callback);//第三方加密跳过登录界面

                }else
                {
                    // Loads channel number and access key before startSDKNoUserInfo signs with
                    // them.
                    init();
                    startSDKNoUserInfo(callback);//插件加密后跳过登录界面
                }
                break;

            case 1://需要走登录界面流程
                // Stored in BATHURL so that both start methods called below open the index page.
                BATHURL = Biap.getInstance().getIndexUrl();
                if (isBackSupport)
                {
                    if(MDTextUtil.isEmpty(sign)){
                        MDModlueUtil.log("sign不能为空！");
                    }else {
                        startSDKUserInfoBackSupport(sign, callback);//第三方加密登录流程
                    }
                }else
                {
                    init();
                    // On a missing card number or name the check only logs, and the page's
                    // callback is never invoked.
                    if (TextUtils.isEmpty(cardMsg.getCardNum()) || TextUtils.isEmpty(cardMsg.getCardName()))
                    {
                        MDModlueUtil.log("社会保障号和姓名不能为空！");
                    }else
                    {
                        startSDKUserInfo(cardMsg, callback);//插件加密后进入登录流程
                    }
                }
                break;
        }
    }



    /**
     * 场景类SDK，按sceneType选择入口地址
     * @param params CardMsg的JSON
     */
    public void openSceneSDK(String params,final String callback)
    {
        String msgbean = params;
        isNull(msgbean);
        CardMsg cardMsg = MDGsonUtil.getInstance().fromJson(msgbean, CardMsg.class);

        cardMsg.getEnvType();
        boolean isBackSupport = cardMsg.isBackSupport();//是否是后台签名，
        String sign = cardMsg.getSign();

        // 初始化设置
        initENV(cardMsg);

        // A sceneType outside 0 to 15 leaves BATHURL as an earlier call set it (empty at first),
        // and the SDK is still started with it.
        int sceneType = cardMsg.getSceneType();

        //根据场景选择入口地址
        switch (sceneType)
        {
            case 0://登陆SDK

                BATHURL = Biap.getInstance().getLoginUrl();
                break;
            case 1://初始密码
                BATHURL = Biap.getInstance().getSetPwd();
                break;
            case 2://重置登陆密码
                BATHURL = Biap.getInstance().getCheckCard();
                break;
            case 3://校验密码
                BATHURL = Biap.getInstance().getLogoutValidatePwd();
                break;

            case 4://验证二次密码
                BATHURL = Biap.getInstance().getValidateOpt();
                break;

            case 5://忘记密码
                BATHURL = Biap.getInstance().getChangePwd();
                break;

            case 6://重置二次密码
                BATHURL = Biap.getInstance().getResetOpt();
                break;

            case 7://二维码随机数
                BATHURL = Biap.getInstance().getQrCode();
                break;

            case 8://二维码轮询结果
                BATHURL = Biap.getInstance().getQr();
                break;
            case 9://人脸
                BATHURL = Biap.getInstance().getFaceValidate();
                break;
            case 10://活体检测
                BATHURL = Biap.getInstance().getRealPerson();
                break;

            case 11://授权登录
                BATHURL = Biap.getInstance().getImpowerLogin();
                break;

            case 12://二次密码新增修改设置
                BATHURL = Biap.getInstance().getOwnCard();
                break;

            case 13://签约
                BATHURL = Biap.getInstance().getSignUrl();
                break;

            case 14://缴费
                BATHURL = Biap.getInstance().getPayUrl();
                break;

            case 15://首页
                BATHURL = Biap.getInstance().getIndexUrl();

                break;

        }

        // With backSupport the caller's sign goes straight onto BATHURL; otherwise init runs and
        // SignUtil builds it from the card fields, which this method, unlike openSDK, does not
        // check for emptiness.
        if (isBackSupport)//后台控制
        {
            //第三方加密
            if (MDTextUtil.isEmpty(sign))
            {
                MDModlueUtil.log("sign不能为空！");
            }else
            {
                startSDKUserInfoBackSupport(sign, callback);

            }
        }else
        {
            //插件加密
            init();
            startSDKUserInfo(cardMsg, callback);
        }
    }


    /**
     * 拉起收银台
     * @param params 含url的JSON
     */
    public void pullCashierDesk(String params,final String callback)
    {
        String msgbean = params;
        isNull(msgbean);

        try
        {
            // Malformed JSON lands in the catch and reports status false, code -1; a missing "url"
            // yields an empty string, which is still passed on.
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.optString("url");
            // Registered on the SDK singleton before the desk is pulled, replacing any earlier pay
            // callback; every onpulldesk result is sent to this call's callback id.
            EsscSDK.getInstance().setmPayCallBack(new PayCallBack()
            {
                @Override
                public void onpulldesk(String result)
                {
                    String message = getJsonObj(true,0,result,"回调成功");
                    handleCallbackOnUi(message,callback);
                }
            });
            EsscSDK.getInstance().pullCashierDesk(url);
        } catch (JSONException e)
        {
            e.printStackTrace();
            handleCallbackOnUi(getJsonObj(false,-1,e.getMessage(),"回调失败"),callback);
        }
    }

    /**
     *关闭界面
     * @param params
     * @param callback
     */
    public void closeSdk(String params,final String callback)
    {
        // Closes the SDK without sending anything back to the page's callback.
        EsscSDK.getInstance().closeSDK();
    }
    /**
     * 环境设置
     * @param cardMsg
     */
    private void initENV(CardMsg cardMsg)
    {
        // Default colours are filled in only when the page leaves them empty, so the setTitleColor
        // and setTextColor calls below always get a value.
        if (MDTextUtil.isEmpty(cardMsg.getTitleColor())){
            cardMsg.setTitleColor("#666F78");
        }

        if (MDTextUtil.isEmpty(cardMsg.getTextColor())){
            cardMsg.setTextColor("#ffffffff");
        }

        // Envtypes 1, 2 and 3 each pick a base address, initialise the SDK with it and set SIGNURL
        // to that address plus "/portal/token/sign".
        switch (cardMsg.getEnvType())
        {
            //dev
            case 1:
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://test-ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                SIGNURL = "https://test-ssc.mohrss.gov.cn"+"/portal/token/sign";

                break;

            //prd
            case 2:
                EsscSDK.init((Application) mContext.getApplicationContext(), "https://ssc.mohrss.gov.cn");
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                SIGNURL = "https://ssc.mohrss.gov.cn"+"/portal/token/sign";

                break;

            //sit
            case 3:
                String sitUrl = getSitUrl();
                EsscSDK.init((Application) mContext.getApplicationContext(), sitUrl);
                EsscSDK.getInstance().setTitleColor(cardMsg.getTitleColor());
                EsscSDK.getInstance().setTextColor(cardMsg.getTextColor());
                SIGNURL = sitUrl+"/portal/token/sign";

                break;

            // Any other envType leaves the SDK uninitialised and SIGNURL unchanged, yet the caller
            // still goes on to start the SDK.
            default:
                MDModlueUtil.log("envtype不能为空");
                break;
        }

    }

    /**
     * sit环境地址：第三方配置 mdescc 中的 sitUrl，未配置时为固定地址
     */
    private String getSitUrl()
    {
        try
        {
            // optString supplies the fixed address when "sitUrl" is absent; the catch returns the
            // same address for any exception while reading or parsing the config.
            return new JSONObject(MDModlueUtil.getThirdConfigInfo("mdescc", mContext)).optString("sitUrl", "http://203.0.113.10");
        } catch (Exception e)
        {
            return "http://203.0.113.10";
        }
    }

    /**
     * 第三方后台加密场景SDK
     * @param data
     */
    public void startSDKUserInfoBackSupport(String data,final String callback)
    {
        // The address is BATHURL, a "?" and the caller's data; for BATHURL "X" and data "a=1" the
        // SDK opens "X?a=1". Both result hooks report status true, code 0, and differ only in msg.
        EsscSDK.getInstance().startSdk(mContext, BATHURL + "?" + data, new ESSCCallBack()
        {
            @Override
            public void onResult(String result)
            {
                String message = getJsonObj(true,0,result,"SDK回调返回成功");
                handleCallbackOnUi(message,callback);

            }

            @Override
            public void onSceneResult(String result) {
                String message = getJsonObj(true,0,result,"场景回调返回成功");
                handleCallbackOnUi(message,callback);
            }
        });

    }


    /**
     * 第三方后台加密跳过登录界面直接到首页场景SDK
     * @param sign
     */
    public void startSDKNoUserInfoBackSupport(String sign,final String callback)
    {

        // Uses the index URL from Biap directly rather than BATHURL, so a scene URL left over from
        // earlier calls has no effect here.
        EsscSDK.getInstance().startSdk(mContext, Biap.getInstance().getIndexUrl() + "?" + sign, new ESSCCallBack()
        {
            @Override
            public void onResult(String result)
            {
                String message = getJsonObj(true,0,result,"SDK回调返回成功");
                handleCallbackOnUi(message,callback);
            }

            @Override
            public void onSceneResult(String result) {
                String message = getJsonObj(true,0,result,"场景回调返回成功");
                handleCallbackOnUi(message,callback);

            }

        });

    }



    /**
     * 插件后台加密场景SDK
     * @param cardMsg 工具类与其他登陆参数，必传
     */
    public void startSDKUserInfo(final CardMsg cardMsg, final String callback)
    {
        // Signs the card fields with ACCESSKEY and CHANNELNO against SIGNURL; BATHURL is read only
        // when onSuccess runs, so the SDK opens whatever entry is stored at that moment.
        SignUtil.sign(cardMsg.getCardNum(), cardMsg.getCardName(), cardMsg.getCardArea(), cardMsg.getSignSeq(), cardMsg.getSignNo(), ACCESSKEY, CHANNELNO, SIGNURL, cardMsg.getPhoneNum(), cardMsg.getHistoryFlag(), new SignUtil.CallBackNet()
        {
            @Override
            public void onSuccess(String data)
            {
                // 签名成功
                EsscSDK.getInstance().startSdk(mContext, BATHURL + "?" + data, new ESSCCallBack()
                {
                    @Override
                    public void onResult(String result)
                    {
                        String message = getJsonObj(true,0,result,"SDK回调返回成功");
                        handleCallbackOnUi(message,callback);

                    }

                    @Override
                    public void onSceneResult(String result) {

                        String message = getJsonObj(true,0,result,"场景回调返回成功");
                        handleCallbackOnUi(message,callback);
                    }

                });
            }

            // A signing failure is passed to the page as status false, code -1, with SignUtil's
            // data as the payload.
            @Override
            public void onFail(final String data)
            {
                // 签名失败

                String message = getJsonObj(false,-1,data,"SDK回调返回失败");
                handleCallbackOnUi(message,callback);

            }
        });
    }


    /**
     * 插件加密跳过登录直接到首页
     */
    public void startSDKNoUserInfo(final String callback)
    {
        // Signs with two empty strings in place of card details, then opens the index page with
        // the signed data.
        SignUtil.sign("", "", ACCESSKEY, CHANNELNO, SIGNURL, new SignUtil.CallBackNet()
        {
            @Override
            public void onSuccess(String data)
            {
                EsscSDK.getInstance().startSdk(mContext, Biap.getInstance().getIndexUrl() + "?" + data, new ESSCCallBack()
                {
                    @Override
                    public void onResult(String result)
                    {

                        String message = getJsonObj(true,0,result,"SDK回调返回成功");
                        handleCallbackOnUi(message,callback);
                    }

                    @Override
                    public void onSceneResult(String result) {

                        String message = getJsonObj(true,0,result,"场景回调返回成功");
                        handleCallbackOnUi(message,callback);
                    }

                });
            }

            // Reports the signing failure with status false, code -1.
            @Override
            public void onFail(final String data)
            {
                String message = getJsonObj(false,-1,data,"回调返回失败");
                handleCallbackOnUi(message,callback);
            }
        });
    }

    /**
     * Adds no cleanup of its own; the static fields and the SDK pay callback are left as they are.
     */
    @Override
    public void clean()
    {
        super.clean();
    }

    /**
     * An exception here leaves the calling bridge method before any callback is sent.
     */
    private void isNull(String params)
    {
        if (MDTextUtil.isEmpty(params))
        {
            MDModlueUtil.log("参数不能为空！");
            throw new IllegalArgumentException("参数不能为空！");
        }
    }

    /**
     * 封装返回SDK信息
     * @param status
     * @param data
     * @param msg
     * @return
     */
    private String getJsonObj(boolean status, int code,String data, String msg)
    {
        // getJsonObj(true, 0, "r", "ok") gives an object with status true, code 0, "date" "r" and
        // msg "ok"; msg is left out when empty, and the payload key is "date" as written.
        resultObj = new JSONObject();
        try
        {
            resultObj.put("status", status);
            resultObj.put("code",code);//0成功 -1失败
            resultObj.put("date", data);//欲返回的数据

            if(!MDTextUtil.isEmpty(msg)){
                resultObj.put("msg", msg);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return resultObj.toString();
    }

    /**
     * Delivers the callback through excuteCallback on the calling thread, unlike
     * handleCallbackOnUi.
     */
    public void handleCallback(String data ,String callback){
        CallbackInfo callbackInfo=new CallbackInfo();
        callbackInfo.callbackId=callback;
        callbackInfo.data=data;
        callbackInfo.error=null;
        excuteCallback(callbackInfo);
    }

    /**
     * Used for all results in this module, since SDK and SignUtil callbacks may arrive off the
     * main thread.
     */
    public void handleCallbackOnUi(String data ,String callback){
        CallbackInfo callbackInfo=new CallbackInfo();
        callbackInfo.callbackId=callback;
        callbackInfo.data=data;
        callbackInfo.error=null;
        excuteCallbackOnMainThread(callbackInfo);

    }
}

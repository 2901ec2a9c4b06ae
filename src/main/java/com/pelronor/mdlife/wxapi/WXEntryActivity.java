/*
 * Entry activity that receives WeChat SDK results, rebroadcasts them inside the app and then
 * finishes. onCreate reads apiKey from the weiXin third-party config as the app id and creates the
 * IWXAPI. It hands the launching intent to handleIntent, which calls back into onReq or onResp.
 * onResp turns share, auth and mini program launch results into a JSON string under the extra
 * devicedata, sent with the action share, auth or launchmini. Share and auth go out as broadcasts
 * limited to this package, while launchmini uses LocalBroadcastManager. Other response types are
 * not broadcast.
 */
package com.pelronor.mdlife.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private BaseResp bresp = null;

    private String weixinAppId = null;
    /**
     * Kept as fields so onResp can compare resp.getType() against them.
     */
    private int WXAPI_SHARE = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;//分享
    private int WXAPI_AUTH = ConstantsAPI.COMMAND_SENDAUTH;//授权


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config is a JSON string; when it is empty, unparsable or has no apiKey, weixinAppId
        // stays null.
        String weixin = MDModlueUtil.getThirdConfigInfo("weiXin",
                WXEntryActivity.this);
        if (!TextUtils.isEmpty(weixin)) {
            try {
                JSONObject jsonObject = new JSONObject(weixin);
                weixinAppId = jsonObject.getString("apiKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The third argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, weixinAppId, true);
        api.handleIntent(getIntent(), this);
        super.onCreate(savedInstanceState);

    }


    /**
     * Incoming requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        if (resp != null) {
            bresp = resp;
        }
        MDModlueUtil.log("!!!!!!!+++resp" + resp.getType());
        MDModlueUtil.log("!!!!!!!+++resp" + resp.errCode);

        if (resp.getType() == WXAPI_SHARE) {//分享
            try {
                JSONObject object = new JSONObject();
                // status is true only for ERR_OK, while code always carries errCode, so a
                // cancelled share gives status false with the SDK's cancel code.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    object.put("status", true);
                } else {
                    object.put("status", false);
                }

                object.put("code", resp.errCode);//错误码
                Intent intent = new Intent(
                        "share");

                intent.putExtra("devicedata",
                        object.toString());
                sendBroadcast(intent.setPackage(getPackageName()));
            } catch (Exception e) {
            }
        } else if (resp.getType() == WXAPI_AUTH) {//授权
            try {
                JSONObject object = new JSONObject();
                // The cast holds because the type is COMMAND_SENDAUTH. The auth code is added only
                // on success, and the error code goes under errCode here because code holds the
                // auth code.
                String authcode = ((SendAuth.Resp) resp).code;//获取授权码
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    object.put("status", true);
                    object.put("code", authcode);
                } else {
                    object.put("status", false);
                }
                object.put("errCode", resp.errCode);//获取错误码

                Intent intent = new Intent(
                        "auth");

                intent.putExtra("devicedata",
                        object.toString());
                sendBroadcast(intent.setPackage(getPackageName()));
            } catch (Exception e) {
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {//拉起小程序
            try {
                // extMsg is what the mini program sent back and may be null; JSONObject.put with
                // null drops the key.
                String extraData = ((WXLaunchMiniProgram.Resp) resp).extMsg;//小程序回传的数据
                JSONObject object = new JSONObject();
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    object.put("status", true);
                } else {
                    object.put("status", false);
                }
                object.put("code", resp.errCode);//错误码
                object.put("extraData", extraData);//小程序返回的信息

                Intent intent = new Intent(
                        "launchmini");

                intent.putExtra("devicedata",
                        object.toString());
                // Unlike share and auth, this goes through LocalBroadcastManager, so receivers
                // must register there to get it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (Exception e) {
            }
        }

        // Finishes after each handled response, whatever its type.
        finish();
    }

}

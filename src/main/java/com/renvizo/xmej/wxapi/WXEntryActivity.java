/*
 * Receives the results the WeChat SDK sends back to this app and passes them on as broadcasts
 * inside the app. onCreate reads the app id from the "weiXin" third-party config and hands the
 * launching intent to the SDK, which then calls onReq or onResp. onResp turns share and login
 * results into JSON under the "devicedata" extra and then closes the activity.
 */
package com.renvizo.xmej.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	private BaseResp bresp = null;
	private String weixinAppId = null;
	/**
	 * These two types are compared against BaseResp.getType() to tell a share result from a login
	 * result.
	 */
	private int WXAPI_SHARE = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
	private int WXAPI_AUTH = ConstantsAPI.COMMAND_SENDAUTH;

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String thirdConfigInfo = MDModlueUtil.getThirdConfigInfo("weiXin",this);
		if (!TextUtils.isEmpty(thirdConfigInfo)){
			try {
				JSONObject config = new JSONObject(thirdConfigInfo);
				 // If the config is empty or can't be parsed, weixinAppId stays null and
				 // createWXAPI below receives null.
				 weixinAppId = config.getString("apiKey");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		api = WXAPIFactory.createWXAPI(this, weixinAppId, true);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		if (resp != null){
			bresp = resp;
		}
		MDModlueUtil.log("!!!!!!!+++resp"+resp.getType());
		MDModlueUtil.log("!!!!!!!+++resp"+resp.errCode);
		if(resp.getType() == WXAPI_SHARE){
			try {
				// The share payload puts the error code under "code", so a successful share sends
				// {"status":true,"code":0}.
				JSONObject temobj = new JSONObject();
				if (resp.errCode==BaseResp.ErrCode.ERR_OK){
					temobj.put("status",true);
				}else {
					temobj.put("status",false);
				}
				temobj.put("code", resp.errCode);
				MDModlueUtil.log("分享+++resp"+resp);
				Intent intent = new Intent("share");
				// Limiting the intent to this package sends the broadcast only to receivers inside
				// this app.
				intent.setPackage(getPackageName());
				intent.putExtra("devicedata", temobj.toString());
				sendBroadcast(intent);
			} catch (Exception e) {

			}
		}else if(resp.getType() == WXAPI_AUTH){
			try {
				JSONObject temobj = new JSONObject();
				String code = ((SendAuth.Resp)resp).code;
				MDModlueUtil.log("!!!!!!!auth+++resp"+code);
				if (resp.errCode==BaseResp.ErrCode.ERR_OK){
					temobj.put("status",true);
					// Unlike the share payload, "code" here is the authorization code and is added
					// only on success, while the error code goes under "errCode".
					temobj.put("code",code);
				}else {
					temobj.put("status",false);
				}
				temobj.put("errCode", resp.errCode);
				MDModlueUtil.log("授权+++resp"+resp);
				Intent intent = new Intent("auth");
				intent.setPackage(getPackageName());
				intent.putExtra("devicedata", temobj.toString());
				sendBroadcast(intent);
			} catch (Exception e) {

			}
		}
		// This runs for every response type, so the activity closes after each callback.
		finish();
	}
}

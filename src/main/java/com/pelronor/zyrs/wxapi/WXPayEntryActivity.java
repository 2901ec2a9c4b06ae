/*
 * Takes WeChat's responses. A pay result becomes a "pay" broadcast, limited to this package, whose
 * devicedata extra is JSON {status, code}; the activity then finishes. Any other response type
 * goes to WXEntryActivity.
 */
package com.pelronor.zyrs.wxapi;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.pelronor.mdlife.wxapi.WXEntryActivity;

import org.json.JSONObject;

/**
 * 微信把支付结果交给 <applicationId>.wxapi.WXPayEntryActivity：
 * 以 "pay" 广播交给 MDWeiXin 的 pay/payOrder 回调；其余结果同 WXEntryActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            super.onResp(resp);
            return;
        }
        try {//支付
            JSONObject object = new JSONObject();
            // status is true only for ERR_OK; code keeps the raw value, e.g. -2 gives status false
            // and code -2.
            object.put("status", resp.errCode == BaseResp.ErrCode.ERR_OK);
            object.put("code", resp.errCode);//错误码：0 成功，-1 错误，-2 用户取消

            Intent intent = new Intent(
                    "pay");

            intent.putExtra("devicedata",
                    object.toString());
            // setPackage limits delivery to receivers in this app.
            sendBroadcast(intent.setPackage(getPackageName()));
        } catch (Exception e) {
        }

        // Reached even when building the JSON fails, so the activity still closes.
        finish();
    }
}

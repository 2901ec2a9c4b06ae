package com.pelronor.hybird.module.wx;

import android.content.Context;

import com.google.gson.JsonParser;
import com.pelronor.WeChatOpenApi;
import com.pelronor.WeChatPay;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;

import java.io.IOException;

/**
 * Points MDWeiXin's open-API URLs and PayTool's unified order at the stand-ins on this machine, and gives the
 * widget (whose config has no weiXin entry) a weiXin config of made-up ids, for the runs and tests.
 */
public class WeChatStandIns {

    public static final String CONFIG = "{\"apiKey\":\"wx00000000standin\",\"apiSecret\":\"standin-secret\","
            + "\"payMchId\":\"1900000001\",\"payMchKey\":\"standin-merchant-key\"}";

    private static String openApi;

    public static void use(Context context) throws IOException {
        if (openApi == null) {
            openApi = WeChatOpenApi.start();
            PayTool.UnifiedOrder = WeChatPay.start();
            // Only the scheme and host are swapped, so each URL keeps its path and query.
            MDWeiXin.GetCodeRequest = MDWeiXin.GetCodeRequest.replace("https://api.weixin.qq.com", openApi);
            MDWeiXin.GetUserInfo = MDWeiXin.GetUserInfo.replace("https://api.weixin.qq.com", openApi);
            MDWeiXin.GetRefresh = MDWeiXin.GetRefresh.replace("https://api.weixin.qq.com", openApi);
        }
        // Runs on every call; Gson's add replaces an existing weiXin member instead of adding a
        // second.
        MDConfigLoad.loadConfigInfo(context).thirdPartySDKConfig.add("weiXin", JsonParser.parseString(CONFIG));
    }
}

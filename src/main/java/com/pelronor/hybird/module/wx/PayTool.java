/*
 * Drives WeChat Pay. getDate builds the order from the page's JSON. getDateOrder signs that order,
 * posts it as XML to the unified-order endpoint and broadcasts the prepay id or the error.
 * genPayReq signs a payment request and hands it to the WeChat SDK. App id, merchant id and
 * merchant key are read once, from the weiXin config, when the singleton is built. getDate must
 * run before getDateOrder, because getDateOrder reads the payInfo field that getDate sets. The
 * HTTP answer is handled on an OkHttp thread.
 */
package com.pelronor.hybird.module.wx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Description: 微信支付工具：向微信支付统一下单取得预支付订单号（prepay_id），为调起支付的请求签名并交给微信。
 * 商户号与签名用的商户密钥来自 config.json 的 weiXin 配置：payMchId、payMchKey
 */
public class PayTool {
    //统一下单接口
    public static String UnifiedOrder = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    /**
     * Created lazily by getInstance; only the first caller's context is used, and later contexts
     * are ignored.
     */
    private static PayTool instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final IWXAPI wxApi;
    private final String appId;
    private final String mchId;
    private final String mchKey;
    private PayInfo payInfo;

    private PayTool(Context context) {
        // Keeps the application context, which lives as long as the singleton, rather than the
        // caller's context.
        this.context = context.getApplicationContext();
        // The config key apiKey supplies the app id used for the order, the signing and the SDK.
        HashMap<String, String> config = MDGsonUtil.jsonToMap(MDModlueUtil.getThirdConfigInfo("weiXin", context));
        appId = config.get("apiKey");
        mchId = config.get("payMchId");
        mchKey = config.get("payMchKey");
        wxApi = WXAPIFactory.createWXAPI(this.context, appId);
    }

    public static synchronized PayTool getInstance(Context context) {
        if (instance == null) {
            instance = new PayTool(context);
        }
        return instance;
    }

    /**
     * 页面的下单参数：body 商品描述，outTradeNo 商户订单号，totalFee 金额（分），
     * spbillCreateIp 终端IP（默认 127.0.0.1），tradeType 交易类型（默认 APP）
     */
    public void getDate(String params) throws JSONException {
        // Malformed params throw here, before payInfo is replaced, so any earlier order is left
        // untouched.
        JSONObject obj = new JSONObject(params);
        payInfo = new PayInfo();
        payInfo.setAppid(appId);
        payInfo.setMch_id(mchId);
        // Each order gets a fresh nonce.
        payInfo.setNonce_str(genNonceStr());
        payInfo.setBody(obj.optString("body"));
        payInfo.setOut_trade_no(obj.optString("outTradeNo"));
        // optInt gives 0 when totalFee is missing or not a number.
        payInfo.setTotal_fee(obj.optInt("totalFee"));
        payInfo.setSpbill_create_ip(obj.optString("spbillCreateIp", "127.0.0.1"));
        payInfo.setTrade_type(obj.optString("tradeType", "APP"));
    }

    /**
     * 统一下单；结果 {status, orderId(prepay_id)} 或 {status:false, errcode, errmsg}
     * 以 ACTION_GETORDEROD 广播交给 getOrderId 的回调
     */
    public void getDateOrder() {
        // A TreeMap keeps the keys in ascending order, so the signature string and the XML
        // elements share that order.
        SortedMap<String, String> order = new TreeMap<>();
        order.put("appid", payInfo.getAppid());
        order.put("mch_id", payInfo.getMch_id());
        order.put("nonce_str", payInfo.getNonce_str());
        order.put("body", payInfo.getBody());
        order.put("out_trade_no", payInfo.getOut_trade_no());
        order.put("total_fee", String.valueOf(payInfo.getTotal_fee()));
        order.put("spbill_create_ip", payInfo.getSpbill_create_ip());
        order.put("trade_type", payInfo.getTrade_type());
        // sign(order) runs before "sign" is put, so the signature never covers itself.
        order.put("sign", sign(order));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : order.entrySet()) {
            // Values are escaped so that & or < in body cannot break the XML; the signature was
            // computed over the raw values.
            xml.append('<').append(entry.getKey()).append('>').append(TextUtils.htmlEncode(entry.getValue()))
                    .append("</").append(entry.getKey()).append('>');
        }
        xml.append("</xml>");
        Request request = new Request.Builder().url(UnifiedOrder)
                .post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml.toString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures report errcode "NETWORK" and the exception text as errmsg.
                sendOrder("NETWORK", e.toString(), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // decodeXml does not throw; an unparsable body comes back as return_code FAIL with
                // the parser's error as return_msg.
                Map<String, String> result = decodeXml(response.body().string());
                // Both codes SUCCESS gives the prepay id; a SUCCESS return_code alone is a
                // business error (err_code, err_code_des); anything else is a communication error,
                // e.g. FAIL plus return_msg.
                if ("SUCCESS".equals(result.get("return_code")) && "SUCCESS".equals(result.get("result_code"))) {
                    sendOrder(null, null, result.get("prepay_id"));
                } else if ("SUCCESS".equals(result.get("return_code"))) {
                    sendOrder(result.get("err_code"), result.get("err_code_des"), null);
                } else {
                    sendOrder(result.get("return_code"), result.get("return_msg"), null);
                }
            }
        });
    }

    private void sendOrder(String errcode, String errmsg, String prepayId) {
        // A LinkedHashMap keeps status as the first key in the broadcast data.
        HashMap<String, Object> data = new LinkedHashMap<>();
        // status is true only with a prepay id; a SUCCESS answer lacking prepay_id gives status
        // false with null errcode and errmsg.
        data.put("status", prepayId != null);
        if (prepayId != null) {
            data.put("orderId", prepayId);
        } else {
            data.put("errcode", errcode);
            data.put("errmsg", errmsg);
        }
        BroadCastTool.sendBoradcast(data, context, ModuleConstant.ACTION_GETORDEROD);
    }

    //微信支付的时间戳：秒
    public long genTimeStamp() {
        // Integer division drops milliseconds, e.g. 12999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 调起支付：补上随机串，按商户密钥签名，交给微信；答微信 SDK 是否发出
     */
    public boolean genPayReq(PayReq req) {
        // A nonce supplied by the caller is kept; a new one is made only when it is null or empty.
        if (TextUtils.isEmpty(req.nonceStr)) {
            req.nonceStr = genNonceStr();
        }
        // The same six fields, under the lowercase names used for signing, are what the WeChat SDK
        // sends; sign itself is not among them.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        // Only says whether the SDK sent the request; the payment result comes back later through
        // WXPayEntryActivity.
        boolean sent = wxApi.sendReq(req);
        MDModlueUtil.log("微信支付 sendReq: " + sent);
        return sent;
    }

    private String genNonceStr() {
        // A random UUID without its dashes, 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    //微信支付签名：非空参数按名字排序拼成 k=v&...&key=商户密钥，MD5 后转大写
    private String sign(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null and empty values are skipped, e.g. {appid=a, body=, mch_id=m} gives
            // "appid=a&mch_id=m&key=" followed by the merchant key.
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        sb.append("key=").append(mchKey);
        // UTF-8 bytes make Chinese text in body hash the same way on every device; the digest is
        // then upper-cased.
        return MD5.getMessageDigest(sb.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    private Map<String, String> decodeXml(String content) {
        Map<String, String> xml = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            // Reads the document flat: each start tag except the root xml maps to its text, and a
            // repeated tag keeps its last value.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
                    xml.put(parser.getName(), parser.nextText());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Entries parsed before the error stay; return_code FAIL makes getDateOrder report a
            // communication error.
            xml.put("return_code", "FAIL");
            xml.put("return_msg", e.toString());
        }
        return xml;
    }
}

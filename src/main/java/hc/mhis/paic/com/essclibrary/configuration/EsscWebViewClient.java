/*
 * A WebView client that logs each finished page, cancels loading on any SSL certificate error and
 * decides where each requested URL goes. URLs starting "e-sscard" are only logged, "tel:" links go
 * to TellPhoneUtil, and those starting "http" load in the WebView itself. Every other scheme is
 * sent as JSON with actionType "112" through the ESSCCallBack, if one was given.
 */
package hc.mhis.paic.com.essclibrary.configuration;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.utils.TellPhoneUtil;

import java.util.HashMap;
import java.util.Map;

public class EsscWebViewClient extends WebViewClient {
    private Context mContext;
    /**
     * May be null; the fallback branch checks it before reporting a custom scheme.
     */
    private ESSCCallBack mESSCCallBack;

    public EsscWebViewClient(Context context, ESSCCallBack essCallBack) {
        mContext = context;
        mESSCCallBack=essCallBack;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtils.e("url",url);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * SSL 证书错误时取消加载
     * @param webView
     * @param sslErrorHandler
     * @param sslError
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling rather than proceeding means a page with any certificate error is never
        // shown.
        sslErrorHandler.cancel();
    }

    /**
     * 拦截url
     * @param view
     * @param url
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.e("shouldOverrideUrlLoading","url:"+url);
        if ((url.startsWith("e-sscard"))) {
            LogUtils.e("scheme",url);
            return true;
        } else if (url.startsWith("tel:")) {
            LogUtils.e("phone",url);
            TellPhoneUtil.toTell(mContext,url,"1");
            return true;
        }else if(url.startsWith("http")){
            return false;
        }else if(url.startsWith("https")) {
            return false;
        }else{
            try{
                if(mESSCCallBack!=null&&!TextUtils.isEmpty(url)){
                    Map<String,Object> map = new HashMap<>();
                    map.put("actionType","112");
                    map.put("customScheme",url);
                    String callStr = JSONObject.toJSONString(map,SerializerFeature.WriteMapNullValue);
                    mESSCCallBack.onResult(callStr);
                    return true;
                }
            }catch (Exception e){
                LogUtils.e("jsonerror"+e.toString());
            }
            // Still true when there is no callback or serialization fails, so the WebView never
            // tries to load an unknown scheme.
            return true;
        }
    }

}

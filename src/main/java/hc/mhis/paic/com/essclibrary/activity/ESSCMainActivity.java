/*
 * Hosts an H5 page in a WebView and links it to native features. The page calls the
 * @JavascriptInterface methods through the name "Native", and native results go back by loading
 * javascript: URLs that call functions on the page's Hybrid object. The static callback set in
 * start receives page data and the close event, so start is the entry point that wires the host
 * in. Scanning and face checks are started through EsscSDK; scan results return through
 * onActivityResult and face results through onResult. The back button and back key first ask the
 * page whether it handles closing, then fall back to WebView history and finally to closing the
 * SDK.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;
import com.pingan.ai.request.biap.net.LogUtils;
import com.pingan.ai.request.biap.net.OkHttpUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.R;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.utils.StateViewUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @ClassName: ESSCMainActivity
 * @description: WebView页面
 */
public class ESSCMainActivity extends ESSCBaseActivity implements PingAnFaceLitener, PayCallBack {


    private WebView webView;
    private RelativeLayout title;

    private View refreshLayout;
    private View refreshBtn;
    private TextView mtvScan;
    private TextView mtvTitle;

    private String url;
    private ProgressBar progressBar;
    private ImageView mIvBack;

    private String mTitleColor;
    private String mTextColor;

    /**
     * Static, so one value is shared by every instance and outlives the activity; each call to
     * start replaces it, and all page callbacks and the close event go to whichever callback was
     * set last.
     */
    private static ESSCCallBack esscCallBackL;

    /**
     * Set when a load fails and cleared when the error refresh button is pressed; while true,
     * progress updates keep the WebView hidden and the refresh layout shown.
     */
    private boolean ifError = false;

    /**
     * 启动
     *
     * @param context
     * @param url
     * @param esscCallBack
     */
    public static void start(Context context, String url, ESSCCallBack esscCallBack) {
        esscCallBackL = esscCallBack;
        Intent intent = new Intent(context, ESSCMainActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.essc_activity_main;
    }

    @Override
    protected void baseInit(Bundle savedInstanceState) {
        //将必须的Activity加入到ESSC SDK作用域中
        EsscSDK.addDestoryActivity(this, "ess");
        // The start URL: loaded once in onStart, reloaded by both refresh handlers, and its host
        // decides which links stay inside this WebView.
        url = getIntent().getStringExtra("url");

        mTitleColor = EsscSDK.getInstance().getTitleColor();
        mTextColor = EsscSDK.getInstance().getTextColor();

        initView();
    }


    /**
     * Guards the single initial load in onStart, so coming back from the scanner or another
     * activity does not reload the page.
     */
    private boolean isFirst = true;
    /**
     * Created with the field initialisers on the main thread, so Runnables posted from the
     * JavaScript bridge, which WebView calls off the UI thread, run where views may be touched.
     */
    Handler handler = new Handler();

    private void initView() {
        webView = (WebView) findViewById(R.id.essc_web_content);
        title = (RelativeLayout) findViewById(R.id.rl_toolbar);
        mtvScan = (TextView) findViewById(R.id.tv_scan);
        mtvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        if (!TextUtils.isEmpty(mTitleColor)) {
            setTitleColor(mTitleColor);
        }
        if (!TextUtils.isEmpty(mTextColor)) {
            setTextColor(mTextColor);
        }
        // Remote WebView inspection is turned on only for debuggable builds on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webSetting(webView);
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.Native,
        // e.g. Native.setNativeTitle(...).
        webView.addJavascriptInterface(this, "Native");

        webView.setWebViewClient(new WebViewClient() {
            // Returning true only cancels the load; nothing here opens the foreign link elsewhere,
            // so the current page stays shown.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //门户的链接返回false，由当前WebView自行加载；别的站点不在有 Native 接口的 WebView 中打开
                return !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(ESSCMainActivity.this.url).getHost());
            }

            // Copies the document title into the toolbar once a page finishes; an empty title
            // keeps the previous text, which setNativeTitle may have set.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.e(url);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    mtvTitle.setText(title);
                }
            }

            // Hides the WebView behind the refresh layout and replaces the refresh button's
            // listener with one that also shows the progress bar and clears ifError before
            // reloading; url here is the activity's field, since this callback has no url
            // parameter.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ifError = true;
                webView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                refreshBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressBar.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                        ifError = false;
                    }
                });
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                String url = error.getUrl();
                Request request = new Request.Builder().url(url).build();
                OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        handler.proceed();
                    }
                });
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            // Progress runs 0 to 100; above 90 the bar is hidden and, unless an error is pending,
            // the WebView is shown, e.g. 95 with ifError false reveals the page, while 95 after an
            // error keeps the refresh layout.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (!ifError) {
                    refreshLayout.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress > 90) {
                    progressBar.setVisibility(View.GONE);
                    if (!ifError) {
                        webView.setVisibility(View.VISIBLE);
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        // Looked up after the clients are installed; this works because the callbacks that use
        // these views only fire once loading starts in onStart.
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshBtn = refreshLayout.findViewById(R.id.btn_view_bottom);
        // Initial retry action; onReceivedError later swaps in a listener that also resets the
        // error state.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress);

        // The toolbar back icon follows the same path as the hardware back key.
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canGoBack();
            }
        });

        mtvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EsscSDK.getInstance().startScanCode(ESSCMainActivity.this);
            }
        });

        // Registers this activity as the SDK's PayCallBack, whose onpulldesk loads a URL in this
        // WebView.
        EsscSDK.getInstance().setmPayCallBack(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Timers are resumed because pauseTimers in onPause affects every WebView in the
            // process; the view is then detached from its parent and JavaScript switched off
            // before destroy.
            webView.resumeTimers();
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        // Drops title, scan and back-icon updates still queued by the bridge, which would
        // otherwise touch views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 设置WebView
     *
     * @param webView
     */
    private void webSetting(WebView webView) {
        // Enables JavaScript and DOM storage, disables the cache so every load goes to the
        // network, and honours the page's viewport tag.
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置WebView 不使用缓存
        mWebSettings.setJavaScriptEnabled(true);

        WebSettings webViewSettings = webView.getSettings();

        // Fixes text at 100% so the system font-size setting does not rescale the H5 layout.
        webViewSettings.setTextZoom(100);

        // Software rendering for the whole WebView on API 11 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by ESSCScanCodeActivity.toScanActivity.
        if (requestCode == 1) {
            if (data != null) {
                String scanresult = data.getStringExtra("scanresult");
                LogUtils.e("scan", scanresult);
                // scanresult arrives already quoted as a JavaScript string literal, so a scan of
                // abc builds Hybrid.nativTojsScanWithJson("abc"); a failed scan sends an empty
                // string, giving a call with no argument.
                webView.loadUrl("javascript:Hybrid.nativTojsScanWithJson(" + scanresult + ")"); //将扫码结果传给js
            }
        }
    }

    /**
     * @param param JSON参数
     * @Describe : 调用平安人脸
     */
    @JavascriptInterface
    public void callPingAnFaceSDK(String param) {
        // Runs on the bridge thread. The same JSON is parsed twice: as a bean for the typed fields
        // and as a raw map to read the X-TOKEN key.
        if (TextUtils.isEmpty(param)) {
            Toast.makeText(ESSCMainActivity.this, "参数错误", Toast.LENGTH_LONG).show();
        } else {
            Map<String, String> tempData = JSONObject.parseObject(param, Map.class);
            CheckPhotoBean bean = JSONObject.parseObject(param, CheckPhotoBean.class);
            // Required fields depend on faceType: 2 needs channelNo and signNo, 3 needs none, and
            // any other value needs channelNo, aac002 and aac003; a missing field shows a toast
            // and returns without starting the face check.
            if (bean.getFaceType() == 2) {
                if (!TextUtils.isEmpty(bean.getChannelNo()) && !TextUtils.isEmpty(bean.getSignNo())) {
                } else {
                    Toast.makeText(ESSCMainActivity.this, "渠道号，签发号不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (bean.getFaceType() == 3) {
                LogUtils.e("face", "实人认证");
            } else {
                if (!TextUtils.isEmpty(bean.getChannelNo()) && !TextUtils.isEmpty(bean.getAac002()) && !TextUtils.isEmpty(bean.getAac003())) {
                } else {
                    Toast.makeText(ESSCMainActivity.this, "渠道号，姓名，社会保障号码不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            bean.setToken(tempData.get("X-TOKEN"));
            // Passes this activity as the listener, so the outcome arrives in onResult.
            EsscSDK.getInstance().startPaFace(this, bean, this);
        }
    }

    /**
     * H5页面JS调用Native页面API接口  callScanCodeSDK
     */
    @JavascriptInterface
    public void callScanCodeSDK() {
        EsscSDK.getInstance().startScanCode(ESSCMainActivity.this);
    }

    /**
     * Lets the page close the SDK; the host callback first receives the close event.
     */
    @JavascriptInterface
    public void h5closeSDK() {
        closeSDKBack();
    }

    /**
     * @param param
     * @Describe : 接口回调
     */
    @JavascriptInterface
    public void jsCallToNativeWithDict(String param) {
        // Forwards the page's string unchanged to the host; dropped when no callback was set.
        if (esscCallBackL != null) {
            esscCallBackL.onResult(param);
        }
    }

    @JavascriptInterface
    public void setNativeTitle(final String title) {
        // Posted to the main-thread handler because bridge methods are not called on the UI
        // thread; an empty title is ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    mtvTitle.setText(title);
                }
            }
        });
    }

    @JavascriptInterface
    public void setNativeScan(final boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    mtvScan.setVisibility(View.VISIBLE);
                } else {
                    mtvScan.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * true swaps the back arrow for a close icon; the click still goes through canGoBack.
     */
    @JavascriptInterface
    public void setBackIconWithCloseImage(final boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    mIvBack.setImageResource(R.mipmap.essc_iv_close);
                } else {
                    mIvBack.setImageResource(R.mipmap.essc_iv_back);
                }
            }
        });
    }

    /**
     * Forwarded to onSceneResult rather than onResult, so the host receives scene data apart from
     * ordinary results.
     */
    @JavascriptInterface
    public void callSceneTypeToNativeJsonStr(String param) {
        LogUtils.e(param);
        //H5页面创建场景后回传的场景信息
        if (esscCallBackL != null) {
            esscCallBackL.onSceneResult(param);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to canGoBack and super is not called for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) { //按下回退键时交给H5处理
            canGoBack();
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reached only after the page declines to handle back: steps back in WebView history if
     * possible, otherwise destroys the WebView and closes the SDK.
     */
    private void canBack() {
        if (webView.canGoBack()) { //返回上个页面
            webView.goBack();
        } else  //退出H5界面，用native 的方法
        {
            webView.destroy();
            closeSDKBack();
        }
    }

    private void canGoBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The callback gets the JSON-encoded script result, so only a boolean true (encoded as
            // "true") stops native handling; false or undefined ("null") fall through to canBack.
            webView.evaluateJavascript("Hybrid.nativTojsbackWithClose()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!value.equals("true")) {
                        canBack();
                    }
                }
            });
        } else {
            // Below API 19 no script result can be read, so back closes the SDK directly.
            closeSDKBack();
        }
    }

    @Override
    public void onResult(CheckPhotoReultBean result) {
        // The face result is serialised with fastjson and passed to the page as an object literal.
        webView.loadUrl("javascript:Hybrid.nativTojsParamWithJson(" + JSONObject.toJSONString(result) + ")"); //将人脸结果传给js
    }


    /**
     * 设置 toolbar控件文字与按钮颜色
     *
     * @param color 设置顶部导航toolbar的背景色
     */
    public void setTitleColor(String color) {
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse; the same
        // colour also tints the status bar through StateViewUtil.
        title.setBackgroundColor(Color.parseColor(color));
        StateViewUtil.setSVColor(this, Color.parseColor(color));
    }

    /**
     * 设置导航栏按钮与文字的颜色
     *
     * @param color
     */
    public void setTextColor(String color) {
        mtvScan.setTextColor(Color.parseColor(color));
        mtvTitle.setTextColor(Color.parseColor(color));
    }

    /***
     *
     * onpulldesk响应事件的H5页面url
     *
     */
    @Override
    public void onpulldesk(String url) {
        // Loads only when EsscSDK reports the main thread; otherwise the URL is dropped.
        if (EsscSDK.getInstance().isMainThread()) {
            if (webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Shared exit path for the page's close call and the back fallbacks; the fixed actionType JSON
     * reaches the host before closeSDK runs.
     */
    private void closeSDKBack() {
        if (esscCallBackL != null) {
            esscCallBackL.onResult("{\"actionType\":\"111\"}");
        }
        // 关闭SDK
        EsscSDK.getInstance().closeSDK();
    }

}

/*
 * Provides a WebView for a hybrid page engine that hosts either a whole window page or a frame
 * inside one. Each constructor sets up settings, a module manager and the long-click rule, and URL
 * loads are deferred with post and sent with the custom headers. A name-to-callback map records
 * which JS events the page listens for. Window or frame geometry and parameters are pushed to JS
 * through MDJsBridge. Touch gestures and scroll positions become swipe and scroll events,
 * dispatched through the activity's fragment manager to the top window. setMdBrowser and setWindow
 * must be called before setWebivewInfo or loadUrl, because both read that state.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelronor.MDJsBridge;
import com.pelronor.MDModuleManager;
import com.pelronor.MDWebChromeClient;
import com.pelronor.MDWebViewClient;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDViewUtil;
import com.pelronor.hybird.md.engine.util.MDWebPathUtil;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDWebview extends WebView {

  /**
   * Built once at class load from the OS release and the device model, and ends with an MDLIFE/2.0
   * token.
   */
  private static final String USER_AGENT  = "Mozilla/5.0 (Linux; U; Android " + android.os.Build.VERSION.RELEASE + "; en-us; " + Build.MODEL
                                            + " Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/8.0 Mobile/13G35 Safari/601.1.46 MDLIFE/2.0";

  public View.OnScrollChangeListener    scrollChangeListener;
  public Map<String, String>            headers   = null;
  /**
   * Keyed by event name, so registering the same name again replaces the earlier callback.
   */
  private HashMap<String, CallbackInfo> events;
  private String                        pageParams;
  private String                        name;
  private MDModuleManager               moduleManager;
  private boolean                       window;

  private MDBrowser                     mdBrowser;
  private MDWebViewClient               webViewClient;
  private MDWindow                      mdWindow;
  private MDActivity                    activity;
  private boolean                       fromCache;
  private int                           frameWidth;
  private int                           frameHeight;
  private boolean                       destroyed;
  private MDProgress                    mdProgress;
  /**
   * While true, the long-click listener reports long presses as consumed, so the WebView's own
   * long-press handling does not run.
   */
  private boolean                       blockLongClick          = true;
  private boolean                       moved                   = false;
  private float                         touchDownX;
  private float                         touchDownY;
  long                                  touchDownTime;
  float                                 lastScrollFraction;

  /**
   * This is the inflation path, so activity and mdWindow stay unset here.
   */
  public MDWebview(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public MDWebview(MDActivity activity) {
    super(activity);
    this.activity = activity;
    initView();
  }

  public MDWebview(MDActivity activity, MDWindow window) {
    super(activity);
    this.activity = activity;
    this.mdWindow = window;
    initView();
  }

  public void setMDWindow(MDWindow mdWindow) {
    this.mdWindow = mdWindow;
  }

  public MDBrowser getMdBrowser() {
    return this.mdBrowser;
  }

  public void setMdBrowser(MDBrowser mdBrowser) {
    this.mdBrowser = mdBrowser;
    disableBounce();
  }

  public MDModuleManager getMdModleManager() {
    return moduleManager;
  }

  /**
   * The constructors assign activity before calling this, because MDModuleManager receives it
   * here. Settings are configured before the manager binds.
   */
  private void initView() {
    setBackgroundColor(Color.TRANSPARENT);
    events = new HashMap<>();
    WebSettings settings = getSettings();
    configureSettings(settings);
    moduleManager = new MDModuleManager(activity, this);
    moduleManager.bindWebview(this);
    removeJsInterfaces();
    enableDebugging();
  }

  @SuppressLint("NewApi")
  private void enableDebugging() {
    // Turns on debugging only for app-loader builds on API 19 and above; the switch is static and
    // applies to every WebView in the process.
    if (MDConstants.ISAPPLOADER) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        MDWebview.setWebContentsDebuggingEnabled(true);
      }
    }
  }

  /**
   * Attaching a browser always resets it to no bounce, so bounce settings must be applied after
   * setMdBrowser. Both this and setBounces need mdBrowser set.
   */
  private void disableBounce() {
    mdBrowser.setMode(Mode.NONE);
  }

  public void setBounces(boolean bounces) {
    if (bounces) {
      mdBrowser.setMode(Mode.BOTH);
    } else {
      mdBrowser.setMode(Mode.NONE);
    }
  }

  @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
  private void configureSettings(WebSettings settings) {
    settings.setDefaultTextEncodingName("utf-8");
    settings.setJavaScriptEnabled(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setAppCacheEnabled(false);
    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    settings.setGeolocationEnabled(true);
    // The geolocation database lives under the application context's directory, while the other
    // databases use the view context's directory. getDir creates the directory if it is missing.
    settings.setGeolocationDatabasePath(getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    settings.setUserAgentString(USER_AGENT);
    settings.setTextZoom(100);
    settings.setAllowUniversalAccessFromFileURLs(false);
    settings.setAppCachePath(this.getContext().getDir("cache", Context.MODE_PRIVATE).getPath());
    settings.setDatabasePath(this.getContext().getDir("database", Context.MODE_PRIVATE).getPath());

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and above, an HTTPS page may not load plain HTTP resources.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    setOnLongClickListener(new OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return blockLongClick;
      }
    });

    this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    this.setHorizontalScrollBarEnabled(false);

    setWebChromeClient(new MDWebChromeClient());
    // The client is also kept in a field so setProgress can forward to it.
    setWebViewClient(webViewClient = new MDWebViewClient());
  }

  /**
   * The window flag decides whether windowBounces or bounces applies, so setWindow should come
   * first. The parent background is set only when attached, choosing the explicit bgColor, then
   * the app setting's windowBackground, then white. allowEdit is stored inverted as
   * blockLongClick.
   */
  public void setWebivewInfo(WindowParam windowParam) {
    setMdProgress(windowParam.progress);
    if (window) {
      setBounces(windowParam.windowBounces);
    } else {
      setBounces(windowParam.bounces);
    }
    setHeader(windowParam.header);
    setHorizontalScrollBarEnabled(windowParam.hScrollBarEnabled);
    setVerticalScrollBarEnabled(windowParam.vScrollBarEnabled);
    setSupportZoom(windowParam.scaleEnabled);
    blockLongClick = !windowParam.allowEdit;

    if (getParent() != null) {
    	AppSetting appSetting = MDConfigLoad.loadConfigInfo(activity.getApplicationContext()).appSetting;
      if (!MDTextUtil.isEmpty(windowParam.bgColor)) {
        MDViewUtil.setViewBackground((View) getParent(), windowParam.bgColor);
      } else if (appSetting != null && !MDTextUtil.isEmpty(appSetting.windowBackground)){
				MDViewUtil.setViewBackground((View)getParent(), appSetting.windowBackground);
			} else {
        ((View)this.getParent()).setBackgroundColor(Color.WHITE);
      }
    }
  }

  @SuppressWarnings("deprecation")
  private void setSupportZoom(boolean scaleEnable) {
    WebSettings settings = MDWebview.this.getSettings();
    if (scaleEnable) {
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
    } else {
      settings.setSupportZoom(false);
      settings.setBuiltInZoomControls(false);
    }
  }

  /**
   * Only keys present in the object are applied, in this order. A wrong-typed value throws and is
   * printed, and every key after it is skipped. slidBackEnabled needs mdWindow to be set.
   */
  public void setWebviewAttr(JSONObject attrs) {
    if (attrs == null) {
      return;
    }
    try {
      if (attrs.has("bounces")) {
        setBounces(attrs.getBoolean("bounces"));
      }
      if (attrs.has("bgColor")) {
        MDViewUtil.setViewBackground((View) this.getParent(), attrs.getString("bgColor"));
      }
      if (attrs.has("vScrollBarEnabled")) {
        setVerticalScrollBarEnabled(attrs.getBoolean("vScrollBarEnabled"));
      }
      if (attrs.has("hScrollBarEnabled")) {
        setHorizontalScrollBarEnabled(attrs.getBoolean("hScrollBarEnabled"));
      }
      if (attrs.has("scaleEnabled")) {
        setSupportZoom(attrs.getBoolean("scaleEnabled"));
      }
      if (attrs.has("allowEdit")) {
        blockLongClick = !attrs.getBoolean("allowEdit");
      }
      if (attrs.has("slidBackEnabled")) {
        mdWindow.setSwipeBackEnable(attrs.getBoolean("slidBackEnabled"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    // When the view is not hardware accelerated, a software layer is set before the base class
    // attaches.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      if (!isHardwareAccelerated()) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
    }
    super.onAttachedToWindow();
  }

  @Override
  public boolean isHardwareAccelerated() {
    return super.isHardwareAccelerated();
  }
  
  /**
   * Ignored once the view is destroyed. A widget-path URL is not reloaded into a page that came
   * from cache. A window always defers the load with headers, while a frame goes through openUrl,
   * which may hand the URL to another app instead.
   */
  @Override
  public void loadUrl(String url) {
    if (!destroyed) {
      if (isFromCache() && url.startsWith(MDWebPathUtil.URL_PATH_WIDGET)) {
        //加载模板页面时不能再次重新加载
      } else {
        if (window) {
          // A zero delay still posts, so the load runs on a later turn of the message loop, after
          // this call returns.
          postDelayed(new Runnable() {
            public void run() {
              loadUrlWithHeaders(url);
            }
          }, 0);
        } else {
          openUrl(url);
        }
      }
    }
  }

  /**
   * Loads directly, with no destroyed check, no cache rule and no headers.
   */
  public void loadUrlSuper(String url) {
    super.loadUrl(url);
  }

  public void openUrl(final String url) {
    // The payment-scheme URL is handed to an external activity only if one resolves. Otherwise
    // nothing happens and the page is not loaded.
    if (url.contains("alipays://platformapi")) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
        activity.startActivity(intent);
      }
    } else {
      postDelayed(new Runnable() {
        public void run() {
          loadUrlWithHeaders(url);
        }
      }, 0);
    }
  }

  private void loadUrlWithHeaders(String url) {
    // Checked again because destroy can run between posting the load and running it.
    if (MDWebview.this.destroyed) {
      return;
    }
    super.loadUrl(url, headers);
  }

  @Override
  public void destroy() {
    // Set before the base destroy so that loads already posted return without loading.
    this.destroyed = true;
    this.removeAllViews();
    super.destroy();
  }

  public MDWindow getMdWindow() {
    return mdWindow;
  }

  public HashMap<String, CallbackInfo> getEvents() {
    return events;
  }

  /**
   * Creates the map if needed and stores only the callback id; data and error are left for later.
   */
  public void registerEvent(String name, String callbackId) {
    if (events == null) {
      events = new HashMap<>();
    }
    CallbackInfo callbackInfo = new CallbackInfo();
    callbackInfo.callbackId = callbackId;
    events.put(name, callbackInfo);
  }

  public void removeEvent(String name) {
    if (events != null) {
      events.remove(name);
    }
  }

  /**
   * Returns the registered names as a JSON array string, such as ["swipeleft","scrolltotop"], in
   * HashMap order; with none it returns "[]".
   */
  public String getEventListeners() {
    JSONArray array = new JSONArray();
    if (events != null) {
      Iterator<String> iterator = events.keySet().iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        array.put(key);
      }
    }
    return array.toString();
  }

  /**
   * Both notify methods send the same three-element array of callbackId, data and error. Which of
   * data and error holds a value depends on how the caller filled the info.
   */
  public void notifySuccess(CallbackInfo info) {
    MDJsBridge.callback(this, new String[]{info.callbackId, info.data, info.error});
  }

  public void notifyError(CallbackInfo info) {
    MDJsBridge.callback(this, new String[]{info.callbackId, info.data, info.error});
  }

  public String getPageParams() {
    return pageParams;
  }

  public void setPageParams(String pageParams) {
    this.pageParams = pageParams;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setHeader(Map<String, String> header) {
    this.headers = header;
  }

  public boolean isFromCache() {
    return fromCache;
  }

  public void setFromCache(boolean fromCache) {
    this.fromCache = fromCache;
  }

  public boolean isWindow() {
    return window;
  }

  public void setWindow(boolean window) {
    this.window = window;
  }

  /**
   * A window reports its own name and frame size. A frame reports its own name and size, plus the
   * host window's name and the size of the main browser, so mdWindow must be set. All sizes pass
   * through getRelativeWH, and the frame dimensions should be set before this call.
   */
  public void sendWindowInfo() {
    if (window) {
      MDJsBridge.setProperty(this, "winName", name);
      MDJsBridge.setProperty(this, "winWidth", toRelativeSize(frameWidth));
      MDJsBridge.setProperty(this, "winHeight", toRelativeSize(frameHeight));
    } else {
      MDJsBridge.setProperty(this, "frameName", name);
      MDJsBridge.setProperty(this, "winName", mdWindow.getMainWebview().getName());
      MDJsBridge.setProperty(this, "winWidth", toRelativeSize(mdWindow.getMainMDBrowser().getWidth()));
      MDJsBridge.setProperty(this, "winHeight", toRelativeSize(mdWindow.getMainMDBrowser().getHeight()));
      MDJsBridge.setProperty(this, "frameWidth", toRelativeSize(frameWidth));
      MDJsBridge.setProperty(this, "frameHeight", toRelativeSize(frameHeight));
    }
    MDJsBridge.setProperty(this, "pageParam", pageParams);
    MDJsBridge.setProperty(this, "appParam", activity.getSchemeData());
  }

  private String toRelativeSize(int size) {
    return String.valueOf(MDNativeUtils.getRelativeWH(size, activity.getApplicationContext()));
  }

  public int getFrameWidth() {
    return frameWidth;
  }

  public void setFrameWidth(int frameWidth) {
    this.frameWidth = frameWidth;
  }

  public int getFrameHeight() {
    return frameHeight;
  }

  public void setFrameHeight(int frameHeight) {
    this.frameHeight = frameHeight;
  }

  public MDProgress getMdProgress() {
    return mdProgress;
  }

  public void setMdProgress(MDProgress mdProgress) {
    this.mdProgress = mdProgress;
  }

  /**
   * On API 11 and above, removes these three named JavaScript interfaces from the view.
   */
  private void removeJsInterfaces() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      removeJavascriptInterface("searchBoxJavaBridge_");
      removeJavascriptInterface("accessibility");
      removeJavascriptInterface("accessibilityTraversal");
    }
  }

  public void setProgress(int progress) {
    webViewClient.setProgress(progress);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The base class handles the event first, so scrolling and links keep working. A clickable
    // view reports the event as consumed so it keeps receiving the gesture.
    boolean consumed = super.onTouchEvent(event);
    if (isClickable()) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          touchDownX = event.getX();
          touchDownY = event.getY();
          moved = false;
          touchDownTime = event.getEventTime();
          break;
        case MotionEvent.ACTION_MOVE:
          // Once the pointer has gone more than 10 px from the down point on either axis, moved
          // stays true until the next down.
          moved = isMoved(event);
          break;
        // A swipe needs more than 100 px of travel in under 2000 ms, and each axis is checked on
        // its own, so one gesture can fire two events. For example, down at (50,300) and up at
        // (220,180) after 800 ms gives deltaX 170 and deltaY 120, which fires both swiperight and
        // swipeup.
        case MotionEvent.ACTION_UP:
          float x = event.getX();
          float y = event.getY();
          long upTime = event.getEventTime();
          float deltaX = Math.abs(touchDownX - x);
          float deltaY = Math.abs(touchDownY - y);
          long deltaT = upTime - touchDownTime;
          // 事件与windowName绑定
          String windowName = MDWebview.this.activity.getMdFragmentManager().getTopWindowName();
          if(touchDownX < x && deltaX > 100.0F && deltaT < 2000L) MDWebview.this.activity.getMdFragmentManager().dispatchEvent("swiperight", windowName);
          if(touchDownX > x && deltaX > 100.0F && deltaT < 2000L) MDWebview.this.activity.getMdFragmentManager().dispatchEvent("swipeleft", windowName);
          if(touchDownY < y && deltaY > 100.0F && deltaT < 2000L) MDWebview.this.activity.getMdFragmentManager().dispatchEvent("swipedown", windowName);
          if(touchDownY > y && deltaY > 100.0F && deltaT < 2000L) MDWebview.this.activity.getMdFragmentManager().dispatchEvent("swipeup", windowName);
          break;
      }
    }
    return consumed || isClickable();
  }

  private boolean isMoved(MotionEvent event) {
    return moved || (Math.abs(event.getX() - touchDownX) > 10) || (Math.abs(event.getY() - touchDownY) > 10);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // Content height is scaled to view pixels, while height plus scrollY is the bottom edge of the
    // visible area.
    float _pagecontentheight = this.getContentHeight() * this.getScale();     //webView content的高度
    float _viewframeheight = (float)(this.getHeight()+this.getScrollY());                     //当前webView可视区域底部的位置

    String windowName = this.activity.getMdFragmentManager().getTopWindowName();
    // A bottom threshold of 0 is treated as unset and replaced by 1 for the whole process. An
    // event fires on every scroll change that ends within the threshold. With content 2000, height
    // 800 and scrollY 1199.5, the difference is 0.5, which is under 1, so scrolltobottom fires. A
    // negative threshold fires nothing.
    if(MDConstants.THRESHOLDBOTTOM == 0){
      MDConstants.THRESHOLDBOTTOM = 1;
      if(Math.abs(_pagecontentheight - _viewframeheight) < MDConstants.THRESHOLDBOTTOM) this.activity.getMdFragmentManager().dispatchEvent("scrolltobottom", windowName);
    }else if(MDConstants.THRESHOLDBOTTOM >= 1){
      if(Math.abs(_pagecontentheight - _viewframeheight) < MDConstants.THRESHOLDBOTTOM) this.activity.getMdFragmentManager().dispatchEvent("scrolltobottom", windowName);
    }

    // A negative top threshold turns scrolltotop off. Otherwise it fires on each scroll change
    // while scrollY is at or above the top by no more than the threshold.
    if(MDConstants.THRESHOLDTOP >= 0){
      if(this.getScrollY() <= MDConstants.THRESHOLDTOP) this.activity.getMdFragmentManager().dispatchEvent("scrolltotop", windowName);
    }
  }

}

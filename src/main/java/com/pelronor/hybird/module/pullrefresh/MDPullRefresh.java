/*
 * Lets web-page calls control pull-to-refresh on the hosting MDBrowser; each public method takes a
 * param string and a callback name. setHeader and setFooter store the callback name, install a
 * view, pick the browser mode from which views exist, and install a PtrHandler2. That handler
 * turns pull events into onRefreshState or onLoadMoreState, which send {"state":"begin"} or
 * {"state":"end"} back through excuteCallback. The isHideHeader and isHideFooter flags, shared by
 * all methods, block begin events and programmatic loading or completion while a view is hidden.
 */
package com.pelronor.hybird.module.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrDefaultHandler;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrDefaultHandler2;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrHandler2;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrLocalDisplay;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrUIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MDPullRefresh extends MDModule {
    /**
     * State values sent under the key state in the callback JSON.
     */
    private static final String BEGIN = "begin";
    private static final String END = "end";
    /**
     * Callback names saved by setHeader and setFooter; an empty or null name turns off that side's
     * state callbacks.
     */
    private String headerCallback;
    private String footerCallback;
    /**
     * Set to true once hideHeader or hideFooter swaps in a blank view. Set back to false by
     * setHeader, setFooter, or hideHeader with hide false.
     */
    private boolean isHideHeader;
    private boolean isHideFooter;

    public MDPullRefresh(Context context, MDWebview webView) {
        super(context, webView);
    }

    /**
     * 刷新头控件，没有正在加载或者正在处理加载的状态。
     */
    public void setHeader(String param, String callback) {
        headerCallback = callback;
        isHideHeader = false;
        View view = getHeaderView(param);
        final MDBrowser mdBrowser = getMdBrowser();
        // The mode follows which views exist: an existing footer gives BOTH, otherwise REFRESH. A
        // later setFooter upgrades REFRESH to BOTH.
        if (mdBrowser.isHasFooterView()) {
            mdBrowser.setMode(Mode.BOTH);
        } else {
            mdBrowser.setMode(Mode.REFRESH);
        }
        mdBrowser.setHeaderView(view);
        mdBrowser.setHasHeaderView(true);
        // Only views implementing PtrUIHandler receive pull progress; a plain View is still shown
        // but not driven.
        if (view instanceof PtrUIHandler) {
            mdBrowser.addPtrUIHandler((PtrUIHandler) view);
        }
        // Replaces the handler on every call. The handler reads the flags and callback fields when
        // each event happens, so later hide calls still take effect.
        setPtrHandler();

    }

    private void setPtrHandler() {
        final MDBrowser mdBrowser = getMdBrowser();
        mdBrowser.setPtrHandler(new PtrHandler2() {

            @Override
            public boolean checkCanDoRefresh(MDBrowser frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(MDBrowser frame) {
                // Begin is sent only when a footer exists and is not hidden.
                if (mdBrowser.isHasFooterView()) {
                    if (!isHideFooter) {
                        onLoadMoreState(BEGIN);
                    }
                }
            }

            @Override
            public void onRefreshBegin(MDBrowser frame) {
                if (mdBrowser.isHasHeaderView()) {
                    if (!isHideHeader) {
                        onRefreshState(BEGIN);
                    }
                }
            }

            @Override
            public void onRefreshEnd(MDBrowser frame) {
                // End is sent even while the header is hidden, so after hideHeader a stored header
                // callback can still receive end without a begin.
                onRefreshState(END);
            }

            @Override
            public void onLoadMoreEnd(MDBrowser frame) {
                onLoadMoreState(END);
            }
        });
    }

    /**
     * 上拉控件，没有正在加载或者正在处理加载的状态
     */
    public void setFooter(String param, String callback) {
        footerCallback = callback;
        isHideFooter = false;
        // The footer is built by the same getHeaderView, so an empty param gives the default
        // MaterialHeader here too.
        View view = getHeaderView(param);
        final MDBrowser mdBrowser = getMdBrowser();
        // An existing header gives BOTH, otherwise only LOAD_MORE.
        if (mdBrowser.isHasHeaderView()) {
            mdBrowser.setMode(Mode.BOTH);
        } else {
            mdBrowser.setMode(Mode.LOAD_MORE);
        }
        mdBrowser.setFooterView(view);
        mdBrowser.setHasFooterView(true);
        if (view instanceof PtrUIHandler) {
            mdBrowser.addPtrUIHandler((PtrUIHandler) view);
        }
        setPtrHandler();
    }

    /**
     * 刷新头控件主动下滑加载
     */
    public void headerLoading(String param, String callback) {
        if (!isHideHeader) {
            // Posts autoRefresh to run 100 ms later through the browser view's message queue
            // instead of calling it at once; does nothing while the header is hidden.
            getMdBrowser().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMdBrowser().autoRefresh();
                }
            }, 100);
        }
    }

    /**
     * 上拉控件主动加载更多
     */
    public void footerLoading(String param, String callback) {
        if (!isHideFooter) {
            // Same 100 ms posted delay, triggering autoLoadMore; skipped while the footer is
            // hidden.
            getMdBrowser().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMdBrowser().autoLoadMore();
                }
            }, 100);
        }
    }

    /**
     * 头加载完毕恢复到正常模式
     */
    public void headerDone(String param, String callback) {
        if (!isHideHeader) {
            // headerDone and footerDone both finish through the same refreshComplete call, each
            // gated by its own hide flag.
            getMdBrowser().refreshComplete();
        }
    }

    /**
     * 脚加载完毕恢复到正常模式
     */
    public void footerDone(String param, String callback) {
        if (!isHideFooter) {
            getMdBrowser().refreshComplete();
        }
    }

    /**
     * 隐藏头部
     */
    public void hideHeader(String param, String callback) {
        boolean hideBoolean = true;
        // Hiding is the default: an empty param, a missing hide key, or malformed JSON all leave
        // hideBoolean true. Only a param such as {"hide":false} restores the header.
        if (!MDTextUtil.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                hideBoolean = json.optBoolean("hide", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        MDBrowser mdBrowser = getMdBrowser();
        if (hideBoolean) {
            // Swaps in an empty View built from the application context. hasHeaderView stays true
            // and the mode is unchanged, so a pull still reaches onRefreshBegin, which then skips
            // the begin callback.
            View view = new View(mContext.getApplicationContext());
            mdBrowser.setHeaderView(view);
            isHideHeader = true;
        } else {
            // Restoring always installs the default header, not any custom header set earlier, and
            // registers it for pull progress.
            View header = getDefaultHeader();
            mdBrowser.setHeaderView(header);
            mdBrowser.addPtrUIHandler((PtrUIHandler) header);
            isHideHeader = false;
        }
    }

    /**
     * 隐藏底部
     */
    public void hideFooter(String param, String callback) {
        // Footer hiding has no param option; only a later setFooter brings a footer back and
        // clears isHideFooter.
        MDBrowser mdBrowser = getMdBrowser();
        View view = new View(mContext.getApplicationContext());
        mdBrowser.setFooterView(view);
        isHideFooter = true;
    }


    /**
     * 获取头部控件
     */
    private View getHeaderView(String param) {
        // An empty param selects the default header; anything else is read as HeaderParam JSON.
        return MDTextUtil.isEmpty(param) ? getDefaultHeader() : getCustomHeaderView(param);
    }

    /**
     * 获取定制头部
     */
    private View getCustomHeaderView(String param) {
        HeaderParam headerParam = MDGsonUtil.getInstance().fromJson(param, HeaderParam.class);
        MaterialHeader header = new MaterialHeader(mContext);
        int[] colors = {0xFFF7D23E, 0xFFC93437, 0xFF375BF1, 0xFF34A350};
        header.setColorSchemeColors(colors);
        // Unlike the default header, the custom one fills the parent's height (MATCH_PARENT
        // instead of WRAP_CONTENT).
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding is 15 dp above and 10 dp below, converted to pixels for the current screen
        // density.
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(getMdBrowser());
        if (!MDTextUtil.isEmpty(headerParam.bgColor)) {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot read.
            header.setBackgroundColor(Color.parseColor(headerParam.bgColor));
        } else {
            // Without bgColor the header stays transparent, as in getDefaultHeader.
            header.setBackgroundColor(Color.TRANSPARENT);
        }
        return header;
    }

    /**
     * 获取默认头部
     */
    private View getDefaultHeader() {
        MaterialHeader header = new MaterialHeader(mContext);
        int[] colors = {0xFFF7D23E, 0xFFC93437, 0xFF375BF1, 0xFF34A350};
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        header.setPtrFrameLayout(getMdBrowser());
        header.setBackgroundColor(Color.TRANSPARENT);
        return header;
    }


    /**
     * 上啦加载状态回调
     */
    private void onLoadMoreState(String state){
        // Sends nothing unless setFooter stored a non-empty callback name. Otherwise data is the
        // JSON text of a one-key map, for example {"state":"end"}.
        if (!TextUtils.isEmpty(footerCallback)) {
            CallbackInfo callbackInfo = new CallbackInfo(footerCallback);
            HashMap<String, Object> map = new HashMap<>();
            map.put("state", state);
            callbackInfo.data = MDGsonUtil.mapToJson(map).toString();
            excuteCallback(callbackInfo);
        }
    }

    /**
     * 刷新状态回调
     */
    private void onRefreshState(String state){
        // Same as onLoadMoreState, but sent to the header callback.
        if (!TextUtils.isEmpty(headerCallback)) {
            CallbackInfo callbackInfo = new CallbackInfo(headerCallback);
            HashMap<String, Object> map = new HashMap<>();
            map.put("state", state);
            callbackInfo.data = MDGsonUtil.mapToJson(map).toString();
            excuteCallback(callbackInfo);
        }
    }
}

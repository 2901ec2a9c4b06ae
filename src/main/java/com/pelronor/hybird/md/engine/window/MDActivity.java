/*
 * Hosts a stack of web-based windows inside one activity and routes system events to them.
 * onCreate restores fragment visibility, builds the MDFragmentManager on the subclass's container
 * id, starts statistics, registers with MDWindowManager and pushes any "mdlife" launch link into
 * every webview. The back button first closes an open photo browser, then lets the top window
 * intercept, then pops a window, goes back in root webview history, or exits on a second press
 * within two seconds. onDestroy clears the root window's webviews and may end the process.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelronor.AppLauncher;
import com.pelronor.BrowserCacheUtil;
import com.pelronor.MDJsBridge;
import com.pelronor.MDWindowManager;
import com.pelronor.StatAgent;
import com.pelronor.ToastUtil;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.AppInfoUtil;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply only the container view id; window navigation goes through the fragment
 * manager held here.
 */
public abstract class MDActivity extends FragmentActivity {

    /**
     * Created in onCreate, so every method that uses it must run after onCreate.
     */
    private MDFragmentManager mdFragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the manager is created so that fragments restored by the system are shown or
        // hidden first.
        handleSaveInstancState(savedInstanceState);

        mdFragmentManager = new MDFragmentManager(this, setContainerViewId());
        //初始化统计
        StatAgent.init(this, "http://203.0.113.10:9089/md_count/index.php?/ums", AppInfoUtil.getMdAppKey(this.getApplicationContext()));
        StatAgent.setDebug(false);
        StatAgent.startSession(this);
        StatAgent.bindActivity(this);
        //注册
        MDWindowManager.getInstance().register(this);

        // The intent that launched the activity is checked here; later intents arrive through
        // onNewIntent.
        setSchemeData(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new link reach an activity that is already running and pass fresh parameters to
        // its webviews.
        setSchemeData(intent);
    }

    private void setSchemeData(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                if ("mdlife".equals(scheme)) {
                    String data = uri.getSchemeSpecificPart();
                    if (data.startsWith("//")) {
                        data = data.substring("//".length());
                    }
                    setSchemeData(data);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The foreground flag tracks resume and pause of this activity only.
        MDModlueUtil.setAppForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MDModlueUtil.setAppForeground(false);
    }

    protected void handleSaveInstancState(Bundle savedInstanceState){
        if (savedInstanceState != null){
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                Fragment firstFragment = null;
                // Walks from the end of the list, so the last non-null fragment is shown and all
                // earlier ones are hidden. With [A, null, B], B is shown, null is skipped and A is
                // hidden.
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    Fragment fragment = fragments.get(i);
                    if (fragment == null) {
                        continue;
                    }
                    if (firstFragment == null) {
                        firstFragment = fragment;
                        fragmentTransaction.show(firstFragment);
                    } else {
                        fragmentTransaction.hide(fragments.get(i));
                    }
                }
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open photo browser takes priority over all other back handling and is removed from
        // the top window.
        if (MDModlueUtil.PHOTOBROWSER_VIEW != null) {
            //重写物理按钮。一个如果是图片浏览，那么关闭图片浏览界面
            MDWindowManager.getInstance().findWindowInfo(getTopWindow()).getWindow().removeViewFromCurWindow(MDModlueUtil.PHOTOBROWSER_VIEW);
            MDModlueUtil.PHOTOBROWSER_VIEW = null;
            return;
        }
        //获取栈顶Fragment
        final MDFragment topWindow = getTopWindow();
        // 对回退进行拦截
        if (topWindow != null && topWindow.onBackPressedSupport())
            return;
        //根据栈中的Fragment数量判断 如果大于一 则返回操作 否则html的back或者执行双击退出操作
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // With more than one back stack entry, a window is popped instead of closing the
            // activity.
            mdFragmentManager.back();
        } else {
            // With at most one entry, the root window's webview history is used before exiting.
            WebView webview = mdFragmentManager.findWindowFragment("root").getMainWebview();
            if (webview.canGoBack()) {
                webview.goBack();
            } else {
                //退出程序
                if (System.currentTimeMillis() - exitTime > 2000) {
                    ToastUtil.show("再按一次返回退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    this.finish();
                    // Read in onDestroy, where it makes the process exit after cleanup.
                    exit = true;
                }
            }
        }
    }

    private long exitTime = 0;
    private boolean exit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is sent as a "keymenu" event to the top window, then still passed to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            String topWindowName = getMdFragmentManager().getTopWindowName();
            getMdFragmentManager().dispatchEvent("keymenu", topWindowName);
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置容器id
    public abstract int setContainerViewId();

    public MDFragmentManager getMdFragmentManager() {
        return mdFragmentManager;
    }

    //获取栈顶的fragment
    public MDWindow getTopWindow() {
        return mdFragmentManager.getTopWindowFragment();
    }

    //根据name查找窗口
    public MDWindow findWindow(String windowName) {
        return mdFragmentManager.findWindowFragment(windowName);
    }

    //弹栈
    public void pop() {
        mdFragmentManager.back();
    }

    /**
     * 开启一个窗口
     *
     * @param windowParam 窗口参数
     */
    public void startWindow(WindowParam windowParam) {
        // Opens the window in STANDARD mode through the manager's transaction dispatch.
        mdFragmentManager.dispathcTranscation(windowParam, 0, MDFragment.STANDARD);
    }

    @Override
    public void onDestroy() {
        // Caches and root webviews are cleared and the activity unregistered before
        // super.onDestroy; System.exit runs last and only after a double-press exit.
        BrowserCacheUtil.clearAll();
        destroyRootWindow();
        MDWindowManager.getInstance().unregister(this);
        super.onDestroy();
        if (exit){
            System.exit(0);
        }
    }

    /**
     * Clears the main webview, every single frame and every frame in each frame group of the root
     * window.
     */
    private void destroyRootWindow(){
        MDWindow window = findWindow("root");
        BrowserCacheUtil.clearWebView(window.getMainWebview());
        HashMap<String, MDBrowser> frames = window.getFrames();
        if (frames != null){
            for (Map.Entry<String, MDBrowser> frameEntry : frames.entrySet()) {
                BrowserCacheUtil.clearWebView(frameEntry.getValue().getMdWebview());
            }
        }
        HashMap<String, HashMap<String, MDBrowser>> frameGroups = window.getFrameGroups();
        if (frameGroups != null){
            for (Map.Entry<String, HashMap<String, MDBrowser>> frameGroupEntry : frameGroups.entrySet()) {
                HashMap<String, MDBrowser> frameGroup = frameGroupEntry.getValue();
                for (Map.Entry<String, MDBrowser> entry : frameGroup.entrySet()) {
                    BrowserCacheUtil.clearWebView(entry.getValue().getMdWebview());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every registered module gets the same result, then the set is emptied, so a module must
        // register again to get the next result.
        if (onResultModuleLists != null) {
            for (MDModule mdModule : onResultModuleLists) {
                mdModule.onActivityResult(requestCode, resultCode, data);
            }
            onResultModuleLists.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A set, so a module registered twice still receives one callback per result.
     */
    private HashSet<MDModule> onResultModuleLists;

    public void registerAcitvityForResult(MDModule mdModule) {
        if (onResultModuleLists == null) {
            onResultModuleLists = new HashSet<>();
        }
        onResultModuleLists.add(mdModule);
    }

    private String schemeData = null;

    /**
     * Returns "" rather than null when no scheme data was set or it is empty.
     */
    public String getSchemeData() { return TextUtils.isEmpty(schemeData) ? "" : schemeData; }

    public void setSchemeData(String paramsJSONStr) {
        schemeData = paramsJSONStr;

        // Stores the parameters and pushes them to each webview the manager holds through this
        // callback.
        getMdFragmentManager().dispatchAllWebView(paramsJSONStr, new MDFragmentManager.IDispatchWebView() {

            @Override
            public void dispatch(Object data, MDWebview webview) {
                sendAppParam((String)data, webview);
            }

            public void sendAppParam(String paramsJSONStr, MDWebview webview) {
                // Each webview gets the raw string as "appParam".
                MDJsBridge.setParam(webview, "appParam", paramsJSONStr);

                //激活参数，触发
                String activityKey = AppLauncher.getSourceKey();
                String activityName = AppLauncher.getSourceName();

                // Only the webview whose name equals the launcher's source name gets a success
                // callback, and only when a source key exists; that key becomes the callback id.
                if(!TextUtils.isEmpty(activityKey) && TextUtils.equals(activityName,webview.getName())) {
                    CallbackInfo callbackInfo = new CallbackInfo();
                    callbackInfo.callbackId = activityKey;
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("appParam", paramsJSONStr);
                    // The callback data wraps the string as a JSON object, so "{"a":1}" becomes
                    // {"appParam":"{\"a\":1}"}.
                    callbackInfo.data = MDGsonUtil.getInstance().toJson(param);

                    webview.notifySuccess(callbackInfo);
                }
            }
        });
    }
}

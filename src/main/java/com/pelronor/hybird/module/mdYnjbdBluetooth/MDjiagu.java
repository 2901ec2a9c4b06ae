/*
 * Module whose methods take a JSON argument string and a callback id. It can turn on a background
 * warning or toggle screen capture blocking on the host window. setAntiStatus registers a
 * lifecycle listener on the application. When isOpen was true, each activity stop starts a worker
 * thread that asks AntiHijackingUtil.checkActivity about mContext. A false result posts a message
 * to the shared static handler, which shows the warning as a long toast. setScreenStatus switches
 * FLAG_SECURE on the window of mContext, and the two callback helpers wrap a result string into a
 * CallbackInfo for the base class to deliver.
 */
package com.pelronor.hybird.module.mdYnjbdBluetooth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.context.ActivityLifecycleListener;
import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.AntiHijackingUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class MDjiagu extends MDModule {
    JSONObject resultObj;
    /**
     * Static, so one handler serves every instance; message what 0 carries the warning text in its
     * bundle under the key content, matching the key used in onActivityStopped.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String content = data.getString("content");
                    if (MDTextUtil.isEmpty(content)) {
                        // Fallback used when setAntiStatus got no content, since optString returns
                        // an empty string for a missing key.
                        content = "应用已切换至后台，请谨慎使用！";
                    }
                    Toast.makeText(MDApplication.getContext(), content, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    public MDjiagu(Context appContext, MDWebview mdWebview) {
        super(appContext, mdWebview);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void clean() {
        super.clean();
    }

    /**
     * Reads isOpen (default false) and content once; the anonymous listener captures these values,
     * so what it shows is fixed by the arguments of this call.
     */
    public void setAntiStatus(String json, String callBackId) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isOpen = jsonObject.optBoolean("isOpen", false);
        String content = jsonObject.optString("content");
        MDApplication.getInstance().setActivityLifecycleListener(new ActivityLifecycleListener() {
            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isOpen) {
                    // The check runs on a new thread for each stop, and its result reaches the
                    // toast only by being posted to handler.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            if (!AntiHijackingUtil.checkActivity(mContext)) {
                                // Message.obtain takes a message from the platform pool; what 0 is
                                // the only case handleMessage acts on.
                                Message message = Message.obtain();
                                Bundle data = new Bundle();
                                data.putString("content", content);
                                message.setData(data);
                                message.what = 0;
                                handler.sendMessage(message);
                            }
                        }
                    });
                    t.start();
                }
            }


        });
    }

    /**
     * isOpen true clears FLAG_SECURE and allows screenshots and recording of the window, while
     * false or a missing isOpen adds it. For example, {"isOpen":true} clears the flag and {} sets
     * it. mContext must be an MDMainActivity or the cast throws ClassCastException. An unparsable
     * string leaves the window unchanged.
     */
    public void setScreenStatus(String json, String callBackId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            boolean isOpen = jsonObject.optBoolean("isOpen", false);
            if (isOpen) {
                ((MDMainActivity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                ((MDMainActivity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void isNull(String param) {
        if (MDTextUtil.isEmpty(param)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
    }

    /**
     * Builds a result with code and msg, adds detectionString only when it is non-empty, and also
     * keeps the object in resultObj. Example: (0, "ok", "") returns {"code":0,"msg":"ok"}.
     */
    private String getJsonObj(int code, String msg, String detectionString) {
        resultObj = new JSONObject();
        try {
            resultObj.put("code", code);
            resultObj.put("msg", msg);
            if (!MDTextUtil.isEmpty(detectionString)) {
                resultObj.put("detectionString", detectionString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }

    /**********
     * 子线程回调JS
     *********/
    public void handleCallback(String param, String callBackId) {
        // error stays null, so the base class delivers param as a success payload for callBackId.
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callBackId;
        callbackInfo.data = param;
        callbackInfo.error = null;
        excuteCallback(callbackInfo);
    }

    /**********
     * 主线程回调JS
     *********/
    public void handleCallbackOnUi(String param, String callBackId) {
        // Same packaging as handleCallback; only the delivery call differs, going through the base
        // class's main-thread path.
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callBackId;
        callbackInfo.data = param;
        callbackInfo.error = null;
        excuteCallbackOnMainThread(callbackInfo);
    }
}

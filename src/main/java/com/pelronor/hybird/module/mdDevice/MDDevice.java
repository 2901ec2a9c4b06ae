/*
 * Bridge module that answers a web page's request for a device identifier through a JSON callback.
 * getDeviceId prefers the OAID when the device supports it, and reports either success or the
 * asynchronous getter's error. Otherwise, when called from an Activity, it asks for the
 * phone-state permission and falls back from the telephony device ID to ANDROID_ID and then to a
 * random UUID. Every reply is built by getJsonObj as an object with code, msg and an optional
 * result, then wrapped in a CallbackInfo under the page's callback ID and passed to the base
 * module's callback dispatch.
 */
package com.pelronor.hybird.module.mdDevice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.module.mdDevice.oaid.DeviceID;
import com.pelronor.hybird.module.mdDevice.oaid.IDeviceId;
import com.pelronor.hybird.module.mdDevice.oaid.IOAIDGetter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MDDevice extends MDModule {
    private int code = -1;
    private String msg = "";
    JSONObject resultObj;
    private String startCheckCallback;

    public MDDevice(Context mContext, MDWebview webview) {
        super(mContext, webview);
    }


    /**
     * Codes sent back are 0 with the identifier on success, -2 when the permission is denied, and
     * -3 with the exception message when the OAID getter fails.
     */
    public void getDeviceId(String params, final String callback) {
        IDeviceId deviceId = DeviceID.with(mContext);
        if (!deviceId.supportOAID()) {
            MDModlueUtil.log("不支持OAID，须自行生成GUID");
            final TelephonyManager tm = (TelephonyManager) this.mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // When mContext is not an Activity, no permission request is made and no callback is
            // sent for this call.
            if (mContext instanceof Activity) {
                setPermiss(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionUtils.OnPermissionListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onPermissionGranted() {
                        // tm is captured from the outer method, so the telephony lookup runs only
                        // after the grant arrives.
                        if (!MDTextUtil.isEmpty(tm.getDeviceId())) {
                            handleCallback(getJsonObj(0, "获取getDeviceId", tm.getDeviceId()), callback);
                        } else {
                            // Read only when the telephony ID is empty. The UUID branch below
                            // produces a new value on every call, so that result does not stay the
                            // same across calls.
                            String ANDROID_ID = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                            if (!MDTextUtil.isEmpty(ANDROID_ID)) {
                                handleCallback(getJsonObj(0, "获取ANDROID_ID", ANDROID_ID), callback);
                            } else {
                                String uuid = UUID.randomUUID().toString();
                                if (MDTextUtil.isEmpty(uuid)) {
                                    handleCallback(getJsonObj(-2, "设备唯一码获取失败", ""), callback);
                                } else {
                                    handleCallback(getJsonObj(0, "获取uuid", uuid), callback);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermission) {
                        showPermissionDialog("电话权限", "");
                        handleCallback(getJsonObj(-2, "设备唯一码获取失败", ""), callback);
                    }
                });
            }
            // Returning here keeps the OAID path below limited to devices that support it.
            return;
        }
        // Completion and error arrive through the getter callbacks, so getDeviceId itself returns
        // before the page gets its reply.
        deviceId.doGet(new IOAIDGetter() {
            @Override
            public void onOAIDGetComplete(@NonNull String oaid) {
                MDModlueUtil.log("onOAIDGetComplete====>" + deviceId);
                handleCallback(getJsonObj(0, "获取OAID", oaid), callback);
            }

            @Override
            public void onOAIDGetError(@NonNull Exception error) {
                MDModlueUtil.log("onOAIDGetError====>" + error);
                handleCallback(getJsonObj(-3, "获取OAID异常", error.getLocalizedMessage()), callback);
            }
        });
    }

    @Override
    public void clean() {
        super.clean();
    }

    private void isNull(String param) {
        if (MDTextUtil.isEmpty(param)) {
            MDModlueUtil.log("参数不能为空！");
            return;
        }
    }

    /**
     * Builds the reply string and also stores the object in resultObj. An empty result omits the
     * key, e.g. (-2, msg, "") yields only code and msg.
     */
    private String getJsonObj(int code, String msg, String result) {
        resultObj = new JSONObject();
        try {
            resultObj.put("code", code);
            resultObj.put("msg", msg);
            if (!MDTextUtil.isEmpty(result)) {
                resultObj.put("result", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultObj.toString();
    }


    /**
     * Sends through excuteCallback with no error set. handleCallbackOnUi differs only in routing
     * through the main-thread variant.
     */
    public void handleCallback(String jsonData, String callback) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callback;
        info.data = jsonData;
        info.error = null;
        excuteCallback(info);
    }

    public void handleCallbackOnUi(String jsonData, String callback) {
        CallbackInfo info = new CallbackInfo();
        info.callbackId = callback;
        info.data = jsonData;
        info.error = null;
        excuteCallbackOnMainThread(info);
    }
}

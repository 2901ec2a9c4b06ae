/*
 * Base class for bridge modules that hold a Context and an MDWebview and route their work through
 * that webview. Callbacks go to the webview's notify methods. Events, view insertion and removal,
 * and activity launches go through the webview's window from getMdWindow. The constructor builds a
 * ModuleMethodHandler from this instance, and getModuleExecuteInfo uses it to look up execution
 * info by method name. Context and webview can be replaced later through their setters, and later
 * calls use whichever values are current.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.ModuleExecuteInfo;
import com.pelronor.ModuleMethodHandler;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

public abstract class MDModule {

  protected Context mContext;

  protected MDWebview mdWebview;

  private String moduleName;

  /**
   * Built from this module in the constructor and, being package-visible, can be reset;
   * getModuleExecuteInfo returns null when it is null.
   */
  ModuleMethodHandler moduleMethodHandler;

  public MDModule(Context mContext, MDWebview mdWebview) {
    this.mContext = mContext;
    this.mdWebview = mdWebview;
    moduleMethodHandler = new ModuleMethodHandler(this);
  }

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String moduleName) {
    this.moduleName = moduleName;
  }

  public void setMDWebview(MDWebview mdWebview) {
    this.mdWebview = mdWebview;
  }

  public void setContext(Context mContext) {
    this.mContext = mContext;
  }

  public void excuteCallback(CallbackInfo info) {
    mdWebview.notifySuccess(info);
  }

  /**
   * Copies the three values into a new CallbackInfo and passes it to the single-argument overload,
   * so both overloads end in mdWebview.notifySuccess whether or not error is set.
   */
  public void excuteCallback(String callbackId, String data, String error) {
    CallbackInfo info = new CallbackInfo();
    info.callbackId = callbackId;
    info.data = data;
    info.error = error;
    excuteCallback(info);
  }


  public void excuteCallbackOnMainThread(CallbackInfo info) {
    mdWebview.notifyError(info);
  }

  /**
   * 事件分发消息
   */
  public void sendEvent(String name, String data) {
    mdWebview.getMdWindow().dispatchEvnets(name, data);
  }

  public void insertViewToCurWindow(View view, FrameLayout.LayoutParams layoutParams) {
    mdWebview.getMdWindow().insertViewToCurWindow(view, layoutParams);
  }


  /**
   * The tag is passed unchanged to the window's insertViewToWebview, which receives the same view
   * and layout params.
   */
  public void insertViewToCurWebview(View view, FrameLayout.LayoutParams layoutParams, String tag) {
    mdWebview.getMdWindow().insertViewToWebview(view, layoutParams, tag);
  }

  public void removeViewFromCurWindow(View view) {
    mdWebview.getMdWindow().removeViewFromCurWindow(view);
  }

  public void clean() {
  }

  public final void onDestroy() {
  }

  protected void startActivityForResult(Intent intent, int requestCode) {
    // Registers this module with the window before starting the activity, so the registration is
    // in place before any result can come back.
    mdWebview.getMdWindow().registerFragmetForResult(this);
    mdWebview.getMdWindow().startActivityForResult(intent, requestCode);
  };

  protected void registerAcitvityForResult(MDModule module) {
    mdWebview.getMdWindow().registerAcitvityForResult(module);
  };

  /**
   * 申请权限，结果交给listener
   */
  protected void setPermiss(String[] permissions, PermissionUtils.OnPermissionListener listener) {
    // mContext must be an Activity here, otherwise the cast throws ClassCastException; results
    // reach the listener through PermissionUtils.
    PermissionUtils.requestPermissions((Activity) mContext, permissions, listener);
  }

  /**
   * 权限被拒绝时提示用户
   */
  protected void showPermissionDialog(String permissionName, String hint) {
    // When hint is null or empty by MDTextUtil.isEmpty, a default message built from
    // permissionName is shown; the button has no listener and only closes the dialog.
    new AlertDialog.Builder(mContext)
        .setTitle("需要" + permissionName)
        .setMessage(MDTextUtil.isEmpty(hint) ? "请在系统设置中为应用开启" + permissionName : hint)
        .setPositiveButton("确定", null)
        .show();
  }

  /**
   * 要在子类实现中重新定义
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  public MDBrowser getMdBrowser() {
    return mdWebview.getMdBrowser();
  }

  /**
   * Returns null when no handler is set, otherwise whatever the handler gives for methodName.
   */
  public ModuleExecuteInfo getModuleExecuteInfo(String methodName) {
    if (moduleMethodHandler != null) {
      return moduleMethodHandler.getExecuteInfo(methodName);
    }

    return null;
  }

}

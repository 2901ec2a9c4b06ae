/*
 * WebChromeClient that mirrors page progress and titles into the given views, asks the user about
 * location requests and runs file uploads. A file request from the page, through onShowFileChooser
 * or one of the openFileChooser overloads, stores the WebView callback in a field. It then shows
 * UpLoadPicSelectDialog with both callback fields. The host activity must forward onActivityResult
 * here. For the upload request code, the picked or captured URIs go to whichever callbacks are
 * set, and a cancel sends null to both. Each callback is cleared after it is answered.
 */
package hc.mhis.paic.com.essclibrary.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.dialog.UpLoadPicSelectDialog;
import hc.mhis.paic.com.essclibrary.utils.UploadFileUtils;

public class EsscWebChromeClient extends WebChromeClient {
    /**
     * progressBar and mtvTitle may be null and are then skipped. A null activity makes location
     * prompts deny at once, and the file chooser methods use it to show the dialog.
     */
    public EsscWebChromeClient(ProgressBar progressBar, TextView mtvTitle, Activity activity) {
        this.progressBar = progressBar;
        this.mtvTitle = mtvTitle;
        mActivity = activity;
    }

    private TextView mtvTitle;
    private ProgressBar progressBar;
    private Activity mActivity;
    // 低版本上传用于回调的变量
    private ValueCallback<Uri> mUploadCallbackBelow;
    // Android 5.0以上调用 用于回调的变量
    private ValueCallback<Uri[]> mUploadCallbackAboveL;


    /**
     * 地理位置授权
     * @param origin
     * @param callback
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // With no live activity no dialog can be shown, so the origin is refused, and the false
        // third argument means the choice is not remembered.
        if (mActivity == null || mActivity.isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        // Allow grants, while deny and a cancel such as back or an outside touch refuse; none of
        // the answers is retained, so the next request prompts again.
        new AlertDialog.Builder(mActivity)
                .setMessage("是否允许 " + origin + " 获取您的位置信息？")
                .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            // The bar hides once progress passes 95, so 96 and 100 hide it while 95 still shows
            // it.
            progressBar.setVisibility(newProgress > 95 ? View.GONE : View.VISIBLE);
            progressBar.setProgress(newProgress);
        }

        super.onProgressChanged(view, newProgress);
    }

    /**
     * 返回标题
     * @param view
     * @param title
     */
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        LogUtils.e("title", title);
        LogUtils.e("titleurl", view.getUrl());
        if (!TextUtils.isEmpty(title)&&
                mtvTitle!=null
                && !view.getUrl().contains(title)&&!title.startsWith("http")) {
            mtvTitle.setText(title);
            LogUtils.e("titleset", title);
        }
    }

    // 上传图片选择文件
    //安卓 5.0以上需要重写这个方法
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]>
            filePathCallback, FileChooserParams fileChooserParams) {
        // Logs each accept type; they are not passed to the dialog.
        for (int i =0;i<fileChooserParams.getAcceptTypes().length;i++){
            LogUtils.e("openFileChoose",fileChooserParams.getAcceptTypes()[i].toString());
        }
        //赋值给全局的回调变量
        mUploadCallbackAboveL = filePathCallback;
        new UpLoadPicSelectDialog(mUploadCallbackBelow, mUploadCallbackAboveL).show(mActivity.getFragmentManager(), null);
        // Returning true tells WebView the app will answer filePathCallback itself; it stays
        // pending until onActivityResult reaches hightRequest or ErrorCancle.
        return true;
    }

    /**
     * webview 通过拍照,图库，文件选择图片
     * @param uploadFile
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        LogUtils.e("openFileChoose","openFileChoose(ValueCallback<Uri> uploadMsg)");
        mUploadCallbackBelow = uploadFile;
        new UpLoadPicSelectDialog(mUploadCallbackBelow, mUploadCallbackAboveL).show(mActivity.getFragmentManager(), null);
    }

    /**
     * webview 通过拍照,图库，文件选择图片
     *
     * @param uploadFile
     * @param acceptType
     */
    public void openFileChooser(ValueCallback uploadFile, String acceptType) {
        LogUtils.e("openFileChoose","openFileChoose( ValueCallback uploadMsg, String acceptType )"+acceptType);
        mUploadCallbackBelow = uploadFile;
        new UpLoadPicSelectDialog(mUploadCallbackBelow, mUploadCallbackAboveL).show(mActivity.getFragmentManager(), null);
    }

    /**
     * webview 通过拍照,图库，文件选择图片
     * @param uploadFile
     * @param acceptType
     * @param capture
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        LogUtils.e("openFileChoose","openFileChoose(ValueCallback<Uri> uploadMsg, String acceptType, String capture)"+acceptType+"-->"+capture);
        mUploadCallbackBelow = uploadFile;
        new UpLoadPicSelectDialog(mUploadCallbackBelow, mUploadCallbackAboveL).show(mActivity.getFragmentManager(), null);
    }


    /**
     * 这里是接收成功回调结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Files are delivered only for UploadFileUtils.UPLOADPICCODE with RESULT_OK, and when both
        // callbacks are set both receive a result. RESULT_CANCELED clears both pending callbacks
        // through ErrorCancle for any request code, and other result codes leave them pending.
        LogUtils.e("requestCode===",requestCode+"====");
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode==UploadFileUtils.UPLOADPICCODE){//选择文件的请求码
                LogUtils.e("upload","进入上传请求");
                if (mUploadCallbackBelow != null) {//低版本请求
                    LogUtils.e("upload","低版本请求");
                    lowRequest(data);
                }
                if (mUploadCallbackAboveL != null) {//高版本请求
                    LogUtils.e("upload","高版本请求");
                    hightRequest(data);
                }
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            LogUtils.e("upload","请求取消");
            ErrorCancle();
        }
    }

    /**
     * Sending null tells WebView the choice was cancelled, and clearing each field keeps a later
     * result from reaching an answered callback.
     */
    public void ErrorCancle(){
        if (mUploadCallbackBelow != null) {
            LogUtils.e("upload","低版本取消");
            mUploadCallbackBelow.onReceiveValue(null);
            mUploadCallbackBelow = null;
        }

        if (mUploadCallbackAboveL != null) {
            LogUtils.e("upload","高版本取消");
            mUploadCallbackAboveL.onReceiveValue(null);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * 高版本的请求
     *
     * @param data 要回传回去的数据
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void hightRequest(Intent data) {
        Uri[] results = null;
        // No intent back is taken to mean a camera capture written to
        // UploadFileUtils.takePhotoUri, so that single URI is returned.
        if (data == null) {
            // If there is not data, then we may have taken a photo
            LogUtils.e("upload","data为空");
            results = new Uri[]{UploadFileUtils.takePhotoUri};
        } else {
            LogUtils.e("upload","data不为空");
            String dataString = data.getDataString();
            LogUtils.e("upload","datastring"+dataString);
            ClipData clipData = data.getClipData();
            // A multi-select result fills one URI per clip item.
            if (clipData != null) {
                LogUtils.e("upload","clipdata不为空");
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A non-null data string replaces the clip results with that single URI, so a data
            // string plus two clip items yields a one-element array.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // WebView gets an empty array rather than null when nothing was found.
        if (null == results) {
            results = new Uri[]{};
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }


    /**
     * 低版本的请求
     *
     * @param data 要回传回去的数据
     */
    private void lowRequest(Intent data) {
        // Single-URI variant: the intent's data URI, or takePhotoUri when no intent came back,
        // after which the callback is answered once and cleared.
        Uri result;
        if (data == null) {
            result = UploadFileUtils.takePhotoUri;
        } else {
            result = data.getData();
        }
        mUploadCallbackBelow.onReceiveValue(result);
        mUploadCallbackBelow = null;
    }

}

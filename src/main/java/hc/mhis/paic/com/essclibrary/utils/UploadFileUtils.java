/*
 * Lets a WebView file chooser receive an image either from a content picker or from the camera. It
 * supports the single-Uri callback and the Uri-array callback. Both entry points ask for camera
 * and storage permission through AndPermission and, once granted, start an activity for result
 * with UPLOADPICCODE. Denial or an exception answers both callbacks with null, as upLoadCancle()
 * does, so the chooser is told the request ended. The camera path keeps its output Uri in a static
 * field for use after the activity returns.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;
import com.pingan.ai.request.biap.net.LogUtils;

import java.io.File;
import java.util.List;

/**
 * @desc 文件上传方法
 */
public class UploadFileUtils {
    /**
     * Request code shared by the picker and the camera, so a result handler cannot tell them apart
     * by code alone.
     */
    public static final int UPLOADPICCODE = 1234;
    /**
     * Output Uri of the latest camera request. The picker path does not reset it, so after
     * upLoadPic() it still holds the previous photo's Uri.
     */
    public static Uri takePhotoUri = null;

    /**
     * 上传文件取消接口
     *
     * @param mUploadCallbackBelow  低版本回调
     * @param mUploadCallbackAboveL 高版本回调
     */
    public static void upLoadCancle(ValueCallback<Uri> mUploadCallbackBelow, ValueCallback<Uri[]> mUploadCallbackAboveL) {
        // Passing null to a WebView file-chooser callback reports a cancelled pick. Either
        // callback may be null, and both are answered when both are given.
        try {
            if (mUploadCallbackBelow != null) {
                LogUtils.e("upload", "低版本取消");
                mUploadCallbackBelow.onReceiveValue(null);
            }
            if (mUploadCallbackAboveL != null) {
                LogUtils.e("upload", "高版本取消");
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        } catch (Exception e) {
            LogUtils.e("uploadError", e.toString());
        }
    }


    /**
     * 上传图片
     *
     * @param context
     * @param mUploadCallbackBelow
     * @param mUploadCallbackAboveL
     */
    public static void upLoadPic(final Context context, final Activity mActivity, final ValueCallback<Uri> mUploadCallbackBelow, final ValueCallback<Uri[]> mUploadCallbackAboveL) {
        // The permission request is asynchronous: this method returns at once, and exactly one of
        // the two actions runs later.
        try {
            //获取权限
            AndPermission.with(context)
                    .runtime()
                    .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Opens any app that can return an openable image; the chosen content
                            // Uri comes back in the result Intent, not through takePhotoUri.
                            Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            mIntent.setType("image/*");
                            mActivity.startActivityForResult(mIntent, UPLOADPICCODE);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            // Shows a toast asking for the permissions first, then cancels both
                            // callbacks so the WebView is not left waiting.
                            Toast.makeText(context, "请先赋予权限", Toast.LENGTH_SHORT).show();
                            if (mUploadCallbackBelow != null) {
                                LogUtils.e("upload", "低版本取消");
                                mUploadCallbackBelow.onReceiveValue(null);
                            }
                            if (mUploadCallbackAboveL != null) {
                                LogUtils.e("upload", "高版本取消");
                                mUploadCallbackAboveL.onReceiveValue(null);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            // A failure while setting up the request cancels the callbacks the same way a denial
            // does.
            LogUtils.e("uploadError", e.toString());
            if (mUploadCallbackBelow != null) {
                LogUtils.e("upload", "低版本取消");
                mUploadCallbackBelow.onReceiveValue(null);
            }
            if (mUploadCallbackAboveL != null) {
                LogUtils.e("upload", "高版本取消");
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        }
    }


    /**
     * 拍照上传
     *
     * @param context
     * @param mUploadCallbackBelow
     * @param mUploadCallbackAboveL
     */
    public static void upLoadTakePhoto(final Context context,  final Activity mActivity, final ValueCallback<Uri> mUploadCallbackBelow, final ValueCallback<Uri[]> mUploadCallbackAboveL) {
        try {
            //获取权限
            AndPermission.with(context)
                    .runtime()
                    .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Target is the shared public Pictures directory, created if absent;
                            // the mkdirs result is not checked.
                            File picturesDir = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
                            if (!picturesDir.exists()) {
                                picturesDir.mkdirs();
                            }
                            // The timestamp in milliseconds makes each photo name distinct, for
                            // example IMG_1700000000000.jpg.
                            File tempFile = new File(picturesDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
                            LogUtils.e("upload", tempFile.getAbsolutePath());
                            // AndPermission turns the file into a Uri the camera app can write to;
                            // it is stored before the camera starts so the result handler can
                            // locate the full-size image.
                            takePhotoUri = AndPermission.getFileUri(context, tempFile);
                            LogUtils.e("upload", takePhotoUri.toString() + "---");
                            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
                            // With EXTRA_OUTPUT set, the camera writes the photo to takePhotoUri
                            // instead of returning it in the result Intent.
                            mActivity.startActivityForResult(mIntent, UPLOADPICCODE);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                            Toast.makeText(context, "请先赋予权限", Toast.LENGTH_SHORT).show();
                            if (mUploadCallbackBelow != null) {
                                LogUtils.e("upload", "低版本取消");
                                mUploadCallbackBelow.onReceiveValue(null);
                            }
                            if (mUploadCallbackAboveL != null) {
                                LogUtils.e("upload", "高版本取消");
                                mUploadCallbackAboveL.onReceiveValue(null);
                            }
                        }
                    })
                    .start();
        } catch (Exception e) {
            // Same cancel path as upLoadPic(): errors are logged and both callbacks get null.
            LogUtils.e("uploadError", e.toString());
            if (mUploadCallbackBelow != null) {
                LogUtils.e("upload", "低版本取消");
                mUploadCallbackBelow.onReceiveValue(null);
            }
            if (mUploadCallbackAboveL != null) {
                LogUtils.e("upload", "高版本取消");
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        }
    }

}

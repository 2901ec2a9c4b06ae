/*
 * A process-wide entry point that starts the SDK's main, face-detection and QR-scan screens for
 * host apps. init must be called first: it sets up OkHttp, the Biap base URL and ZXing, then posts
 * an asynchronous version check that can turn off the start methods. The start methods check the
 * version flag, ask for camera and storage permission on Android M and later, and then open the
 * matching activity. Static fields hold the captured face frames, the registered activities and
 * the pay callback, so all of them share one state.
 */
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.face.entity.PaFaceDetectFrame;
import com.pingan.ai.request.biap.Biap;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.net.LogUtils;
import com.pingan.ai.request.biap.net.OkHttpUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import hc.mhis.paic.com.essclibrary.activity.ESSCFaceDetectActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity;
import hc.mhis.paic.com.essclibrary.activity.ESSCScanCodeActivity;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;
import hc.mhis.paic.com.essclibrary.listener.PayCallBack;
import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;
import hc.mhis.paic.com.essclibrary.scancode.activity.ZXingLibrary;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 外部接口调用类
 */
public class EsscSDK {
  /**
   * Maps each tag to the activity registered with it, so that closeSDK can finish them all.
   * Registering a tag a second time replaces the activity stored for it.
   */
  private  static Map<String,Activity> destoryMap = new HashMap<>();
  private Application application;
  private static EsscSDK instance;
  /**
   * There is one static slot for each pose, so any screen can read the last frame that was set.
   * Each setter overwrites the earlier frame.
   */
  private static PaFaceDetectFrame faceInfo,eyeFaceInfo,headFaceInfo,mouthFaceInfo;
  private static PaFaceDetectFrame leftHeadFaceInfo,rightHeadFaceInfo;
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");



  /**--------------------设置title-------------------*/
  //title字体颜色
  public String mTitleColor = "#666F78";

  /**---------------------设置button----------------------*/
  //button字体颜色
  public String mTextColor = "#ffffffff";

   private static PayCallBack mPayCallBack;
  /**
   * This starts as true, so start calls work until the version check replies. Only the network
   * callback thread sets it, and volatile makes the new value visible to the threads that call the
   * start methods.
   */
  private volatile boolean mVersionFlag=true;
  private  String mVersionCode ="1.0.2";
  private EsscSDK(Application application,String url) {
    this.application = application;
    OkHttpUtils.init(application);//初始化请求网络
    Biap.getInstance().setConfig(url);
    ZXingLibrary.initDisplayOpinion(application);
   // The check runs asynchronously, so the constructor returns before mVersionFlag can change.
   checkVersionCode(url,mVersionCode);

  }

  public static EsscSDK getInstance() {
    return instance;
  }
  /**
   * The first call wins: a later call with a different url is ignored. Until this runs,
   * getInstance returns null.
   */
  public static  synchronized void  init(Application application,String url){
    if (instance ==null){
      synchronized (EsscSDK.class){
        if (instance == null){
          instance = new EsscSDK(application,url);
        }
      }
    }
  }

  public static void setAceFaceInfo(PaFaceDetectFrame faceInfo){
    EsscSDK.faceInfo = faceInfo;
  }

  public static PaFaceDetectFrame getAceFaceInfo(){
    return faceInfo;
  }

  public static void setAceEyeFaceInfo(PaFaceDetectFrame eyeFaceInfo){
    EsscSDK.eyeFaceInfo = eyeFaceInfo;
  }

  public static PaFaceDetectFrame getAceEyeFaceInfo(){
    return eyeFaceInfo;
  }

  public static void setAceHeadFaceInfo(PaFaceDetectFrame headFaceInfo){
    EsscSDK.headFaceInfo = headFaceInfo;
  }

  public static PaFaceDetectFrame getHeadAceFaceInfo(){
    return headFaceInfo;
  }

  public static void setAceMouthFaceInfo(PaFaceDetectFrame mouthFaceInfo){
    EsscSDK.mouthFaceInfo = mouthFaceInfo;
  }

  public static PaFaceDetectFrame getMouthAceFaceInfo(){
    return mouthFaceInfo;
  }

  public static void setAceLeftHeadInfo(PaFaceDetectFrame leftHeadFaceInfo){
    EsscSDK.leftHeadFaceInfo = leftHeadFaceInfo;
  }

  public static PaFaceDetectFrame getAceLeftHeadInfo(){
    return leftHeadFaceInfo;
  }

  public static void setAceRightHeadInfo(PaFaceDetectFrame rightHeadFaceInfo){
    EsscSDK.rightHeadFaceInfo = rightHeadFaceInfo;
  }

  public static PaFaceDetectFrame getAceRightHeadInfo(){
    return rightHeadFaceInfo;
  }

  public void startSdk(Context context, String baseUrl, ESSCCallBack essscCallBack){
   // When the flag is false, the toast is shown either directly or through a looper created for
   // this thread. A toast needs a Looper on the calling thread when that thread is not the main
   // thread.
   if (mVersionFlag) {
     ESSCMainActivity.start(context, baseUrl, essscCallBack);
   }else {
     if (isMainThread()){
       showShortToast("请升级SDK");
     }else {
       Looper.prepare();
       showShortToast("请升级SDK");
       Looper.loop();
     }

   }
  }
  public void startPaFace(final Activity context, final CheckPhotoBean checkPhotoBean, final PingAnFaceLitener pingAnFaceLitener){
    if (mVersionFlag) {
      // Both permission groups are passed in together, so the face screen opens only after all of
      // them are granted.
      requestPer(context,checkPhotoBean,pingAnFaceLitener,Permission.Group.CAMERA,Permission.Group.STORAGE);//工具类请求权限
    }else {
      if (isMainThread()){
        showShortToast("请升级SDK");
      }else {
        Looper.prepare();
        showShortToast("请升级SDK");
        Looper.loop();
      }


    }

    }
  public void startScanCode(final Activity context){
    if (mVersionFlag) {
      requestScanPer(context,Permission.Group.CAMERA,Permission.Group.STORAGE);//工具类请求权限
    }else {
      if (isMainThread()){
        showShortToast("请升级SDK");
      }else {
        Looper.prepare();
        showShortToast("请升级SDK");
        Looper.loop();
      }
    }
  }

  /**
   * 权限请求
   * @param context
   * @param checkPhotoBean
   * @param pingAnFaceLitener
   * @param permissions
   */
  private void requestPer(final Activity context, final CheckPhotoBean checkPhotoBean, final PingAnFaceLitener pingAnFaceLitener, String[]... permissions){
    // Below Android M, permissions are granted at install time, so the activity opens right away
    // without asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      ESSCFaceDetectActivity.toNextActivity(context, checkPhotoBean, pingAnFaceLitener);
    } else {
      // AndPermission calls onGranted or onDenied, so the activity opens only on the granted path.
      // When permission is denied, the user sees a toast and nothing else happens.
      AndPermission.with(context)
              .runtime()
              .permission(permissions)
              .onGranted(
                      new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                          ESSCFaceDetectActivity.toNextActivity(context,checkPhotoBean,pingAnFaceLitener);
                        }

                      })

              .onDenied(
                      new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                          showShortToast("请先赋予权限");
                        }
                      })
              .start();
    }

  }


  private void requestScanPer(final Activity context, String[]... permissions){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      ESSCScanCodeActivity.toScanActivity(context);
    } else {
      AndPermission.with(context)
              .runtime()
              .permission(permissions)
              .onGranted(
                      new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                          ESSCScanCodeActivity.toScanActivity(context);
                        }
                      })
              .onDenied(
                      new Action<List<String>>() {
                        @Override
                        public void onAction(@NonNull List<String> permissions) {
                          showShortToast("请先赋予权限");
                        }
                      })
              .start();
    }
  }


  public void showShortToast(String msg){
    // The application context is used so the toast does not depend on any activity still being
    // alive.
    Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
  }
  /**-------------------------以下是设置活体的属性-------------------------------------*/
  public void setTitleColor(String titleColor){
    mTitleColor = titleColor;
  }

  public String getTitleColor(){
    return  mTitleColor;
  }

  public void setTextColor(String textColor){
    mTextColor = textColor;
  }

  public String getTextColor(){
    return  mTextColor;
  }



  public void closeSDK(){
    destoryActivity();
  }
  /**
   * @param activity
   * @param tag ,activity标示
   */
  public static void addDestoryActivity(AppCompatActivity activity, String tag){
    // Each registered activity stays in the static map, which is the list destoryActivity walks.
    destoryMap.put(tag,activity);
  }

  /**
   * 关闭所有已登记的activity
   */
  public void destoryActivity(){
    // Entries are only finished here, not removed, so the map keeps its tags after closeSDK.
    Set<String> keySet=destoryMap.keySet();
    if (keySet.size()>0){
      for (String key:keySet){
        destoryMap.get(key).finish();
      }
    }
  }

  /**
   * 版本号
   * @param url 请求url
   * @param version 版本号
   */
  private void checkVersionCode(String url, String version) {
    Map<String, String> params = new HashMap<String, String>();
    params.put("_sdk_version",version);
    // The body is the JSON of the params map, for example {"_sdk_version":"1.0.2"}, posted to url
    // + "/portal/token/check".
    RequestBody body = RequestBody.create(JSON,JSONObject.toJSONString(params));

    Request request = new Request.Builder()
            .url(url+"/portal/token/check")
            .post(body)
            .build();
    // enqueue runs the callbacks on an OkHttp worker thread, which is why mVersionFlag is
    // volatile.
    OkHttpUtils.getInstance().newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        LogUtils.e("versionCode", "错误信息：" + e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        try {
          // The reply is parsed into a map, and only its "msg" and "msgCode" entries are read.
          Map<String, String> result = JSONObject.parseObject(response.body().string(), Map.class);
          String resultMsg = result.get("msg");
          String msgCode = result.get("msgCode");
          LogUtils.e("versionCode", "响应：" + resultMsg + ":" + msgCode);
          // Only a msgCode equal to "000000" keeps the SDK enabled. Any other code turns the start
          // methods into an upgrade toast.
          if (msgCode.equals("000000")) {
              mVersionFlag=true;
          } else {
              mVersionFlag=false;
          }
        }catch (Exception e){
            // A parse error turns the flag back on, and so does a missing msgCode, which throws a
            // NullPointerException on equals. A network failure in onFailure leaves the flag
            // unchanged.
            mVersionFlag=true;
        }
      }
    });
  }


  public boolean isMainThread(){
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  /**
   * 拉收银台
   */
  public void pullCashierDesk( String desk){
    if (mPayCallBack != null){
      // The URL is the pay URL, then "?", then desk as given; if getPayUrl returned "P" and desk
      // were "a=1", the callback would receive "P?a=1". If no callback is set, nothing happens.
      mPayCallBack.onpulldesk(Biap.getInstance().getPayUrl()+"?"+ desk);
    }
  }

  public void setmPayCallBack(PayCallBack payCallBack){
    mPayCallBack = payCallBack;
  }
}

/*
 * Placeholder until issue 7 (face liveness check) for the real
 * src/main/java/hc/mhis/paic/com/essclibrary/activity/ESSCFaceDetectActivity.java, which the build leaves out
 * with the pingan face SDK it rests on. EsscSDK.startPaFace names it; this carries only that call and opens
 * nothing. It sits outside its package folder on purpose: the exclude list names the real file's path, which
 * would drop a copy on the same path too. Delete this folder when issue 7 builds the real classes.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;

import com.pingan.ai.request.biap.bean.CheckPhotoBean;
import com.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.listener.PingAnFaceLitener;

public class ESSCFaceDetectActivity {

    public static void toNextActivity(Activity context, CheckPhotoBean bundle, PingAnFaceLitener pingAnFaceLitener) {
        LogUtils.e("face", "人脸识别不在本构建中（issue 7）");
    }
}

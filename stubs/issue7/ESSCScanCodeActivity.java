/*
 * Placeholder until issue 7 (QR scan) for the real
 * src/main/java/hc/mhis/paic/com/essclibrary/activity/ESSCScanCodeActivity.java, which the build leaves out
 * with the QR-capture library it rests on. EsscSDK.startScanCode names it; this carries only that call and
 * opens nothing. Outside its package folder for the reason given in ESSCFaceDetectActivity.java here.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.app.Activity;

import com.pingan.ai.request.biap.net.LogUtils;

public class ESSCScanCodeActivity {

    public static void toScanActivity(Activity context) {
        LogUtils.e("scan", "扫码不在本构建中（issue 7）");
    }
}

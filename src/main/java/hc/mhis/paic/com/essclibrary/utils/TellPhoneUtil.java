/*
 * Opens the dialer with the number after the last slash of a link, adding the tel: scheme unless
 * told not to; any failure is only logged.
 */
package hc.mhis.paic.com.essclibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pingan.ai.request.biap.net.LogUtils;

/**
 * @desc 打电话
 */

public class TellPhoneUtil {
    /**
     * 打电话
     *
     * @param mContext       上下文
     * @param mUrl           链接或电话
     * @param mWebPhoneValue 为"1"时不加"tel:"前缀
     */
    public static void toTell(Context mContext, String mUrl, String mWebPhoneValue) {
        try {
            //截取电话
            String mmobile;
            if ("1".equals(mWebPhoneValue)) {
                // If there is no slash, the whole string is used; "a/b/10086" gives "10086".
                mmobile = mUrl.substring(mUrl.lastIndexOf("/") + 1);

            } else {
                mmobile = "tel:" + mUrl.substring(mUrl.lastIndexOf("/") + 1);
            }
            LogUtils.e("mobile----------->", mmobile);
            Uri uri = Uri.parse(mmobile);
            // ACTION_DIAL only fills in the dialer; the user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("phoneError", e.toString());
        }
    }
}

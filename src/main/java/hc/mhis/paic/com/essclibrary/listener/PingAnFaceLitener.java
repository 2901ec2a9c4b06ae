/*
 * Callback interface that hands a photo check result bean to its implementer.
 */
package hc.mhis.paic.com.essclibrary.listener;

import com.pingan.ai.request.biap.bean.CheckPhotoReultBean;

public interface PingAnFaceLitener {
        void onResult(CheckPhotoReultBean checkPhotoReultBean);
}

/*
 * Callback that hands a URL string to its implementer through onpulldesk.
 */
package hc.mhis.paic.com.essclibrary.listener;

public interface PayCallBack{
    void onpulldesk(String url);
}

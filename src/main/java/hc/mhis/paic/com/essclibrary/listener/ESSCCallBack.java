package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {
    /**
     * 人脸识别结果回掉
     * @param result 返回参数
     */
    void onResult(String result);

    /**
     * 场景识别结果平台返回回掉
     * @param result 返回参数
     */
    void onSceneResult(String result);

}

package com.pelronor.hybird.md.engine.entity;

public class MDTestAppVersion {
    /**
     * version : 1.0.0		    // 测试更新包版本号
     * downUrl : 		// 测试更新包下载地址
     * forceUpdate : true       // 测试更新提示条是否为强制更新
     * msg : 请立即更新			    // 测试更新提示条内容
     * md5 : 12test12         //测试包md5
     */

    public String version;
    public String downUrl;
    public boolean forceUpdate;
    public String msg;
    public String md5;
}

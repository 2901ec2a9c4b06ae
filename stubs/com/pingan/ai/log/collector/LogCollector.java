/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the collector that uploads the detector's log to Ping An's log service (only reached through LiveFaceDetector.addLogCollector, which nothing calls). The service is not to be had: the stand-in keeps the last log and sends nothing.
 */
package com.pingan.ai.log.collector;

import android.app.Application;

import com.pingan.ai.face.entity.PaFaceDetectFrame;

public class LogCollector {

    private static final LogCollector instance = new LogCollector();

    private String lastLog;

    public static LogCollector getInstance() {
        return instance;
    }

    public void init(Application application, String brandNo, String siteNo, String secretKey) {
    }

    public void release() {
        lastLog = null;
    }

    public void upload(String log, PaFaceDetectFrame frame) {
        lastLog = log;
    }
}

/*
 * Builds one shared OkHttpClient for the app. The client has an on-disk response cache under the
 * app cache directory, 20-second connect and read timeouts, retry on connection failure, and a
 * hostname check that defers to the platform default. init must run before getInstance, which
 * otherwise returns null. The public static settings are read only while init builds the client,
 * so changing them afterwards does not affect it. A helper also opens every file in the root of
 * the assets folder as a stream.
 */
package com.pelronor.hybird.module.mdescc.utils;

import android.app.Application;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class OkHttpUtils {

    /**
     * Stays null until init builds the client; init only assigns it while it is still null.
     */
    private static OkHttpClient httpInstance = null;
    public static int RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;  //10M
    public static String RESPONSE_CACHE = "cache_name";
    public static int HTTP_CONNECT_TIMEOUT = 20 * 1000; //20S
    public static int HTTP_READ_TIMEOUT = 20 * 1000; //20S

    //获取HTTP请求类单例对象
    public static OkHttpClient getInstance() {
        // Returns null if init has not run yet.
        return httpInstance;
    }

    public static void init(Application application) {
        if (httpInstance == null) {
            synchronized (com.pingan.ai.request.biap.net.OkHttpUtils.class) {
                // The second null check inside the lock stops a caller that waited on the lock
                // from building a second client.
                if (httpInstance == null) {
                    OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
//启动本地缓存
                    String path = application.getCacheDir().getAbsolutePath() + "/HttpCache/";
                    // With the default values the cache lives in <cacheDir>/HttpCache/cache_name,
                    // capped at 10 * 1024 * 1024 = 10485760 bytes.
                    File cacheFile = new File(path, RESPONSE_CACHE);
                    Cache cache = new Cache(cacheFile, RESPONSE_CACHE_SIZE);
                    okHttpClient.cache(cache);
//http 超时时间设置
                    okHttpClient.connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
                    // Both timeouts are 20 * 1000 = 20000 with TimeUnit.MILLISECONDS, which is 20
                    // seconds.
                    okHttpClient.readTimeout(HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS);
                    //HTTP 失败自动重练
                    okHttpClient.retryOnConnectionFailure(true);

                    //host 验证
                    okHttpClient.hostnameVerifier(HOSTNAME_VERIFIER);
                    httpInstance = okHttpClient.build();
                }
            }
        }
    }

    //读取assets目录下所有文件作为证书
    private static List<InputStream> getAllCert(Application application) {
        String[] allFileName;
        try {
            // Lists only the root of the assets folder; if the listing fails, the array is empty
            // and the method returns an empty list.
            allFileName = application.getAssets().list("");
        } catch (IOException e) {
            allFileName = new String[0];
        }
        List<InputStream> result = new ArrayList<>(allFileName.length);
        for (int i = 0; i < allFileName.length; i++) {
            String fileName = allFileName[i];
            try {
                // Each stream is returned open, so the caller must close it. A file that fails to
                // open is logged and skipped, so the list can be shorter than the listing.
                result.add(application.getAssets().open(fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * host 验证（使用系统默认验证）
     */
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Looks up the platform default verifier on every call rather than keeping one.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
}

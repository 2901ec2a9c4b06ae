/*
 * Holds one process-wide OkHttpClient that init builds lazily with a disk response cache, connect
 * and read timeouts, retry on connection failure and a hostname verifier that delegates to the
 * platform default. getInstance returns null until init has run. The public static settings are
 * read only while init builds the client, so changing them later has no effect.
 */
package com.pingan.ai.request.biap.net;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class OkHttpUtils {

    /**
     * Null until the first init call; never replaced afterwards.
     */
    private static OkHttpClient httpInstance;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    public static int RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;

    public static String RESPONSE_CACHE = "cache_name";

    /**
     * 20 * 1000 = 20000, applied as milliseconds, so 20 seconds.
     */
    public static int HTTP_CONNECT_TIMEOUT = 20 * 1000;

    public static int HTTP_READ_TIMEOUT = 20 * 1000;

    public static OkHttpClient getInstance() {
        return httpInstance;
    }

    public static void init(Application application) {
        if (httpInstance == null) {
            // The outer check skips locking once the client exists; the inner check stops a second
            // waiting thread from building another client.
            synchronized (OkHttpUtils.class) {
                if (httpInstance == null) {

                    OkHttpClient.Builder okHttpClient = new OkHttpClient().newBuilder();
                    // The cache lives in a file named by RESPONSE_CACHE under "<app cache
                    // dir>/HttpCache/".
                    String cachePath = application.getCacheDir().getAbsolutePath() + "/HttpCache/";
                    File file = new File(cachePath,RESPONSE_CACHE);
                    okHttpClient.cache(new Cache(file, RESPONSE_CACHE_SIZE));
                    okHttpClient.connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
                    okHttpClient.readTimeout(HTTP_READ_TIMEOUT,
                            TimeUnit.MILLISECONDS);

                    okHttpClient.retryOnConnectionFailure(true);
                    okHttpClient.hostnameVerifier(HOSTNAME_VERIFIER);

                    httpInstance = okHttpClient.build();
                }
            }
        }
    }


    /**
     * If listing the assets root fails, the list is empty. Entries that fail to open are skipped,
     * so the list can be shorter than the listing. The caller must close the returned streams.
     */
    private static List<InputStream> getAllCert(Application application) {
        String[] cert;
        try {
            cert = application.getAssets().list("");
        } catch (IOException e) {
            cert = new String[0];
        }
        List<InputStream> certList = new ArrayList<>(cert.length);
        for (int i = 0; i < cert.length; ++i) {
            try {
                certList.add(application.getAssets().open(cert[i]));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return certList;
    }

    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        /**
         * Verify that the host name is an acceptable match with the server's
         * authentication scheme.
         *
         * @param hostname
         *            the host name
         * @param session
         *            SSLSession used on the connection to host
         * @return true if the host name is acceptable
         */
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Returns whatever the platform default verifier decides for this host and session.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}

/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the HTTP client holder of the log upload (see LogCollector).
 */
package com.pingan.ai.net.core;

import android.app.Application;

import com.pingan.ai.net.http.HttpClient;

public class HttpManager {

    private static final HttpManager instance = new HttpManager();

    private HttpClient httpClient;

    public static HttpManager getInstance() {
        return instance;
    }

    public void init(Application application) {
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
}

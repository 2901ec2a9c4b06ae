/*
 * Stand-in for part of the Ping An face SDK (proprietary, not to be had): the timeouts of the log upload's HTTP client (see LogCollector).
 */
package com.pingan.ai.net.http;

import java.util.concurrent.TimeUnit;

public class HttpClient {

    private final long readTimeout;
    private final long writeTimeout;
    private final long connectTimeout;

    private HttpClient(Builder builder) {
        readTimeout = builder.readTimeout;
        writeTimeout = builder.writeTimeout;
        connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private long readTimeout;
        private long writeTimeout;
        private long connectTimeout;

        public Builder readTimeout(long timeout, TimeUnit unit) {
            readTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            writeTimeout = unit.toMillis(timeout);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            connectTimeout = unit.toMillis(timeout);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}

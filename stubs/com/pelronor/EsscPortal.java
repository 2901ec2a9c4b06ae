/*
 * Stand-in for the ESSC portal, the electronic social-security card server that EsscSDK and MDescc talk to
 * (ssc.mohrss.gov.cn, its test host, and the "sit" host 203.0.113.10 of MDescc's envType 3). The portal can't be
 * had here; this one runs on this machine (127.0.0.1, an ephemeral port; MDescc's envType 3 reaches it through
 * the widget config's mdescc.sitUrl) and does its part from what it gets: /portal/token/check gives the SDK
 * version check's verdict, /portal/token/sign signs the fields it is sent with the channel's access key,
 * /portal/forward answers the face check's photo checks, and /portal/ answers the H5 pages the app opens (their
 * route and signed query follow the '#', as the app builds them).
 */
package com.pelronor;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EsscPortal {

    private static final String PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">\n"
            + "<title>电子社保卡</title></head>\n"
            + "<body><p id=\"route\"></p>\n"
            + "<button onclick=\"Native.jsCallToNativeWithDict(JSON.stringify({actionType:'001',route:route}))\">完成</button>\n"
            + "<button onclick=\"Native.h5closeSDK()\">关闭</button>\n"
            + "<script>\n"
            + "var hash = location.hash.slice(1), route = hash.split('?')[0];\n"
            + "document.getElementById('route').textContent = hash;\n"
            + "window.Hybrid = { nativTojsbackWithClose: function () { return false; } };\n"
            + "if (window.Native) { Native.setNativeTitle(document.title); }\n"
            + "</script></body></html>\n";

    /** channelNo -> the channel's access key */
    public final Map<String, String> accessKeys = new ConcurrentHashMap<>();
    /** the lowest SDK version the portal serves */
    public volatile String minSdkVersion = "1.0.2";
    /** every request received, as "METHOD path[ body]" */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** the last query string /portal/token/sign answered */
    public volatile String signed;

    private final HttpServer server;

    public EsscPortal(String channelNo, String accessKey) throws IOException {
        accessKeys.put(channelNo, accessKey);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                requests.add(exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
                if ("/portal/token/check".equals(path)) {
                    check(exchange, JSONObject.parseObject(body));
                } else if ("/portal/token/sign".equals(path)) {
                    sign(exchange, JSONObject.parseObject(body));
                } else if ("/portal/forward".equals(path)) {
                    checkPhoto(exchange, exchange.getRequestURI().getQuery(), JSONObject.parseObject(body));
                } else if ("/portal/".equals(path)) {
                    send(exchange, 200, "text/html", PAGE);
                } else {
                    send(exchange, 404, "text/plain", "not found");
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The SDK version check: "000000" when the SDK is at least minSdkVersion. */
    private void check(HttpExchange exchange, JSONObject request) throws IOException {
        String[] have = request.getString("_sdk_version").split("\\.");
        String[] need = minSdkVersion.split("\\.");
        int diff = 0;
        for (int i = 0; diff == 0 && i < Math.max(have.length, need.length); i++) {
            diff = (i < have.length ? Integer.parseInt(have[i]) : 0) - (i < need.length ? Integer.parseInt(need[i]) : 0);
        }
        send(exchange, 200, "application/json", (diff >= 0 ? answer("000000", "成功") : answer("100002", "SDK版本过低，请升级")).toJSONString());
    }

    /**
     * Signs the fields sent, the access key aside, for a channel whose access key they carry: the non-empty fields
     * sorted by name as a query string, then sign = hex HMAC-SHA256 of that string under the access key.
     */
    private void sign(HttpExchange exchange, JSONObject request) throws IOException {
        String accessKey = accessKeys.get(String.valueOf(request.getString("channelNo")));
        if (accessKey == null || !accessKey.equals(request.getString("accessKey"))) {
            send(exchange, 403, "application/json", answer("100001", "渠道号或接入密钥不正确").toJSONString());
            return;
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> field : new TreeMap<>(request).entrySet()) {
            String value = field.getValue() == null ? "" : field.getValue().toString();
            if (!"accessKey".equals(field.getKey()) && !value.isEmpty()) {
                query.append(query.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(query.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            signed = query.append("&sign=").append(hex).toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        send(exchange, 200, "application/json", answer("000000", "成功").fluentPut("result", signed).toJSONString());
    }

    /**
     * The photo checks of the face liveness check (service = ecard/v1/sign/check/photo, ecard/v1/photo/valid,
     * ecard/v1/auth/face): "000000" when the channel is known, the person's fields that the service needs are there
     * (name and social-security number; the sign number for photo/valid) and aac201 is a JPEG photo.
     */
    private void checkPhoto(HttpExchange exchange, String query, JSONObject request) throws IOException {
        String service = query == null ? "" : query.replace("service=", "");
        String[] needed = service.endsWith("photo/valid") ? new String[]{"signNo"} : new String[]{"aac002", "aac003"};
        String refused = accessKeys.containsKey(String.valueOf(request.getString("channelNo"))) ? null : "渠道号不正确";
        for (String field : needed) {
            if (refused == null && (request.getString(field) == null || request.getString(field).isEmpty())) {
                refused = field + "不能为空";
            }
        }
        byte[] photo = request.getString("aac201") == null ? new byte[0] : Base64.getDecoder().decode(request.getString("aac201"));
        if (refused == null && (photo.length < 2 || (photo[0] & 0xff) != 0xff || (photo[1] & 0xff) != 0xd8)) {
            refused = "照片不是jpg图片";
        }
        send(exchange, 200, "application/json", (refused == null ? answer("000000", "成功") : answer("100003", refused)).toJSONString());
    }

    private static JSONObject answer(String msgCode, String msg) {
        return new JSONObject().fluentPut("msgCode", msgCode).fluentPut("msg", msg);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

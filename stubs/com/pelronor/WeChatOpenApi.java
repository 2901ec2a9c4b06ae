/*
 * Stand-in for WeChat's open API (https://api.weixin.qq.com), the sign-in service MDWeiXin's getToken,
 * refreshToken and getUserInfo call: sns/oauth2/access_token, sns/oauth2/refresh_token, sns/userinfo.
 * The real service can't be had here: this one runs on this machine (127.0.0.1, an ephemeral port) and
 * answers each request only from what it carries: the tokens and openid it hands out are made from the
 * code it is given (a refresh token gives them back), a userinfo names the openid it is asked for, and a
 * request missing a parameter, or with a token it never handed out, gets WeChat's error reply.
 */
package com.pelronor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WeChatOpenApi {

    /**
     * Starts the stand-in; answers its address, to use in place of https://api.weixin.qq.com.
     */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sns/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String answer;
                try {
                    answer = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
                } catch (JSONException e) {
                    answer = e.toString();
                }
                EsscPortal.send(exchange, 200, "application/json", answer);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && eq < pair.length() - 1) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String answer(String path, Map<String, String> q) throws JSONException {
        if (path.equals("/sns/oauth2/access_token")) {
            String missing = missing(q, "appid", "secret", "code");
            return missing != null ? error(41008, "missing " + missing) : tokens(q.get("code"));
        } else if (path.equals("/sns/oauth2/refresh_token")) {
            String missing = missing(q, "appid", "refresh_token");
            if (missing != null) {
                return error(41008, "missing " + missing);
            }
            String token = q.get("refresh_token");
            return token.startsWith("REFRESH_") ? tokens(token.substring(8)) : error(40030, "invalid refresh_token");
        } else if (path.equals("/sns/userinfo")) {
            String missing = missing(q, "access_token", "openid");
            if (missing != null) {
                return error(41001, "missing " + missing);
            }
            if (!q.get("access_token").startsWith("ACCESS_")) {
                return error(40001, "invalid credential, access_token is invalid");
            }
            return new JSONObject().put("openid", q.get("openid")).toString();
        }
        return error(40066, "invalid url");
    }

    private static String missing(Map<String, String> q, String... names) {
        for (String name : names) {
            if (!q.containsKey(name)) {
                return name;
            }
        }
        return null;
    }

    private static String tokens(String code) throws JSONException {
        return new JSONObject().put("access_token", "ACCESS_" + code).put("expires_in", 7200)
                .put("refresh_token", "REFRESH_" + code).put("openid", "OPENID_" + code).toString();
    }

    private static String error(int errcode, String errmsg) throws JSONException {
        return new JSONObject().put("errcode", errcode).put("errmsg", errmsg).toString();
    }
}

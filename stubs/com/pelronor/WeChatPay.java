/*
 * Stand-in for WeChat Pay's unified order (https://api.mch.weixin.qq.com/pay/unifiedorder), the billing
 * service PayTool places orders with. The real service can't be had here: this one runs on this machine
 * (127.0.0.1, an ephemeral port), reads the order XML it is sent and answers as for an order not yet paid:
 * a prepay id made from the order's out_trade_no, never a paid result. An order missing appid, mch_id,
 * out_trade_no, total_fee or sign gets a FAIL naming it.
 */
package com.pelronor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeChatPay {

    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>");

    /**
     * Starts the stand-in; answers its unified-order URL.
     */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/unifiedorder", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                EsscPortal.send(exchange, 200, "text/xml", answer(EsscPortal.read(exchange.getRequestBody())));
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/pay/unifiedorder";
    }

    private static String answer(String xml) {
        Map<String, String> order = new HashMap<>();
        Matcher field = FIELD.matcher(xml);
        while (field.find()) {
            order.put(field.group(1), field.group(2) != null ? field.group(2) : field.group(3));
        }
        for (String name : new String[]{"appid", "mch_id", "out_trade_no", "total_fee", "sign"}) {
            if (order.get(name) == null || order.get(name).isEmpty()) {
                return "<xml><return_code>FAIL</return_code><return_msg>missing " + name + "</return_msg></xml>";
            }
        }
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg>"
                + "<appid>" + order.get("appid") + "</appid><mch_id>" + order.get("mch_id") + "</mch_id>"
                + "<nonce_str>" + order.get("nonce_str") + "</nonce_str><result_code>SUCCESS</result_code>"
                + "<prepay_id>wx" + order.get("out_trade_no") + "</prepay_id>"
                + "<trade_type>" + order.get("trade_type") + "</trade_type></xml>";
    }
}

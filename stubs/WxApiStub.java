/*
 * A plain stand-in for the WeChat API: it answers the paths WxServiceImpl calls with values made
 * from the request, or WeChat's error JSON for a wrong secret, token or code (every app id takes
 * the secret given at start). Run: java stubs/WxApiStub.java PORT [SECRET]
 */
package org.garlatro.cloud.stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

public class WxApiStub {

    /** The last menu created. */
    public static volatile String menu;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "secret");
    }

    public static HttpServer start(int port, String secret) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> q = new HashMap<>();
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                q.put(pair.replaceAll("=.*", ""), pair.replaceAll("^[^=]*=?", ""));
            }
            String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).lines().collect(Collectors.joining());
            String path = exchange.getRequestURI().getPath();
            String appId = q.get("appid");
            String code = q.getOrDefault("js_code", q.getOrDefault("code", find(body, "code")));
            String openId = q.getOrDefault("openid", "openid-" + code);
            String answer;
            if (appId != null && !secret.equals(q.get("secret"))) {
                answer = error(40001, "invalid credential");
            } else if ("".equals(code)) {
                answer = error(40029, "invalid code");
            } else if (path.equals("/cgi-bin/token") || path.equals("/sns/oauth2/access_token")) {
                answer = json("{'access_token':'token-%s','expires_in':7200,'openid':'%s'}", appId, openId);
            } else if (path.equals("/sns/jscode2session")) {
                answer = json("{'openid':'%s','session_key':'session-%s','unionid':'union-%1$s'}", openId, code);
            } else if (!q.getOrDefault("access_token", "").startsWith("token-")) {
                answer = error(40001, "invalid access_token");
            } else if (path.equals("/cgi-bin/menu/create")) {
                menu = body;
                answer = error(0, "ok");
            } else if (path.equals("/cgi-bin/user/info") || path.equals("/sns/userinfo")) {
                answer = json("{'openid':'%s','unionid':'union-%1$s','nickname':'nick-%1$s','headimgurl':'head-%1$s'}", openId);
            } else if (path.equals("/wxa/business/getuserphonenumber")) {
                // WeChat returns the user's bound number; here it is derived from the code's hash.
                String phone = String.format("138%08d", Math.abs((long) code.hashCode()) % 100000000);
                answer = json("{'phone_info':{'phoneNumber':'%s','purePhoneNumber':'%1$s','countryCode':'86'}}", phone);
            } else if (path.equals("/cgi-bin/qrcode/create")) {
                answer = json("{'ticket':'ticket-%s','expire_seconds':%s}", find(body, "scene_id"), find(body, "expire_seconds"));
            } else {
                answer = error(40066, "invalid url");
            }
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String find(String body, String field) {
        Matcher m = java.util.regex.Pattern.compile("\"" + field + "\":\"?([^\",}]*)").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private static String json(String template, Object... values) {
        return String.format(template, values).replace('\'', '"');
    }

    private static String error(int code, String message) {
        return json("{'errcode':%s,'errmsg':'%s'}", code, message);
    }
}

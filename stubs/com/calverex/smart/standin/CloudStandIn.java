/*
 * Cloud stand-in (the cloud is a server that commands devices, not rebuilt here): a plain HTTP
 * server on 127.0.0.1. It answers each API call by the API's name ("a") with the data a test or the
 * example gave it, keeps every request it got, and answers an error for an API it has no data for.
 * Any other path (e.g. a signed upload URL taking a PUT) is answered the same way when given data,
 * with 404 when not.
 * An encrypted post body ("et" set) is decrypted with the key ThingNetworkSecurity derives.
 */
package com.calverex.smart.standin;

import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.network.ThingNetworkSecurity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CloudStandIn implements AutoCloseable {

    /**
     * One request as the stand-in got it.
     */
    public static final class Received {
        public final String api;
        public final Map<String, String> query;
        public final Map<String, String> form;
        /** The post data as plain JSON text, decrypted where the request encrypted it. */
        public final String postData;

        Received(String api, Map<String, String> query, Map<String, String> form, String postData) {
            this.api = api;
            this.query = query;
            this.form = form;
            this.postData = postData;
        }
    }

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private volatile boolean gzip;

    public CloudStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.json";
    }

    /** Answers the API with success and this result (a bean, list, map, string or value). */
    public void answer(String api, Object result) {
        JSONObject body = new JSONObject();
        body.put("success", true);
        body.put("result", result);
        body.put("t", System.currentTimeMillis());
        answers.put(api, body.toJSONString());
    }

    public void fail(String api, String errorCode, String errorMsg) {
        JSONObject body = new JSONObject();
        body.put("success", false);
        body.put("errorCode", errorCode);
        body.put("errorMsg", errorMsg);
        body.put("t", System.currentTimeMillis());
        answers.put(api, body.toJSONString());
    }

    /** Answers the API with this body as it is. */
    public void answerRaw(String api, String body) {
        answers.put(api, body);
    }

    /** Sends every answer gzip-compressed, marked with x-content-compress. */
    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public List<Received> requests() {
        return received;
    }

    public Received last(String api) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).api.equals(api)) {
                return received.get(i);
            }
        }
        return null;
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String decrypt(String requestId, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ThingNetworkSecurity.encryptPostData(requestId, null), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String api = query.getOrDefault("a", exchange.getRequestURI().getPath());
        String postData = form.get("postData");
        String answer = answers.get(api);
        if (postData != null && query.containsKey("et")) {
            try {
                postData = decrypt(query.get("requestId"), postData);
            } catch (Exception e) {
                answer = "{\"success\":false,\"errorCode\":\"DECRYPT_FAILED\",\"errorMsg\":\"" + e + "\"}";
            }
        }
        received.add(new Received(api, query, form, postData));
        int status = 200;
        if (answer == null && !query.containsKey("a")) {
            // A file PUT to a path the test gave no answer for (e.g. an upload URL) is refused.
            status = 404;
            answer = "";
        }
        if (answer == null) {
            answer = "{\"success\":false,\"errorCode\":\"API_NOT_FOUND\",\"errorMsg\":\"no data for " + api + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().add("x-content-compress", "gzip");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

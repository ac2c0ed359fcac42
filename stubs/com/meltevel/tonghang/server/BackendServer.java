/*
 * Stand-in for the app's own backend, which can't be had here: a plain JDK HTTP server on
 * 127.0.0.1 that reads requests as RetrofitUtil.MyInterceptor and UploadImageUtil send them
 * (form or multipart; field a = JSON of the call's fields, b/c/d = signature, time, salt, which
 * are not checked; e/f = user id and token) and answers Result JSON. The data lives in Backend.
 * Start: new BackendServer(port).start() (port 0 = any free one), then baseUrl(); or run main
 * with the port. SMS codes are printed and can be read with lastCode(mobile).
 */
package com.meltevel.tonghang.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every request while holding the lock on its Backend, so calls run one at a time even with
 * four pool threads, and start must come before port, baseUrl or stop. /api/ calls are parsed into
 * a Backend.Req. If e is given, f must equal that user's token or the reply is 401. The result of
 * Backend.call, or a Refuse, is then sent as code/msg/data JSON with HTTP status 200. /files/
 * paths serve stored bytes, and any other path renders Backend.page.
 */
public class BackendServer {

    private final int port;
    private final Gson gson = new Gson();
    private final Backend backend = new Backend();
    private HttpServer server;
    private ExecutorService pool;

    public BackendServer(int port) {
        this.port = port;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("[backend] listening at " + s.baseUrl());
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        backend.baseUrl = baseUrl();
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the host the app's setting points at; the calls are under /api/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last SMS code made for this mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (backend) {
            return backend.codes.get(mobile);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            synchronized (backend) {
                if (path.startsWith("/api/")) {
                    api(ex, path.substring(5));
                } else if (path.startsWith("/files/")) {
                    // the app asks for "<url>!cover.h"; the suffix picks no other size here
                    String name = path.substring(7).replaceAll("!.*$", "");
                    byte[] data = backend.files.get(name);
                    send(ex, data == null ? 404 : 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
                } else {
                    String html = backend.page(path);
                    send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                            html == null ? null : html.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", null);
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String call) throws IOException {
        Backend.Req req = new Backend.Req();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> top = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), top, req);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    top.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        // the call's own fields: the JSON in a, plus any plain part sent beside it
        for (Map.Entry<String, String> f : top.entrySet()) {
            if (f.getKey().length() > 1) req.p.put(f.getKey(), f.getValue());
        }
        if (top.get("a") != null) {
            for (Map.Entry<String, JsonElement> f : JsonParser.parseString(top.get("a")).getAsJsonObject().entrySet()) {
                if (!f.getValue().isJsonNull()) req.p.put(f.getKey(), f.getValue().getAsString());
            }
        }
        req.uploads.sort(Comparator.comparing(u -> u.field));

        String userId = top.get("e");
        if (userId != null && !userId.isEmpty()) {
            req.user = backend.userById(userId);
            if (req.user == null || req.user.token == null || !req.user.token.equals(top.get("f"))) {
                send(ex, 401, "text/plain", null);
                return;
            }
            req.user.active = backend.now();
        }

        Map<String, Object> result = new LinkedHashMap<>();
        try {
            Object data = backend.call(call, req);
            result.put("code", 200);
            result.put("msg", "ok");
            result.put("data", data);
        } catch (Backend.Refuse r) {
            result.put("code", r.code);
            result.put("msg", r.getMessage());
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    /** Splits a multipart body: files go to req.uploads, text parts to fields. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Backend.Req req) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // the CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                int from = headEnd + 4;
                int to = next - 2; // the CRLF before the next delimiter
                byte[] content = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, content, 0, content.length);
                if (filename != null) {
                    req.uploads.add(new Backend.Upload(name, filename, content));
                } else if (name != null && !fields.containsKey(name)) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}

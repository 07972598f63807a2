// Replacement for the app's backend server, which can't be had: an HTTP server on the JDK's
// com.sun.net.httpserver with in-memory state (Store), answering every API path the app calls.
//
// Java API (tests start it in-process):
//   FenvivexServer s = new FenvivexServer(0).start();   // 0 = a free loopback port
//   s.url()  -> "http://127.0.0.1:<port>"  (give it to Properties.saveHost);  s.port();  s.stop();
//   s.store()  -> the in-memory state (users, pets, petbos, messages, ... and helpers
//                 addUser / session / addPet / addPetbo / setRelease to set up data directly)
//   s.lastCode(to) / s.outbox(to) -> the SMS/mail codes the server sent to a phone or mail address
// Stub-only HTTP path for runs: GET /stub/outbox?to=<phone or mail>  (JSON array, oldest first).
// Alone: java com.fenvivex.server.FenvivexServer <port>
package com.fenvivex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FenvivexServer {
    public interface Handler { Object handle(Req r) throws Exception; }

    /** An error answered in the envelope: code is a Code constant name. */
    public static class Fail extends RuntimeException {
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    static Fail bad(String msg) { return new Fail("ILLEGAL_ARGUMENT", msg); }
    static Fail denied(String msg) { return new Fail("INSUFFICIENT_AUTHORITY", msg); }
    static void check(boolean ok, String msg) { if (!ok) throw bad(msg); }

    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final int wantedPort;
    private HttpServer http;

    public FenvivexServer(int port) {
        wantedPort = port;
        Users.register(this);
        Pets.register(this);
        Petbos.register(this);
        Platform.register(this);
    }

    void on(String path, Handler h) { routes.put(path, h); }

    public FenvivexServer start() throws IOException {
        // The server listens on the loopback address only, so, unlike the backend it replaces,
        // only clients on the same machine can reach it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fenvivex-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() { if (http != null) http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port(); }
    public Store store() { return store; }

    public List<Store.Sent> outbox(String to) {
        synchronized (store) {
            List<Store.Sent> l = new ArrayList<>();
            for (Store.Sent s : store.outbox) if (to == null || s.to.equals(to)) l.add(s);
            return l;
        }
    }

    public String lastCode(String to) {
        List<Store.Sent> l = outbox(to);
        return l.isEmpty() ? null : l.get(l.size() - 1).code;
    }

    public static void main(String[] args) throws IOException {
        FenvivexServer s = new FenvivexServer(Integer.parseInt(args[0])).start();
        System.out.println("Fenvivex replacement server at " + s.url());
    }

    // ---------------------------------------------------------------- request

    /** One API call: its params (JSON body or multipart text parts), uploaded files and session. */
    public static class Req {
        final Store st;
        final Map<String, Object> p;
        final Map<String, List<Store.FileRef>> files;
        final String token;
        String newToken;

        Req(Store st, Map<String, Object> p, Map<String, List<Store.FileRef>> files, String token) {
            this.st = st; this.p = p; this.files = files; this.token = token;
        }

        /** The session user or null (anonymous). */
        Store.User viewer() { return st.bySession(token); }

        Store.User user() {
            Store.User u = viewer();
            if (u == null) throw new Fail("SESSION_FAILURE", "登录已失效，请重新登录");
            return u;
        }

        boolean has(String k) { return p.get(k) != null && !"".equals(p.get(k)); }
        String str(String k) { Object v = p.get(k); return v == null ? null : v.toString(); }

        String text(String k, String what) {
            String s = str(k);
            check(s != null && !s.trim().isEmpty(), what + "不能为空");
            return s.trim();
        }

        Double dbl(String k) { return Store.toDouble(p.get(k)); }
        Long lng(String k) { Double d = dbl(k); return d == null ? null : d.longValue(); }
        long id(String k) { Long v = lng(k); check(v != null, "缺少参数" + k); return v; }
        int num(String k, int def) { Long v = lng(k); return v == null ? def : v.intValue(); }

        @SuppressWarnings("unchecked")
        Map<String, Object> map(String k) {
            Object v = p.get(k);
            if (v instanceof String) try { v = Json.parse((String) v); } catch (RuntimeException e) { v = null; }
            return v instanceof Map ? (Map<String, Object>) v : null;
        }

        List<Store.FileRef> filesOf(String k) { List<Store.FileRef> l = files.get(k); return l == null ? new ArrayList<>() : l; }
        Store.FileRef file(String k) { List<Store.FileRef> l = filesOf(k); return l.isEmpty() ? null : l.get(0); }
        int start() { return Math.max(0, num("start", 0)); }
        int max() { return Math.max(0, num("max", 10)); }
        /** The search keyword, trimmed and lower-cased ("" when none). */
        String keyword() { return has("keyword") ? str("keyword").trim().toLowerCase() : ""; }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            byte[] body = readAll(ex.getRequestBody());
            Handler h = routes.get(path);
            if (h != null) api(ex, h, body);
            else if (web(ex, path)) return;
            else if ("POST".equals(ex.getRequestMethod()))
                send(ex, 200, "application/json; charset=UTF-8", envelope("NON_EXISTENT", "接口不存在", null));
            else send(ex, 404, "text/plain", "not found".getBytes());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, Handler h, byte[] body) throws IOException {
        String code = "SUCCESS", msg = "成功";
        Object result = null;
        Req r;
        synchronized (store) {
            store.base = base(ex);
            try {
                r = parse(ex, body);
                result = h.handle(r);
                if (r.newToken != null) ex.getResponseHeaders().set("Fenvivex-Ring", r.newToken);
            } catch (Fail f) {
                code = f.code; msg = f.getMessage(); result = null;
            } catch (Exception e) {
                e.printStackTrace();
                code = "SERVER_ERROR"; msg = "服务器错误：" + e; result = null;
            }
        }
        send(ex, 200, "application/json; charset=UTF-8", envelope(code, msg, result));
    }

    private static byte[] envelope(String code, String msg, Object result) {
        Map<String, Object> envelope = Json.obj("code", code, "message", msg, "detail", msg);
        envelope.put("resultObject", result);
        return Json.write(envelope).getBytes(StandardCharsets.UTF_8);
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    @SuppressWarnings("unchecked")
    private Req parse(HttpExchange ex, byte[] body) {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> p = new LinkedHashMap<>();
        Map<String, List<Store.FileRef>> files = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && bm.find()) {
            for (Object[] part : multipart(body, bm.group(1))) {
                String name = (String) part[0], type = (String) part[2];
                byte[] data = (byte[]) part[3];
                if (part[1] == null) {
                    String v = new String(data, StandardCharsets.UTF_8);
                    p.put(name, "null".equals(v) ? null : v);
                } else {
                    String meta = null;
                    if (type != null && type.indexOf(';') > 0) {
                        meta = type.substring(type.indexOf(';') + 1).trim();
                        type = type.substring(0, type.indexOf(';')).trim();
                    }
                    boolean video = type != null && type.startsWith("video") || name.equals("petboVideo");
                    files.computeIfAbsent(name, k -> new ArrayList<>()).add(store.addFile(data, type, video, meta));
                }
            }
        } else if (body.length > 0) {
            Object o = Json.parse(new String(body, StandardCharsets.UTF_8));
            if (o instanceof Map) p.putAll((Map<String, Object>) o);
        }
        String token = ex.getRequestHeaders().getFirst("Fenvivex-Ring");
        return new Req(store, p, files, token == null || token.trim().isEmpty() ? null : token.trim());
    }

    /** Parts of a multipart body: {name, filename, content type, bytes}. */
    private static List<Object[]> multipart(byte[] body, String boundary) {
        List<Object[]> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int st = pos + delim.length;
            if (st + 1 < body.length && body[st] == '-' && body[st + 1] == '-') break;
            int next = indexOf(body, delim, st);
            int hEnd = indexOf(body, crlf2, st);
            if (next < 0 || hEnd < 0) break;
            String headers = new String(body, st, hEnd - st, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher t = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
            if (n.find())
                parts.add(new Object[]{n.group(1), f.find() ? f.group(1) : null, t.find() ? t.group(1).trim() : null,
                        Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2))});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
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

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            try {
                if (e > 0) q.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) { }
        }
        return q;
    }

    /** Non-API GET paths: files, web pages, APK, the stub outbox. True when answered. */
    private boolean web(HttpExchange ex, String path) throws IOException {
        String[] seg = path.substring(1).split("/");
        Map<String, String> q = query(ex);
        synchronized (store) {
            store.base = base(ex);
            if (seg[0].equals("stub") && seg.length == 2 && seg[1].equals("outbox")) {
                List<Object> l = new ArrayList<>();
                for (Store.Sent s : outbox(q.get("to")))
                    l.add(Json.obj("to", s.to, "channel", s.channel, "text", s.text, "code", s.code, "time", s.time));
                send(ex, 200, "application/json; charset=UTF-8", Json.write(l).getBytes(StandardCharsets.UTF_8));
                return true;
            }
            if (seg[0].equals("files") && seg.length >= 2) return Files.serve(ex, store, seg);
            if (seg[0].equals("download") && seg.length == 2) {
                Store.Release rel = store.release;
                if (rel.apk == null || !path.equals(rel.path())) return false;
                send(ex, 200, "application/vnd.android.package-archive", rel.apk);
                return true;
            }
            String html = Platform.page(store, seg, q, store.bySession(ex.getRequestHeaders().getFirst("Fenvivex-Ring")));
            if (html == null) return false;
            send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
    }
}

// Stand-in of the app's backend (and of the EasyAPI and Qiniu servers it also calls): a small in-memory HTTP server.
package com.ellatec.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BackendServer implements HttpHandler {
    interface Api {
        Object call(Req q) throws Exception;
    }

    /** A failed request: answered as {"status":status,"msg":msg}. */
    static class Fail extends RuntimeException {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A file or other raw answer. */
    static class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    final Store st;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        st = new Store(url());
        Accounts.register(this);
        Doctors.register(this);
        Plans.register(this);
        Pages.register(this);
        http.createContext("/", this);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastCode(String phone) {
        Store.Code c = st.codes.get(phone);
        return c == null ? null : c.code;
    }

    /** What the stand-in holds in a table (tests check what the app sent). */
    public synchronized java.util.List<JSONObject> rows(String table) {
        return st.where(table, o -> true);
    }

    /** Adds a row that only the other side makes (a notification, ...), with its id and times. */
    public synchronized JSONObject add(String table, JSONObject row) {
        return st.add(table, row);
    }

    public static void main(String[] a) throws IOException {
        BackendServer b = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(b.url());
    }

    void on(String name, Api api) {
        apis.put(name, api);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req q = new Req(this, ex);
            Api api = route(q.path);
            if (api == null) {
                code = 404;
                out = fail("0", "没有这个接口: " + q.path);
            } else {
                synchronized (this) {
                    out = api.call(q);
                }
            }
        } catch (Fail f) {
            // A failure is still sent with HTTP 200 as status/msg JSON, also on the Qiniu upload
            // route, whereas Qiniu answers its errors with a 4xx or 5xx code and an error field.
            out = fail(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("0", "服务器错误: " + e);
        }
        Raw r = out instanceof Raw ? (Raw) out
                : out instanceof String ? new Raw("text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
                : new Raw("application/json; charset=utf-8", JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body);
        }
    }

    /** Exact name first, then the longest registered prefix ending in "/" (pages with an id, files). */
    private Api route(String path) {
        Api a = apis.get(path);
        for (int i = path.length() - 1; a == null && i >= 0; i--) {
            if (path.charAt(i) == '/') a = apis.get(path.substring(0, i + 1));
        }
        return a;
    }

    static JSONObject fail(String status, String msg) {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("msg", msg);
        return o;
    }

    static JSONObject ok(String msg) {
        return fail("1", msg);
    }

    /** One request: path without the leading "/", query and form fields, uploaded files. */
    static class Req {
        final BackendServer b;
        final Store s;
        final String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(BackendServer b, HttpExchange ex) throws IOException {
            this.b = b;
            this.s = b.st;
            path = ex.getRequestURI().getPath().substring(1);
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, sep, 0);
            while (at >= 0) {
                int start = at + sep.length + 2;
                int next = indexOf(body, sep, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    String name = attr(head, "name");
                    byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    if (attr(head, "filename") != null) files.put(name, data);
                    else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
                }
                at = next;
            }
        }

        private static String attr(String head, String a) {
            int i = head.indexOf(" " + a + "=\"");
            if (i < 0) i = head.indexOf(";" + a + "=\"");
            if (i < 0) return null;
            int from = i + a.length() + 3;
            return head.substring(from, head.indexOf('"', from));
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
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            return o.toByteArray();
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
        }

        String need(String k, String msg) {
            String v = s(k);
            if (v == null) throw new Fail("0", msg);
            return v;
        }

        long id(String k) {
            String v = s(k);
            try {
                return v == null ? 0 : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() {
            return Math.max(1, (int) id("query.begin"));
        }

        /** The signed-in user of accessToken; an unknown token answers status "-9". */
        JSONObject user() {
            Long uid = s.tokens.get(String.valueOf(p.get("accessToken")));
            if (uid == null) throw new Fail("-9", "登录已失效，请重新登录");
            return s.byId("users", uid);
        }

        long uid() {
            return user().getLongValue("id");
        }
    }
}

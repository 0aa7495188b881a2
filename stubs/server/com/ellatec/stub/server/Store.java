// Stand-in of the app's backend: its in-memory state, seeded from seed.json, and the helpers the APIs share.
package com.ellatec.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {
    static class Code {
        String code, type;
        long expires;
        boolean used;
    }

    final JSONObject seed;
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private long nextId = 1000;

    Store(String base) {
        String text;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            text = new String(o.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json missing", e);
        }
        // The first line is a comment; "@/" stands for this server's address.
        seed = JSON.parseObject(text.substring(text.indexOf('\n') + 1).replace("@/", base));
        for (String k : seed.keySet()) {
            Object v = seed.get(k);
            if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
                List<JSONObject> l = new ArrayList<>();
                for (Object o : (JSONArray) v) {
                    JSONObject row = (JSONObject) o;
                    if (row.containsKey("addTime") && !row.containsKey("updateTime")) row.put("updateTime", row.get("addTime"));
                    l.add(row);
                }
                tables.put(k, l);
            }
        }
    }

    List<JSONObject> t(String name) {
        List<JSONObject> l = tables.get(name);
        if (l == null) tables.put(name, l = new ArrayList<>());
        return l;
    }

    long nextId() {
        return nextId++;
    }

    JSONObject add(String table, JSONObject row) {
        row.put("id", nextId());
        if (!row.containsKey("addTime")) row.put("addTime", now());
        row.put("updateTime", row.getString("addTime"));
        t(table).add(row);
        return row;
    }

    JSONObject byId(String table, long id) {
        for (JSONObject o : t(table)) if (o.getLongValue("id") == id) return o;
        return null;
    }

    JSONObject need(String table, long id, String msg) {
        JSONObject o = byId(table, id);
        if (o == null) throw new BackendServer.Fail("0", msg);
        return o;
    }

    List<JSONObject> where(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : t(table)) if (p.test(o)) l.add(o);
        return l;
    }

    JSONObject first(String table, Predicate<JSONObject> p) {
        List<JSONObject> l = where(table, p);
        return l.isEmpty() ? null : l.get(0);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Newest first by addTime (then id). */
    static List<JSONObject> newest(List<JSONObject> l) {
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("addTime")).thenComparing(o -> o.getLongValue("id")).reversed());
        return l;
    }

    /** Page of 10 rows, page numbers from 1. */
    static <T> List<T> page(List<T> l, int page) {
        int from = Math.min(l.size(), (page - 1) * 10);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + 10)));
    }

    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject(true);
        if (o != null) for (String k : keys) if (o.get(k) != null) r.put(k, o.get(k));
        return r;
    }

    // ---- shared views ----

    JSONObject hospital(long id) {
        return pick(byId("hospitals", id), "id", "name", "address");
    }

    /** A doctor as the beans read it; distance in km when a position is given. */
    JSONObject doctor(long id, Double lat, Double lng) {
        JSONObject d = byId("doctors", id);
        if (d == null) return null;
        JSONObject r = pick(d, "id", "name", "level", "job", "skill", "commentScore", "appointmentSize",
                "appointmentPrice", "ifAppointment", "ifDiagnosis", "ifCoupon", "state", "intro");
        JSONObject h = byId("hospitals", d.getLongValue("hospitalId"));
        r.put("hospital", hospital(d.getLongValue("hospitalId")));
        JSONObject u = new JSONObject();
        u.put("id", d.get("id"));
        u.put("photo", d.get("photo"));
        u.put("nickname", d.get("name"));
        r.put("user", u);
        if (lat != null && lng != null && h != null) r.put("distance", distance(lat, lng, h.getDoubleValue("lat"), h.getDoubleValue("lng")));
        return r;
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.toRadians(1), a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }

    JSONObject userView(JSONObject u) {
        JSONObject r = pick(u, "id", "username", "nickname", "photo", "intro", "symptom", "male", "birthday", "height",
                "weight", "custom", "marital", "upBlood", "downBlood", "idCard", "age", "job", "deviceToken", "clientId");
        r.put("id", u.getString("id"));
        return r;
    }

    /** A signed-in reply (LoginBean): a new accessToken for the user. */
    JSONObject login(JSONObject u, String msg) {
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString((u.getString("id") + ":" + nextId() + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        tokens.put(token, u.getLongValue("id"));
        JSONObject r = BackendServer.ok(msg);
        JSONObject at = new JSONObject();
        at.put("accessToken", token);
        at.put("expiresIn", 30 * 24 * 3600);
        r.put("accessToken", at);
        r.put("user", userView(u));
        r.put("bind", true);
        return r;
    }

    /** A tiny valid PNG, one opaque orange pixel that shows on white rows and green headers (the images this stand-in serves). */
    static byte[] png() {
        return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4PIMBAAQNAYx2ZjPRAAAAAElFTkSuQmCC");
    }

    /** A short MP3: an ID3 tag and two silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz). */
    static byte[] mp3() {
        byte[] b = new byte[10 + 2 * 417];
        System.arraycopy(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0}, 0, b, 0, 10);
        for (int f = 0; f < 2; f++) {
            int at = 10 + f * 417;
            b[at] = (byte) 0xFF;
            b[at + 1] = (byte) 0xFB;
            b[at + 2] = (byte) 0x90;
            b[at + 3] = (byte) 0x64;
        }
        return b;
    }
}

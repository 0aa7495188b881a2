// Stand-in of the app's backend: accounts, SMS codes, profile, third-party sign-in, info lists, upgrade check, Qiniu uploads and files;
// also WeChat's sign-in API.
package com.ellatec.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.ellatec.stub.server.BackendServer.Fail;
import com.ellatec.stub.server.BackendServer.Raw;
import com.ellatec.stub.server.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import static com.ellatec.stub.server.BackendServer.fail;
import static com.ellatec.stub.server.BackendServer.ok;

class Accounts {
    private static final String[] PROFILE = {"symptom", "nickname", "photo", "idCard", "age", "birthday", "height",
            "weight", "job", "intro", "deviceToken", "custom", "marital"};
    private static final Random RANDOM = new Random();

    static void register(BackendServer b) {
        b.on("info/level", q -> with(ok("获取成功"), "levels", q.s.seed.get("levels")));
        b.on("info/job", q -> with(ok("获取成功"), "jobs", q.s.seed.get("jobs")));
        b.on("info/symptom", q -> with(ok("获取成功"), "symptoms", q.s.seed.get("symptoms")));
        b.on("app-upgrade/check.json", q -> {
            JSONObject up = q.s.seed.getJSONObject("appUpgrade");
            if (!"com.ellatec".equals(q.s("query.appPackage"))) return fail("0", "没有这个应用");
            return q.id("query.versionCode") < up.getLongValue("versionCode")
                    ? with(ok("发现新版本"), "appUpgrade", up) : fail("0", "已是最新版本");
        });
        b.on("captcha/send", Accounts::sendCode);
        b.on("captcha/login", q -> {
            String phone = mobile(q);
            checkCode(q, phone, "login");
            JSONObject u = byName(q, phone);
            if (u == null) u = newUser(q, phone, null);
            return signIn(q, u);
        });
        b.on("user/login", q -> {
            String phone = q.need("user.username", "请输入手机号");
            String pw = q.need("user.password", "请输入密码");
            JSONObject u = byName(q, phone);
            if (u == null) throw new Fail("0", "该手机号未注册");
            if (!pw.equals(u.getString("password"))) throw new Fail("0", "密码错误");
            return signIn(q, u);
        });
        b.on("user/signup", q -> {
            String phone = mobile(q);
            String pw = q.need("user.password", "请输入密码");
            if (byName(q, phone) != null) throw new Fail("0", "该手机号已注册");
            checkCode(q, phone, "signup");
            return q.s.login(newUser(q, phone, pw), "注册成功");
        });
        b.on("forget-password/reset", q -> {
            String phone = mobile(q);
            String pw = q.need("user.password", "请输入新密码");
            if (!pw.equals(q.s("user.confirmPassword"))) throw new Fail("0", "两次输入的密码不一致");
            JSONObject u = byName(q, phone);
            if (u == null) throw new Fail("0", "该手机号未注册");
            checkCode(q, phone, "password");
            u.put("password", pw);
            return ok("密码重置成功");
        });
        b.on("user/updatePassword", q -> {
            JSONObject u = q.user();
            if (!String.valueOf(q.s("oldPassword")).equals(u.getString("password"))) throw new Fail("0", "原密码错误");
            u.put("password", q.need("user.password", "请输入新密码"));
            q.s.tokens.values().removeIf(id -> id == u.getLongValue("id"));
            return ok("密码修改成功，请重新登录");
        });
        b.on("user/update", q -> {
            JSONObject u = q.user();
            for (String f : PROFILE) if (q.s("user." + f) != null) u.put(f, q.s("user." + f));
            if (q.s("user.male") != null) u.put("male", Boolean.valueOf(q.s("user.male")));
            return with(ok("修改成功"), "user", q.s.userView(u));
        });
        b.on("blood/save", q -> {
            JSONObject u = q.user();
            JSONObject row = new JSONObject();
            row.put("userId", u.get("id"));
            for (String k : new String[]{"up", "down"}) {
                if (q.s("blood." + k) == null) continue;
                u.put(k + "Blood", q.s("blood." + k));
                row.put(k, q.s("blood." + k));
            }
            q.s.add("bloods", row);
            return with(ok("保存成功"), "user", q.s.userView(u));
        });
        b.on("persistent/check", q -> {
            String brand = String.valueOf(q.s("query.mobileBrand"));
            JSONObject g = q.s.first("guides", o -> o.getString("brand").equalsIgnoreCase(brand));
            if (g == null) g = q.s.first("guides", o -> o.getString("brand").equals("default"));
            StringBuilder imgs = new StringBuilder();
            for (Object img : g.getJSONArray("imgs")) imgs.append(img).append(',');
            JSONObject eeg = new JSONObject();
            eeg.put("brand", g.get("brand"));
            eeg.put("imgs", imgs.toString());
            return with(ok("获取成功"), "eeg", eeg);
        });
        b.on("third-party/login", q -> {
            String platform = q.need("thirdParty.platform", "缺少平台"), name = q.need("thirdParty.username", "缺少账号");
            JSONObject tp = q.s.first("thirdParties", o -> platform.equals(o.getString("platform")) && name.equals(o.getString("username")));
            if (tp != null) return signIn(q, q.s.byId("users", tp.getLongValue("userId")));
            return with(ok("请绑定手机号"), "bind", false);
        });
        b.on("third-party/save", q -> {
            JSONObject u = q.user();
            String platform = q.need("thirdParty.platform", "缺少平台"), name = q.need("thirdParty.username", "缺少账号");
            JSONObject other = q.s.first("thirdParties", o -> platform.equals(o.getString("platform")) && name.equals(o.getString("username")));
            if (other != null && other.getLongValue("userId") != u.getLongValue("id")) throw new Fail("0", "该账号已绑定其他手机号");
            q.s.t("thirdParties").removeIf(o -> o.getLongValue("userId") == u.getLongValue("id") && platform.equals(o.getString("platform")));
            JSONObject row = new JSONObject();
            row.put("userId", u.get("id"));
            row.put("platform", platform);
            row.put("username", name);
            row.put("nickname", q.s("thirdParty.nickname"));
            row.put("photo", q.s("thirdParty.photo"));
            q.s.add("thirdParties", row);
            if (u.getString("nickname") == null || u.getString("nickname").isEmpty()) u.put("nickname", q.s("thirdParty.nickname"));
            if (u.getString("photo") == null || u.getString("photo").isEmpty()) u.put("photo", q.s("thirdParty.photo"));
            return ok("绑定成功");
        });
        b.on("third-party/delete", q -> {
            long uid = q.uid();
            String platform = q.need("thirdParty.platform", "缺少平台"), name = q.s("thirdParty.username");
            boolean gone = q.s.t("thirdParties").removeIf(o -> o.getLongValue("userId") == uid && platform.equals(o.getString("platform"))
                    && (name == null || name.equals(o.getString("username"))));
            return gone ? ok("解绑成功") : fail("0", "没有绑定该账号");
        });
        b.on("third-party/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject o : q.s.where("thirdParties", o -> o.getLongValue("userId") == uid)) l.add(Store.pick(o, "id", "platform", "username", "nickname", "photo"));
            return with(ok("获取成功"), "thirdParties", l);
        });
        // WeChat's sign-in API: a code the WeChat SDK stand-in issued ("<openid>.<nonce>", good once) for a token
        // and the open id, then that account's profile from the seed's weixinUsers.
        b.on("sns/oauth2/access_token", q -> {
            // The appid, secret and grant_type that WeChat's endpoint requires and checks are not
            // read here; only the code decides the answer.
            String code = String.valueOf(q.s("code"));
            JSONObject u = q.s.first("weixinUsers", o -> code.startsWith(o.getString("openid") + "."));
            if (u == null || q.s.first("weixinTokens", o -> code.equals(o.getString("code"))) != null) {
                return with(with(new JSONObject(), "errcode", 40029), "errmsg", "invalid code");
            }
            JSONObject t = with(with(with(new JSONObject(), "code", code), "openid", u.get("openid")), "expires_in", 7200);
            t.put("access_token", Long.toHexString(RANDOM.nextLong()));
            q.s.add("weixinTokens", t);
            // The answer holds only access_token, expires_in and openid, while WeChat's answer
            // also carries refresh_token and scope.
            return Store.pick(t, "access_token", "expires_in", "openid");
        });
        b.on("sns/userinfo", q -> {
            // A token is found by access_token and openid alone and never runs out here, though
            // expires_in says 7200 seconds; WeChat rejects an expired token.
            JSONObject t = q.s.first("weixinTokens", o -> o.getString("access_token").equals(q.s("access_token")) && o.getString("openid").equals(q.s("openid")));
            return t == null ? with(with(new JSONObject(), "errcode", 40001), "errmsg", "invalid credential")
                    : q.s.first("weixinUsers", o -> o.getString("openid").equals(t.getString("openid")));
        });
        b.on("qiniu/uptoken", q -> {
            String policy = "{\"scope\":\"ellatec\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            // The middle part of this token is random hex, not the HMAC-SHA1 signature of the
            // encoded policy that a Qiniu upload token carries, so a real Qiniu server would not
            // accept it.
            return ok("stand-in:" + Long.toHexString(RANDOM.nextLong()) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
        });
        // Qiniu's form upload: multipart token, key, file.
        b.on("", q -> {
            byte[] file = q.files.get("file");
            if (file == null) return new Raw("text/plain; charset=utf-8", "ellatec backend stand-in".getBytes(StandardCharsets.UTF_8));
            // Only the presence of a token is checked here, whereas Qiniu verifies its signature
            // and deadline and turns away a bad one.
            if (q.s("token") == null) throw new Fail("0", "token not specified");
            // The returned hash is the hex of Arrays.hashCode of the bytes, not Qiniu's etag of
            // the file, so it will not match a hash that Qiniu gives for the same file.
            String hash = Integer.toHexString(Arrays.hashCode(file));
            String key = q.s("key") == null ? hash : q.s("key");
            q.s.files.put(key, file);
            JSONObject r = new JSONObject();
            r.put("key", key);
            r.put("hash", hash);
            return r;
        });
        b.on("qiniu/file/", q -> {
            String key = q.path.substring("qiniu/file/".length());
            byte[] f = q.s.files.get(key);
            if (f == null) throw new Fail("0", "没有这个文件");
            return new Raw(key.matches("(?i).*\\.(png|jpe?g)") ? "image/" + key.substring(key.lastIndexOf('.') + 1).toLowerCase().replace("jpg", "jpeg") : "application/octet-stream", f);
        });
        b.on("files/", q -> {
            if (q.path.endsWith(".mp3")) return new Raw("audio/mpeg", Store.mp3());
            if (q.path.endsWith(".png")) return new Raw("image/png", Store.png());
            if (q.path.endsWith(".apk")) return new Raw("application/vnd.android.package-archive", "PK\3\4ellatec stand-in apk".getBytes(StandardCharsets.ISO_8859_1));
            throw new Fail("0", "没有这个文件");
        });
    }

    static JSONObject with(JSONObject r, String k, Object v) {
        r.put(k, v);
        return r;
    }

    private static String mobile(Req q) {
        String phone = q.need("user.username", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("0", "请输入正确的手机号");
        return phone;
    }

    private static JSONObject byName(Req q, String phone) {
        return q.s.first("users", o -> phone.equals(o.getString("username")));
    }

    private static JSONObject signIn(Req q, JSONObject u) {
        if (q.s("user.clientId") != null) u.put("clientId", q.s("user.clientId"));
        return q.s.login(u, "登录成功");
    }

    private static JSONObject newUser(Req q, String phone, String pw) {
        JSONObject u = new JSONObject();
        u.put("username", phone);
        u.put("password", pw);
        u.put("nickname", "");
        u.put("male", true);
        u.put("custom", "0,0,0,0,0,0");
        u.put("symptom", "0,0,0,0,0");
        return q.s.add("users", u);
    }

    private static Object sendCode(Req q) {
        String phone = q.need("captcha.mobile", "请输入手机号"), type = q.need("captcha.type", "缺少验证码类型");
        if (!phone.matches("1\\d{10}")) throw new Fail("0", "请输入正确的手机号");
        boolean known = byName(q, phone) != null;
        if (type.equals("signup") && known) throw new Fail("0", "该手机号已注册");
        if (type.equals("password") && !known) throw new Fail("0", "该手机号未注册");
        if (!Arrays.asList("login", "signup", "password").contains(type)) throw new Fail("0", "验证码类型错误");
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        c.type = type;
        c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        q.s.codes.put(phone, c);
        System.out.println("SMS code for " + phone + ": " + c.code);
        return ok("验证码已发送");
    }

    private static void checkCode(Req q, String phone, String type) {
        String code = q.need("code", "请输入验证码");
        Store.Code c = q.s.codes.get(phone);
        if (c == null || c.used || !c.type.equals(type) || !c.code.equals(code)) throw new Fail("0", "验证码错误");
        if (System.currentTimeMillis() > c.expires) throw new Fail("0", "验证码已过期");
        c.used = true;
    }
}

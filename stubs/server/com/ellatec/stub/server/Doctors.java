// Stand-in of the app's backend: doctors, comments, consultations, coupons, plan orders, appointments and messages.
package com.ellatec.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.ellatec.stub.server.BackendServer.Fail;
import com.ellatec.stub.server.BackendServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.ellatec.stub.server.Accounts.with;
import static com.ellatec.stub.server.BackendServer.ok;

class Doctors {
    static void register(BackendServer b) {
        b.on("doctor/search", q -> {
            q.uid();
            String name = q.s("query.name"), skill = q.s("query.skill"), order = q.s("query.order");
            Double lat = num(q.s("query.lat")), lng = num(q.s("query.lng"));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject d : q.s.where("doctors", d -> (name == null || d.getString("name").contains(name))
                    && (skill == null || skill.equals(d.getString("job")) || String.valueOf(d.getString("skill")).contains(skill))))
                l.add(q.s.doctor(d.getLongValue("id"), lat, lng));
            List<Object> ranks = new ArrayList<>();
            for (Object lv : q.s.seed.getJSONArray("levels")) ranks.add(((JSONObject) lv).getString("title"));
            Comparator<JSONObject> c = "appointmentSize".equals(order) ? Comparator.comparingInt(o -> -o.getIntValue("appointmentSize"))
                    : "commentScore".equals(order) ? Comparator.comparingDouble(o -> -o.getDoubleValue("commentScore"))
                    // levels are listed highest first
                    : "level".equals(order) ? Comparator.comparingInt(o -> ranks.indexOf(o.getString("level")))
                    : lat != null && lng != null ? Comparator.comparingDouble(o -> o.getDoubleValue("distance"))
                    : Comparator.comparingLong(o -> o.getLongValue("id"));
            if ("false".equals(q.s("query.desc"))) c = c.reversed();
            l.sort(c);
            return with(ok("获取成功"), "doctors", Store.page(l, q.page()));
        });
        b.on("patient/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : Store.newest(q.s.where("patients", o -> o.getLongValue("userId") == uid))) {
                JSONObject r = Store.pick(p, "id", "state", "addTime");
                JSONObject d = q.s.doctor(p.getLongValue("doctorId"), null, null);
                d.put("state", p.getIntValue("state"));
                r.put("doctor", d);
                r.put("hospital", d.get("hospital"));
                l.add(r);
            }
            return with(ok("获取成功"), "patients", Store.page(l, q.page()));
        });
        b.on("doctor-comment/search", q -> {
            q.uid();
            long doctorId = q.id("query.doctorId");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : Store.newest(q.s.where("doctorComments", o -> o.getLongValue("doctorId") == doctorId))) {
                JSONObject r = Store.pick(c, "id", "content", "score", "addTime");
                r.put("doctor", Store.pick(q.s.byId("doctors", doctorId), "id", "name"));
                JSONObject u = q.s.byId("users", c.getLongValue("userId"));
                if (u != null) r.put("user", Store.pick(u, "id", "nickname", "photo"));
                l.add(r);
            }
            return with(ok("获取成功"), "doctorComments", Store.page(l, q.page()));
        });
        b.on("doctor-comment/save", q -> {
            long uid = q.uid();
            JSONObject d = q.s.need("doctors", q.id("doctorComment.doctor.id"), "没有这个医生");
            String content = q.need("doctorComment.content", "请输入评价内容");
            JSONObject cr = null;
            if (q.id("doctorComment.courseReport.id") > 0) {
                cr = q.s.need("courseReports", q.id("doctorComment.courseReport.id"), "没有这个疗程报告");
                if (cr.getLongValue("userId") != uid) throw new Fail("0", "没有这个疗程报告");
                if (cr.get("doctorCommentId") != null) throw new Fail("0", "您已评价过");
            }
            JSONObject c = new JSONObject();
            c.put("userId", uid);
            c.put("doctorId", d.get("id"));
            c.put("content", content);
            if (q.s("doctorComment.score") != null) c.put("score", Double.parseDouble(q.s("doctorComment.score")));
            c.put("planId", q.id("doctorComment.plan.id"));
            q.s.add("doctorComments", c);
            if (cr != null) cr.put("doctorCommentId", c.get("id"));
            double sum = 0;
            int n = 0;
            for (JSONObject o : q.s.where("doctorComments", o -> o.getLongValue("doctorId") == d.getLongValue("id") && o.get("score") != null)) {
                sum += o.getDoubleValue("score");
                n++;
            }
            if (n > 0) d.put("commentScore", Math.round(sum / n * 10) / 10.0);
            return ok("评价成功");
        });
        b.on("diagnosis/save", q -> {
            long uid = q.uid();
            JSONObject d = q.s.need("doctors", q.id("diagnosis.doctor.id"), "没有这个医生");
            if (!d.getBooleanValue("ifDiagnosis")) throw new Fail("0", "该医生暂不支持在线问诊");
            JSONObject g = new JSONObject();
            g.put("userId", uid);
            g.put("doctorId", d.get("id"));
            g.put("content", q.need("diagnosis.content", "请描述您的症状"));
            g.put("intro", q.s("diagnosis.intro"));
            g.put("imgs", q.s("diagnosis.imgs"));
            g.put("state", 0);
            q.s.add("diagnoses", g);
            patient(q, uid, d.getLongValue("id"));
            return with(ok("提交成功"), "diagnosis", Store.pick(g, "id", "state", "addTime"));
        });
        b.on("diagnosis/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject g : Store.newest(q.s.where("diagnoses", o -> o.getLongValue("userId") == uid))) {
                JSONObject r = Store.pick(g, "id", "state", "intro", "content", "addTime");
                r.put("doctor", q.s.doctor(g.getLongValue("doctorId"), null, null));
                l.add(r);
            }
            return with(ok("获取成功"), "diagnosises", Store.page(l, q.page()));
        });
        b.on("diagnosis/view", q -> {
            JSONObject g = diagnosis(q, q.id("id"));
            JSONObject r = Store.pick(g, "id", "state", "intro", "content", "imgs", "addTime");
            r.put("doctor", q.s.doctor(g.getLongValue("doctorId"), null, null));
            List<JSONObject> cs = q.s.where("diagnosisComments", o -> o.getLongValue("diagnosisId") == g.getLongValue("id"));
            cs.sort(Comparator.comparing((JSONObject o) -> o.getString("addTime")).thenComparing(o -> o.getLongValue("id")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : cs) out.add(Store.pick(c, "id", "type", "content", "addTime"));
            r.put("diagnosisComments", out);
            if (g.get("planId") != null) r.put("plan", Plans.view(q.s, q.s.byId("plans", g.getLongValue("planId")), g.getLongValue("userId")));
            return with(ok("获取成功"), "diagnosises", r);
        });
        b.on("diagnosis-comment/save", q -> {
            JSONObject g = diagnosis(q, q.id("diagnosisComment.diagnosis.id"));
            JSONObject c = new JSONObject();
            c.put("diagnosisId", g.get("id"));
            c.put("content", q.need("diagnosisComment.content", "请输入回复内容"));
            c.put("type", q.s("diagnosisComment.type") == null ? "病人回复" : q.s("diagnosisComment.type"));
            q.s.add("diagnosisComments", c);
            return ok("回复成功");
        });
        b.on("coupon/mine", q -> {
            long uid = q.uid();
            String state = q.s("query.state");
            long id = q.id("query.id");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : Store.newest(q.s.where("coupons", o -> o.getLongValue("userId") == uid))) {
                JSONObject r = coupon(q, c);
                if ((state == null || state.equals(r.getString("state"))) && (id <= 0 || fits(q, c, id))) l.add(r);
            }
            return with(with(ok("获取成功"), "total", l.size()), "coupons", Store.page(l, q.page()));
        });
        b.on("plan-order/save", q -> {
            long uid = q.uid();
            JSONObject p = q.s.need("plans", q.id("planOrder.plan.id"), "没有这个方案");
            if (Plans.bought(q.s, uid, p.getLongValue("id"))) throw new Fail("0", "您已购买该方案");
            double price = p.getDoubleValue("price");
            JSONObject o = new JSONObject();
            o.put("userId", uid);
            o.put("planId", p.get("id"));
            o.put("price", price);
            o.put("payPrice", Math.max(0, price - useCoupon(q, "planOrder.coupon.id", price, p.getLongValue("id"), o)));
            o.put("state", o.getDoubleValue("payPrice") == 0 ? 1 : 0);
            q.s.add("planOrders", o);
            return with(ok(o.getIntValue("state") == 1 ? "支付成功" : "下单成功，请支付"), "planOrder", Store.pick(o, "id", "price", "payPrice", "state", "addTime"));
        });
        b.on("appointment/save", q -> {
            long uid = q.uid();
            JSONObject d = q.s.need("doctors", q.id("appointment.doctor.id"), "没有这个医生");
            if (!d.getBooleanValue("ifAppointment")) throw new Fail("0", "该医生暂不支持预约门诊");
            JSONObject a = new JSONObject();
            a.put("userId", uid);
            a.put("doctorId", d.get("id"));
            a.put("day", q.need("appointment.day", "请选择时间"));
            a.put("time", q.need("appointment.time", "请选择时间"));
            a.put("description", q.s("appointment.description"));
            a.put("price", q.s("appointment.price"));
            double price = d.getDoubleValue("appointmentPrice");
            a.put("waitPay", Math.max(0, price - useCoupon(q, "appointment.coupon.id", price, d.getLongValue("id"), a)) + "元");
            a.put("state", 0);
            q.s.add("appointments", a);
            d.put("appointmentSize", d.getIntValue("appointmentSize") + 1);
            patient(q, uid, d.getLongValue("id"));
            return with(ok("预约成功"), "appointment", Store.pick(a, "id", "state", "addTime"));
        });
        b.on("appointment/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : Store.newest(q.s.where("appointments", o -> o.getLongValue("userId") == uid))) l.add(appointment(q, a));
            return with(ok("获取成功"), "appointments", Store.page(l, q.page()));
        });
        b.on("appointment/view", q -> {
            long uid = q.uid();
            JSONObject a = q.s.need("appointments", q.id("id"), "没有这个预约");
            if (a.getLongValue("userId") != uid) throw new Fail("0", "没有这个预约");
            return with(ok("获取成功"), "appointment", appointment(q, a));
        });
        b.on("notification/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject n : Store.page(Store.newest(q.s.where("notifications", o -> o.getLongValue("userId") == uid)), q.page())) {
                n.put("read", true);
                l.add(Store.pick(n, "id", "category", "title", "content", "img", "model", "modelVal", "addTime", "updateTime"));
            }
            return with(ok("获取成功"), "notifications", l);
        });
        b.on("notification-remind/mine", q -> {
            long uid = q.uid();
            JSONObject r = new JSONObject();
            r.put("friendCount", q.s.where("notifications", o -> o.getLongValue("userId") == uid && !o.getBooleanValue("read")).size());
            return with(ok("获取成功"), "notificationremind", r);
        });
    }

    private static Double num(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void patient(Req q, long uid, long doctorId) {
        if (q.s.first("patients", o -> o.getLongValue("userId") == uid && o.getLongValue("doctorId") == doctorId) != null) return;
        JSONObject p = new JSONObject();
        p.put("userId", uid);
        p.put("doctorId", doctorId);
        p.put("state", 0);
        q.s.add("patients", p);
    }

    private static JSONObject diagnosis(Req q, long id) {
        long uid = q.uid();
        JSONObject g = q.s.need("diagnoses", id, "没有这个问诊");
        if (g.getLongValue("userId") != uid) throw new Fail("0", "没有这个问诊");
        return g;
    }

    private static JSONObject appointment(Req q, JSONObject a) {
        JSONObject r = Store.pick(a, "id", "state", "day", "time", "description", "price", "waitPay", "startTime", "endTime",
                "rejectReason", "addTime", "updateTime");
        r.put("doctor", q.s.doctor(a.getLongValue("doctorId"), null, null));
        return r;
    }

    /** 0 unused, 1 used, -1 expired. */
    private static JSONObject coupon(Req q, JSONObject c) {
        JSONObject r = Store.pick(c, "id", "money", "requirement", "endTime", "addTime");
        r.put("state", c.getBooleanValue("used") ? 1 : c.getString("endTime").compareTo(Store.now()) < 0 ? -1 : 0);
        if (c.get("doctorId") != null) {
            JSONObject d = q.s.byId("doctors", c.getLongValue("doctorId"));
            r.put("doctor", Store.pick(d, "id", "name"));
            r.put("hospital", q.s.hospital(d.getLongValue("hospitalId")));
        }
        return r;
    }

    /** A coupon fits a doctor, or a plan of that doctor; one without a doctor fits everything. */
    private static boolean fits(Req q, JSONObject c, long id) {
        if (c.get("doctorId") == null || c.getLongValue("doctorId") == id) return true;
        JSONObject p = q.s.byId("plans", id);
        return p != null && p.get("doctorId") != null && p.getLongValue("doctorId") == c.getLongValue("doctorId");
    }

    /** Takes the coupon named by param (if any) for this price; returns its money. */
    private static double useCoupon(Req q, String param, double price, long forId, JSONObject order) {
        long id = q.id(param);
        if (id <= 0) return 0;
        JSONObject c = q.s.byId("coupons", id);
        if (c == null || c.getLongValue("userId") != q.uid() || coupon(q, c).getIntValue("state") != 0
                || c.getDoubleValue("requirement") > price || !fits(q, c, forId)) throw new Fail("0", "代金券不可用");
        c.put("used", true);
        order.put("couponId", id);
        return c.getDoubleValue("money");
    }
}

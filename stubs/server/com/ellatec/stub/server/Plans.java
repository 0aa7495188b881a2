// Stand-in of the app's backend: plans, favourites, use counts, session reports, course reports, alarms and self-tests.
package com.ellatec.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.ellatec.stub.server.BackendServer.Fail;
import com.ellatec.stub.server.BackendServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.ellatec.stub.server.Accounts.with;
import static com.ellatec.stub.server.BackendServer.ok;

class Plans {
    private static final String[] SERIES = {"points", "upBloods", "downBloods", "angiocarpy", "emotional", "physical", "psychological"};

    static void register(BackendServer b) {
        b.on("plan/search", q -> {
            long uid = q.uid();
            long type = q.id("query.planTypeId");
            String kind = q.s("query.type"), name = q.s("query.name");
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : q.s.where("plans", p -> (type == 0 || p.getLongValue("planTypeId") == type)
                    && (kind == null || kind.equals(p.getString("type"))) && (name == null || p.getString("name").contains(name))))
                l.add(view(q.s, p, uid));
            return with(ok("获取成功"), "plans", Store.page(l, q.page()));
        });
        b.on("plan/mine", q -> {
            long uid = q.uid();
            Set<Long> ids = new LinkedHashSet<>();
            for (JSONObject o : Store.newest(q.s.where("planOrders", o -> o.getLongValue("userId") == uid && o.getIntValue("state") == 1)))
                ids.add(o.getLongValue("planId"));
            List<JSONObject> l = new ArrayList<>();
            for (long id : ids) l.add(view(q.s, q.s.byId("plans", id), uid));
            return with(ok("获取成功"), "plans", Store.page(l, q.page()));
        });
        b.on("plan/view", q -> with(ok("获取成功"), "plan", view(q.s, q.s.need("plans", q.id("id"), "没有这个方案"), q.uid())));
        b.on("favorite/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : Store.newest(q.s.where("favorites", o -> o.getLongValue("userId") == uid))) {
                JSONObject r = Store.pick(f, "id", "addTime");
                r.put("plan", view(q.s, q.s.byId("plans", f.getLongValue("planId")), uid));
                l.add(r);
            }
            return with(ok("获取成功"), "favorites", Store.page(l, q.page()));
        });
        b.on("favorite/save", q -> {
            long uid = q.uid();
            JSONObject p = q.s.need("plans", q.id("favorite.plan.id"), "没有这个方案");
            if (q.s.first("favorites", o -> o.getLongValue("userId") == uid && o.getLongValue("planId") == p.getLongValue("id")) != null)
                return ok("已收藏过该方案");
            JSONObject f = new JSONObject();
            f.put("userId", uid);
            f.put("planId", p.get("id"));
            q.s.add("favorites", f);
            return ok("收藏成功");
        });
        b.on("user-plan/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : q.s.where("userPlans", o -> o.getLongValue("userId") == uid)) {
                JSONObject r = Store.pick(u, "id", "sequence", "count", "addTime");
                r.put("plan", Store.pick(q.s.byId("plans", u.getLongValue("planId")), "id", "name", "total"));
                r.put("planPrescription", Store.pick(prescription(q.s, u.getLongValue("planId"), u.getLongValue("planPrescriptionId")), "id"));
                l.add(r);
            }
            return with(ok("获取成功"), "userPlans", l);
        });
        b.on("user-plan/save", q -> {
            long uid = q.uid();
            JSONObject p = q.s.need("plans", q.id("userPlan.plan.id"), "没有这个方案");
            long pid = p.getLongValue("id"), ppid = q.id("userPlan.planPrescription.id");
            if (prescription(q.s, pid, ppid) == null) throw new Fail("0", "没有这个处方");
            int step = Math.max(1, (int) q.id("userPlan.sequence"));
            JSONObject u = q.s.first("userPlans", o -> o.getLongValue("userId") == uid && o.getLongValue("planId") == pid && o.getLongValue("planPrescriptionId") == ppid);
            if (u == null) {
                u = new JSONObject();
                u.put("userId", uid);
                u.put("planId", pid);
                u.put("planPrescriptionId", ppid);
                q.s.add("userPlans", u);
            }
            u.put("sequence", u.getIntValue("sequence") + step);
            int count = 0;
            List<JSONObject> mine = q.s.where("userPlans", o -> o.getLongValue("userId") == uid && o.getLongValue("planId") == pid);
            for (JSONObject o : mine) count += o.getIntValue("sequence");
            for (JSONObject o : mine) o.put("count", count);
            return with(ok("保存成功"), "userPlan", Store.pick(u, "id", "sequence", "count"));
        });
        b.on("report/save", q -> {
            long uid = q.uid();
            JSONObject p = q.s.need("plans", q.id("report.plan.id"), "没有这个方案");
            String start = q.need("report.startTime", "缺少开始时间");
            JSONObject r = q.s.first("reports", o -> o.getLongValue("userId") == uid && o.getLongValue("planId") == p.getLongValue("id") && start.equals(o.getString("startTime")));
            if (r == null) {
                r = new JSONObject();
                r.put("userId", uid);
                r.put("planId", p.get("id"));
                r.put("doctorId", p.get("doctorId"));
                r.put("planPrescriptionId", q.id("report.planPrescription.id"));
                r.put("startTime", start);
                r.put("endTime", q.s("report.endTime"));
                r.put("longTime", q.s("report.longTime"));
                r.put("type", q.s("report.type"));
                r.put("path", q.s("report.path"));
                for (String k : SERIES) r.put(k, q.s("report." + k) == null ? "" : q.s("report." + k));
                List<JSONObject> open = openCourse(q.s, uid, p.getLongValue("id"));
                r.put("count", open.size() + 1);
                q.s.add("reports", r);
                open.add(r);
                if (open.size() >= p.getIntValue("total")) closeCourse(q.s, p, open);
            }
            JSONObject out = Store.pick(r, "id", "count", "startTime");
            if (r.get("courseReportId") != null) out.put("courseReport", Store.pick(q.s.byId("courseReports", r.getLongValue("courseReportId")), "id", "count"));
            return with(ok("保存成功"), "report", out);
        });
        b.on("record/save", q -> {
            long uid = q.uid();
            JSONObject e = new JSONObject();
            e.put("userId", uid);
            for (String k : q.p.keySet()) if (k.startsWith("ecg.")) e.put(k.substring(4), q.p.get(k));
            e.put("type", q.s("type"));
            q.s.add("ecgs", e);
            String start = q.s("report.startTime") == null ? q.s("ecg.startTime") : q.s("report.startTime");
            long rid = q.id("ecg.report.id");
            JSONObject r = q.s.first("reports", o -> o.getLongValue("userId") == uid && (o.getLongValue("id") == rid || o.getString("startTime").equals(start)));
            if (r != null && q.s("ecg.path") != null) r.put("path", q.s("ecg.path"));
            return with(ok("保存成功"), "ecg", Store.pick(e, "id"));
        });
        b.on("alarm/save", q -> {
            JSONObject a = new JSONObject();
            a.put("userId", q.uid());
            a.put("planId", q.id("report.plan.id"));
            a.put("startTime", q.need("report.startTime", "缺少开始时间"));
            a.put("longTime", q.s("report.longTime"));
            for (String k : new String[]{"name", "start", "continued", "type", "sequence"}) a.put(k, q.s("alarm." + k));
            q.s.add("alarms", a);
            return with(ok("保存成功"), "alarm", Store.pick(a, "id"));
        });
        b.on("suggest/check", q -> {
            JSONObject s = q.s.seed.getJSONObject("suggests");
            String t = s.getString(String.valueOf(q.id("query.sequence")));
            return ok(t == null ? s.getString("default") : t);
        });
        b.on("course-report/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : Store.newest(q.s.where("courseReports", o -> o.getLongValue("userId") == uid))) {
                JSONObject r = series(q.s, c);
                if (c.get("doctorCommentId") != null) r.put("doctorComment", Store.pick(q.s.byId("doctorComments", c.getLongValue("doctorCommentId")), "id", "content", "score", "addTime"));
                l.add(r);
            }
            return with(ok("获取成功"), "courseReports", Store.page(l, q.page()));
        });
        b.on("report/mine", q -> {
            long uid = q.uid();
            long cid = q.id("query.courseReportId"), pid = q.id("query.planId");
            List<JSONObject> l = cid > 0 ? q.s.where("reports", o -> o.getLongValue("userId") == uid && o.getLongValue("courseReportId") == cid)
                    : openCourse(q.s, uid, pid);
            l.sort(Comparator.comparingInt(o -> -o.getIntValue("count")));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : l) {
                JSONObject v = series(q.s, r);
                v.put("score", r.getIntValue("score"));
                out.add(v);
            }
            return with(ok("获取成功"), "reports", out);
        });
        b.on("report/detail", q -> {
            JSONObject r = report(q);
            JSONObject v = Store.pick(r, "id", "score", "startTime", "endTime", "longTime", "count");
            v.put("score", r.getIntValue("score"));
            v.put("user", Store.pick(q.s.byId("users", r.getLongValue("userId")), "id"));
            v.put("plan", Store.pick(q.s.byId("plans", r.getLongValue("planId")), "id", "name"));
            List<JSONObject> alarms = new ArrayList<>();
            for (JSONObject a : q.s.where("alarms", a -> a.getLongValue("userId") == r.getLongValue("userId")
                    && a.getLongValue("planId") == r.getLongValue("planId") && r.getString("startTime").equals(a.getString("startTime"))))
                alarms.add(Store.pick(a, "id", "name", "type", "sequence", "start", "continued"));
            v.put("alarmCounts", alarms);
            return with(ok("获取成功"), "report", v);
        });
        b.on("report/editScore", q -> {
            JSONObject r = report(q);
            int score = (int) q.id("report.score");
            if (score < 1 || score > 5) throw new Fail("0", "请选择评分");
            r.put("score", score);
            return ok("评分成功");
        });
        b.on("survey/mine", q -> {
            long uid = q.uid();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : Store.newest(q.s.where("surveys", o -> o.getLongValue("userId") == uid))) {
                JSONObject r = Store.pick(s, "id", "score", "addTime");
                r.put("examineScore", Store.pick(s, "content"));
                l.add(r);
            }
            return with(ok("获取成功"), "surveys", Store.page(l, q.page()));
        });
    }

    static boolean bought(Store s, long uid, long planId) {
        return s.first("planOrders", o -> o.getLongValue("userId") == uid && o.getLongValue("planId") == planId && o.getIntValue("state") == 1) != null;
    }

    /** A plan as the beans read it; state 1 when this user has bought it. */
    static JSONObject view(Store s, JSONObject p, long uid) {
        if (p == null) return null;
        JSONObject r = Store.pick(p, "id", "name", "type", "category", "description", "total", "duration", "price", "planPrescriptions");
        r.put("state", bought(s, uid, p.getLongValue("id")) ? 1 : 0);
        if (p.get("doctorId") != null) r.put("doctor", Store.pick(s.byId("doctors", p.getLongValue("doctorId")), "id", "name"));
        return r;
    }

    private static JSONObject prescription(Store s, long planId, long id) {
        JSONObject p = s.byId("plans", planId);
        if (p != null) for (Object o : p.getJSONArray("planPrescriptions")) if (((JSONObject) o).getLongValue("id") == id) return (JSONObject) o;
        return null;
    }

    private static JSONObject report(Req q) {
        long uid = q.uid();
        JSONObject r = q.s.need("reports", q.id("id"), "没有这个报告");
        if (r.getLongValue("userId") != uid) throw new Fail("0", "没有这个报告");
        return r;
    }

    /** The user's reports of a plan not yet in a course report, oldest first. */
    private static List<JSONObject> openCourse(Store s, long uid, long planId) {
        List<JSONObject> l = s.where("reports", o -> o.getLongValue("userId") == uid && o.getLongValue("planId") == planId && o.get("courseReportId") == null);
        l.sort(Comparator.comparingInt(o -> o.getIntValue("count")));
        return l;
    }

    /** All sessions done: a course report whose series hold one mean value per session. */
    private static void closeCourse(Store s, JSONObject plan, List<JSONObject> sessions) {
        JSONObject c = new JSONObject();
        JSONObject first = sessions.get(0), last = sessions.get(sessions.size() - 1);
        c.put("userId", first.get("userId"));
        c.put("planId", plan.get("id"));
        c.put("doctorId", plan.get("doctorId"));
        c.put("count", sessions.size());
        c.put("startTime", first.get("startTime"));
        c.put("endTime", last.get("endTime"));
        c.put("longTime", first.get("longTime"));
        for (String k : SERIES) {
            StringBuilder sb = new StringBuilder();
            for (JSONObject r : sessions) {
                long sum = 0;
                int n = 0;
                for (String v : r.getString(k).split(",")) {
                    if (v.trim().matches("-?\\d+(\\.\\d+)?")) {
                        sum += Math.round(Double.parseDouble(v.trim()));
                        n++;
                    }
                }
                if (n > 0) sb.append(sb.length() > 0 ? "," : "").append(sum / n);
            }
            c.put(k, sb.toString());
        }
        s.add("courseReports", c);
        for (JSONObject r : sessions) r.put("courseReportId", c.get("id"));
    }

    /** A session or course report: plan, doctor and the series. */
    private static JSONObject series(Store s, JSONObject r) {
        JSONObject v = Store.pick(r, "id", "count", "startTime", "endTime", "longTime", "addTime");
        for (String k : SERIES) v.put(k, r.getString(k) == null ? "" : r.getString(k));
        v.put("plan", Store.pick(s.byId("plans", r.getLongValue("planId")), "id", "name", "type", "total"));
        if (r.get("doctorId") != null) v.put("doctor", Store.pick(s.byId("doctors", r.getLongValue("doctorId")), "id", "name"));
        return v;
    }
}

// Stand-in of the app's backend (and of the EasyAPI feedback page): the web pages the app opens, and the billing stand-in.
package com.ellatec.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellatec.stub.server.BackendServer.Api;
import com.ellatec.stub.server.BackendServer.Fail;
import com.ellatec.stub.server.BackendServer.Req;

import static com.ellatec.stub.server.Accounts.with;
import static com.ellatec.stub.server.BackendServer.fail;

class Pages {
    static void register(BackendServer b) {
        JSONObject texts = b.st.seed.getJSONObject("pages");
        for (String path : texts.keySet()) {
            JSONObject t = texts.getJSONObject(path);
            b.on(path, q -> page(t.getString("title"), t.getString("body")));
        }
        Api examine = html(q -> {
            String token = token(q);
            return page("用户自测", "<p>" + q.s.seed.getJSONObject("examine").getString("intro") + "</p>"
                    + "<p><a href=\"" + q.b.url() + "examine/intro?accessToken=" + token + "\">开始自测</a></p>"
                    + "<p><a href=\"mod:index\">返回</a></p>");
        });
        b.on("examine/", examine);
        b.on("examine", examine);
        b.on("examine/intro", html(q -> {
            String token = token(q);
            StringBuilder f = new StringBuilder("<form method=\"get\" action=\"" + q.b.url() + "examine/result\">"
                    + "<input type=\"hidden\" name=\"accessToken\" value=\"" + esc(token) + "\"/>");
            JSONArray qs = q.s.seed.getJSONObject("examine").getJSONArray("questions");
            for (int i = 0; i < qs.size(); i++) {
                JSONArray a = qs.getJSONObject(i).getJSONArray("a");
                f.append("<p>").append(i + 1).append(". ").append(qs.getJSONObject(i).getString("q")).append("</p>");
                for (int j = 0; j < a.size(); j++)
                    f.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j)
                            .append(j == 0 ? "\" checked/>" : "\"/>").append(a.getString(j)).append("</label> ");
            }
            return page("开始自测", f.append("<p><input type=\"submit\" value=\"提交\"/></p></form>").toString());
        }));
        b.on("examine/result", html(q -> {
            long uid = q.uid();
            JSONObject ex = q.s.seed.getJSONObject("examine");
            int n = ex.getJSONArray("questions").size(), score = 0;
            StringBuilder answers = new StringBuilder();
            for (int i = 0; i < n; i++) {
                int v = (int) Math.max(0, Math.min(3, q.id("q" + i)));
                score += v;
                answers.append(i > 0 ? "," : "").append(v);
            }
            String level = "";
            for (Object o : ex.getJSONArray("levels")) {
                if (score <= ((JSONObject) o).getIntValue("max")) {
                    level = ((JSONObject) o).getString("text");
                    break;
                }
            }
            JSONObject s = new JSONObject();
            s.put("userId", uid);
            s.put("score", score);
            s.put("answers", answers.toString());
            s.put("content", "<p>自测得分：<font color='#20a871'>" + score + "</font> 分</p><p>" + level + "</p>");
            q.s.add("surveys", s);
            return page("自测详情", s.getString("content") + "<p><a href=\"mod:examine\">完成</a> <a href=\"mod:index\">返回首页</a></p>");
        }));
        b.on("survey/view", html(q -> {
            JSONObject s = q.s.need("surveys", q.id("id"), "没有这个自测结果");
            return page("自测结果", "<p>" + s.getString("addTime") + "</p>" + s.getString("content"));
        }));
        b.on("notification/view/", html(q -> {
            JSONObject n = q.s.need("notifications", Long.parseLong("0" + q.path.substring(18).replaceAll("\\D", "")), "没有这条消息");
            n.put("read", true);
            return page(n.getString("title"), "<p>" + n.getString("addTime") + "</p>"
                    + (n.getString("img") == null ? "" : "<p><img src=\"" + n.getString("img") + "\" width=\"100%\"/></p>")
                    + "<p>" + esc(n.getString("content")) + "</p>");
        }));
        b.on("courseReport/view.jsp", html(q -> {
            long uid = q.uid();
            JSONObject c = q.s.need("courseReports", q.id("courseReportId"), "没有这个疗程报告");
            if (c.getLongValue("userId") != uid) throw new Fail("0", "没有这个疗程报告");
            JSONObject p = q.s.byId("plans", c.getLongValue("planId"));
            return page("疗程报告", "<h3>" + esc(p.getString("name")) + "</h3>"
                    + "<p>疗程：" + c.get("count") + "/" + p.get("total") + " 次</p>"
                    + "<p>时间：" + c.get("startTime") + " 至 " + c.get("endTime") + "</p>"
                    + row("每次平均心率", c.getString("points")) + row("收缩压", c.getString("upBloods"))
                    + row("舒张压", c.getString("downBloods")) + row("心血管指数", c.getString("angiocarpy"))
                    + row("情绪指数", c.getString("emotional")) + row("生理指数", c.getString("physical"))
                    + row("心理指数", c.getString("psychological"))
                    + "<p><a href=\"" + q.b.url() + "examine/intro?accessToken=" + esc(q.s("accessToken")) + "\">去自测</a></p>");
        }));
        b.on("alarm/view.jsp", html(q -> {
            long uid = q.uid();
            JSONObject a = q.s.need("alarms", q.id("id"), "没有这条报警");
            if (a.getLongValue("userId") != uid) throw new Fail("0", "没有这条报警");
            JSONObject s = q.s.seed.getJSONObject("suggests");
            String advice = s.getString(a.getString("sequence"));
            return page("报警详情", "<h3>" + esc(a.getString("name")) + "</h3>"
                    + "<p>调理开始：" + a.get("startTime") + "</p><p>发生位置：" + a.get("start") + "</p>"
                    + "<p>持续：" + a.get("continued") + "</p><p>" + (advice == null ? s.getString("default") : advice) + "</p>");
        }));
        b.on("planOrder/nativePay", html(q -> {
            JSONObject o = order(q);
            JSONObject p = q.s.byId("plans", o.getLongValue("planId"));
            String pay = "/planOrder/pay?accessToken=" + token(q) + "&id=" + o.get("id");
            return page("支付订单", "<h3>" + esc(p.getString("name")) + "</h3><p>订单号：" + o.get("id") + "</p>"
                    + "<p>金额：¥" + o.get("price") + "</p><p>应付：¥" + o.get("payPrice") + "</p>"
                    + "<p>状态：" + (o.getIntValue("state") == 1 ? "已支付" : "未支付") + "</p>"
                    + "<p><button onclick=\"PINGPP_ANDROID_SDK.callPay('" + pay + "')\">立即支付</button></p>"
                    + "<p><a href=\"mod:index\">返回</a> <a href=\"mod:back\">回到首页</a></p>");
        }));
        // The billing stand-in: no payment channel answers, so the order stays unpaid.
        b.on("planOrder/pay", q -> with(with(fail("0", "支付未完成"), "planOrder", Store.pick(order(q), "id", "price", "payPrice", "state")), "paid", false));
        b.on("planOrder/success.jsp", q -> page("支付成功", "<p>支付成功，方案已加入“我的方案”。</p><p><a href=\"mod:back\">回到首页</a></p>"));
        b.on("planOrder/fail.jsp", q -> page("支付失败", "<p>支付未完成，请稍后重试。</p><p><a href=\"mod:back\">回到首页</a></p>"));
        // EasyAPI's feedback page.
        b.on("feedback", q -> {
            if (q.s("content") == null) return page("意见反馈", "<form method=\"post\" action=\"" + q.b.url() + "feedback\">"
                    + "<input type=\"hidden\" name=\"appKey\" value=\"" + esc(q.s("appKey")) + "\"/>"
                    + "<p><textarea name=\"content\" rows=\"6\" style=\"width:100%\" placeholder=\"请输入您的意见\"></textarea></p>"
                    + "<p><input name=\"contact\" placeholder=\"联系方式（选填）\"/></p><p><input type=\"submit\" value=\"提交\"/></p></form>");
            JSONObject f = new JSONObject();
            f.put("appKey", q.s("appKey"));
            f.put("content", q.s("content"));
            f.put("contact", q.s("contact"));
            q.s.add("feedbacks", f);
            return page("意见反馈", "<p>感谢您的反馈！</p>");
        });
    }

    /** A page whose failures show as a page. */
    private static Api html(Api a) {
        return q -> {
            try {
                return a.call(q);
            } catch (Fail f) {
                return page("提示", "<p>" + esc(f.getMessage()) + "</p>");
            }
        };
    }

    private static String token(Req q) {
        q.user();
        return q.s("accessToken");
    }

    private static JSONObject order(Req q) {
        long uid = q.uid();
        JSONObject o = q.s.need("planOrders", q.id("id"), "没有这个订单");
        if (o.getLongValue("userId") != uid) throw new Fail("0", "没有这个订单");
        return o;
    }

    private static String row(String name, String values) {
        return "<p>" + name + "：" + (values == null || values.isEmpty() ? "无" : esc(values)) + "</p>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }
}

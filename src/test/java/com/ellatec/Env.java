package com.ellatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bangqu.base.Inteface;
import com.ellatec.bean.LoginBean;
import com.ellatec.stub.server.BackendServer;
import com.ellatec.util.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** What every job test shares: a fresh backend stand-in that the app's settings point at, and waiting on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class Env {
    public static final String PHONE = "13800000000", PASSWORD = "123456";
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        Inteface.BASE_URL = server.url();
        Inteface.EASYAPI_URL = server.url();
        Inteface.QINIU_UP_HOST = server.url();
        Inteface.WEIXIN_API_URL = server.url();
        Constants.loginBean = null;
    }

    @After
    public void stopServer() throws InterruptedException {
        // Replies still on their way are handled in this test (200 ms without one), not in the next test's looper.
        for (long quiet = System.nanoTime() + 200_000_000L, end = quiet + 3_000_000_000L; System.nanoTime() - Math.min(quiet, end) < 0; Thread.sleep(10)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = System.nanoTime() + 200_000_000L;
            }
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (the app's HTTP replies arrive there), for 15 s of the monotonic clock. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() - end < 0) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** The rows of an XRefreshView list (its load-more footer left out); 0 before it has an adapter. */
    public static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : ((BaseRecyclerAdapter<?>) rv.getAdapter()).getAdapterItemCount();
    }

    /** A started server that answers every request with 503 and no body: the backend down. */
    public static HttpServer down() throws IOException {
        HttpServer down = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        down.createContext("/", x -> {
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        down.start();
        return down;
    }

    /** Lays the list out and returns the row at an adapter position. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A form POST to the stand-in, as the app sends it. */
    protected String call(String name, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** GETs a page of the stand-in as a WebView would load it. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Signs the seeded user in the way LoginActivity leaves it: Constants.loginBean from user/login. */
    protected LoginBean signIn() throws Exception {
        Constants.loginBean = JSON.parseObject(call("user/login", "user.username", PHONE, "user.password", PASSWORD), LoginBean.class);
        return Constants.loginBean;
    }

    /** The signed-in user buys the plans, the last one newest: ordered as the app orders (plan-order/save), paid here as the billing stand-in never does. */
    protected void buy(String... planIds) throws Exception {
        for (String id : planIds) call("plan-order/save", "accessToken", Constants.loginBean.getAccessToken().getAccessToken(), "planOrder.plan.id", id);
        for (JSONObject o : server.rows("planOrders")) o.put("state", 1);
    }
}

/*
 * Checks MessageActivity's notification list from the test server. A consultation row opens
 * OnlineDateilsActivity, which shows the asked question. A system-message row opens WebActivity on
 * the server's notification page. Returning to the screen reloads only the first page, and
 * scrolling to the end loads the next page. The numbers follow from the seeded data: 5 messages at
 * first. After 8 more there are 13, so a first page holds 10 and the second page adds the
 * remaining 3.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ellatec.Env;
import com.ellatec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MessageActivityTest extends Env {

    @Test
    public void opensAConsultationAsItsDetailsAndASystemMessageAsItsPage() throws Exception {
        signIn();
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The signed-in user starts with five seeded messages.
        waitFor("the messages", () -> a.list.size() == 5);
        RecyclerView rv = a.findViewById(R.id.rvview);
        int consult = 0;
        while (!"diagnosis".equals(a.list.get(consult).getModel())) consult++;
        assertEquals("王明医师回复了您的问诊", ((TextView) row(rv, consult).findViewById(R.id.tvTitle)).getText().toString());
        // The row is laid out across the full 1080 px width.
        assertEquals(1080, row(rv, consult).getWidth());
        row(rv, consult).findViewById(R.id.rlSee).performClick();
        // Robolectric records the started intent without launching it, so the test builds the
        // details activity from that intent.
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(OnlineDateilsActivity.class.getName(), details.getComponent().getClassName());
        OnlineDateilsActivity d = Robolectric.buildActivity(OnlineDateilsActivity.class, details).setup().get();
        TextView asked = d.findViewById(R.id.tvOnlineDateils);
        // The question text arrives after a request, so it is polled rather than read at once.
        waitFor("the consultation", () -> asked.getText().toString().equals("下午经常头痛，颈部发紧。"));

        // the newest is a system message: its content is the row's title
        assertEquals("健康云耳机新版本上线，调理体验全面升级。", ((TextView) row(rv, 0).findViewById(R.id.tvTitle)).getText().toString());
        row(rv, 0).findViewById(R.id.rlSee).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The expected URL is the server base, then notification/view/, then the id of the newest
        // message.
        String url = server.url() + "notification/view/" + a.list.get(0).getId();
        assertEquals(url, page.getStringExtra("url"));
        WebActivity w = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The WebView must load exactly the URL passed in the intent's "url" extra.
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.Wvh5)).getLastLoadedUrl());
        // Fetches the same URL directly to confirm the page holds both the title and the content.
        String html = page(url);
        assertTrue(html, html.contains("系统升级通知") && html.contains("健康云耳机新版本上线，调理体验全面升级。"));
    }

    @Test
    public void aReturnShowsTheFirstPageOnceWithEachRowAsItsKind() throws Exception {
        signIn();
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.rvview);
        waitFor("the messages", () -> a.list.size() == 5);
        // Before the new messages arrive, row 0 is the system message and shows its image.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.ivImg).getVisibility());
        // eight newer consultation messages: the system message's row now holds one of them
        for (int i = 0; i < 8; i++) server.add("notifications", new JSONObject().fluentPut("userId", 1).fluentPut("category", "问诊消息").fluentPut("title", "回复" + i));
        c.pause().resume();
        // 5 + 8 = 13 messages, yet only 10 are listed: the first page.
        waitFor("the first page", () -> a.list.size() == 10);
        // Row 0 is now a consultation, which hides the image and shows its content text.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.ivImg).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tvContent).getVisibility());
        // Measuring and laying out the list gives it a real 1080 by 1000 viewport, so a scroll can
        // reach its end.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1000);
        // A scroll far past the content lands on the bottom, which asks for the next page.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The second page adds the remaining 3 rows, giving 13.
        waitFor("the second page", () -> a.list.size() == 13);
        c.pause().resume();
        // A return replaces the list with the first page, giving 10 rather than 13 or 23.
        waitFor("the first page again", () -> a.list.size() == 10);
    }
}

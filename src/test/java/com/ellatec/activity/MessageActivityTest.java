package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MessageActivityTest extends Env {

    @Test
    public void opensAConsultationAsItsDetailsAndASystemMessageAsItsPage() throws Exception {
        signIn();
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitFor("the messages", () -> a.list.size() == 5);
        RecyclerView rv = a.findViewById(R.id.rvview);
        int consult = 0;
        while (!"diagnosis".equals(a.list.get(consult).getModel())) consult++;
        assertEquals("王明医师回复了您的问诊", ((TextView) row(rv, consult).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(1080, row(rv, consult).getWidth());
        row(rv, consult).findViewById(R.id.rlSee).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(OnlineDateilsActivity.class.getName(), details.getComponent().getClassName());
        OnlineDateilsActivity d = Robolectric.buildActivity(OnlineDateilsActivity.class, details).setup().get();
        TextView asked = d.findViewById(R.id.tvOnlineDateils);
        waitFor("the consultation", () -> asked.getText().toString().equals("下午经常头痛，颈部发紧。"));

        // the newest is a system message: its content is the row's title
        assertEquals("健康云耳机新版本上线，调理体验全面升级。", ((TextView) row(rv, 0).findViewById(R.id.tvTitle)).getText().toString());
        row(rv, 0).findViewById(R.id.rlSee).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        String url = server.url() + "notification/view/" + a.list.get(0).getId();
        assertEquals(url, page.getStringExtra("url"));
        WebActivity w = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.Wvh5)).getLastLoadedUrl());
        String html = page(url);
        assertTrue(html, html.contains("系统升级通知") && html.contains("健康云耳机新版本上线，调理体验全面升级。"));
    }
}

/*
 * Tests MySubscribeActivity, the user's appointment list, with appointments booked through
 * appointment/save added to those the server is seeded with. book returns the new appointment's
 * id. The first test checks row order, doctors and states, and that a row opens
 * SubscribleDateilsActivity with that id. The second test fills more than one page to check
 * loading on scroll and the reload on resume.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ellatec.Env;
import com.ellatec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class MySubscribeActivityTest extends Env {

    /**
     * Day, time, description and price are fixed; only the token and the doctor id change.
     */
    private String book(String token, String doctor) throws Exception {
        return JSON.parseObject(call("appointment/save", "accessToken", token, "appointment.doctor.id", doctor, "appointment.day", "5",
                "appointment.time", "3", "appointment.description", "失眠", "appointment.price", "1")).getJSONObject("appointment").getString("id");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNewAppointmentWithTheSeededOnesAndOpensIt() throws Exception {
        String id = book(signIn().getAccessToken().getAccessToken(), "14");
        MySubscribeActivity a = Robolectric.buildActivity(MySubscribeActivity.class).setup().get();
        // a.list is read directly. Four entries are the new booking plus three seeded ones.
        waitFor("my appointments", () -> a.list.size() == 4);
        RecyclerView rv = a.findViewById(R.id.rvview);
        // The new booking comes first and is still 预约中, and row 0, clicked below, must carry its
        // id.
        String[] doctors = {"刘芳", "张伟", "李静", "王明"}, states = {"预约中", "预约中", "已拒绝", "已同意"};
        for (int i = 0; i < 4; i++) {
            assertEquals(doctors[i], text(row(rv, i), R.id.tvDoctorName));
            assertEquals(states[i], text(row(rv, i), R.id.tvState));
        }
        assertEquals(4, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.llbg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SubscribleDateilsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String token = signIn().getAccessToken().getAccessToken();
        // Nine new bookings plus three seeded ones make 12: a first page of 10 and a second page
        // of 2.
        for (int i = 0; i < 9; i++) book(token, "11");
        ActivityController<MySubscribeActivity> c = Robolectric.buildActivity(MySubscribeActivity.class).setup();
        MySubscribeActivity a = c.get();
        waitFor("the first page", () -> a.list.size() == 10);
        RecyclerView rv = a.findViewById(R.id.rvview);
        // A fixed 1080 by 1000 layout gives the RecyclerView a size, so the scroll can reach its
        // end.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1000);
        rv.scrollBy(0, 100000);
        // Advancing the main looper by 600 ms lets delayed work posted by the scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the second page", () -> a.list.size() == 12);
        // The seeded 王明 appointment ends the combined list.
        assertEquals("王明", a.list.get(11).getDoctor().getName());
        assertEquals(12, rv.getAdapter().getItemCount());
        // back from an appointment: the first page, once
        c.pause().resume();
        // The list goes back to 10 instead of growing to 22, so the reload replaces the entries
        // rather than adding to them.
        waitFor("the first page again", () -> a.list.size() == 10);
    }
}

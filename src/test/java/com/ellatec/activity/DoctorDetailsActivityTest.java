/*
 * Tests the doctor details screen and its comments screen. Doctors come from doctor/search or
 * patient/mine on the backend server, and each screen is opened with the extras its list screen
 * uses. Each test sets token from signIn before calling found(), because found() sends it.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bangqu.base.activity.BangquApplication;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.DoctorSearchBean;
import com.ellatec.bean.PatientMine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.time.Duration;

public class DoctorDetailsActivityTest extends Env {
    private String token;

    /** The details as the doctor list opens them. */
    private DoctorDetailsActivity details(String from, String key, Serializable bean) {
        // The bean goes in through a Bundle and is merged into the intent's extras under the given
        // key.
        Bundle b = new Bundle();
        b.putSerializable(key, bean);
        return Robolectric.buildActivity(DoctorDetailsActivity.class, new Intent().putExtra("from", from).putExtras(b)).setup().get();
    }

    private DoctorSearchBean.DoctorsBean found(String name) throws Exception {
        return JSON.parseObject(call("doctor/search", "accessToken", token, "query.name", name), DoctorSearchBean.class).getDoctors().get(0);
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * The View overload serves list rows and dialog windows as well as screens.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDoctorWithCommentsAndOpensConsultationAndComments() throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        DoctorDetailsActivity a = details("add", "doctorsBean", found("王明"));
        assertEquals("王明", text(a, R.id.tvName));
        assertEquals("主任医生", text(a, R.id.tvDoctorType));
        assertEquals("东方第一人民医院", text(a, R.id.tvHospital));
        assertEquals("神经内科", text(a, R.id.tvRoom));
        assertEquals("失眠、焦虑、神经衰弱", text(a, R.id.tvSkills));
        assertEquals("预约次数\n236", text(a, R.id.tvCount));
        assertEquals("好评率\n96%", text(a, R.id.tvGoodReputation));
        RecyclerView rv = a.findViewById(R.id.rvview);
        // Waits for both 2 adapter items and 2 laid-out children, so getChildAt(0) exists.
        waitFor("comments", () -> rows(rv) == 2 && rv.getChildCount() == 2);
        assertEquals("回复很及时，方案很实用。", text(rv.getChildAt(0), R.id.tvReputation));
        assertEquals("2024-03-12", text(rv.getChildAt(0), R.id.tvTime));
        assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
        ImageView photo = a.findViewById(R.id.ivPhoto);
        // The photo is set later than the text fields, so it is waited for.
        waitFor("photo", () -> photo.getDrawable() != null);
        // the title bar turns from clear to green as the page scrolls
        View bar = (View) a.findViewById(R.id.tvTitle).getParent();
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());
        a.findViewById(R.id.sl).scrollTo(0, 100);
        // Alpha is 255 × scroll / screen height, truncated: with a height of 1000, 255 × 100 /
        // 1000 = 25.5 gives 25.
        assertEquals((int) (255f * 100 / BangquApplication.height), ((ColorDrawable) bar.getBackground()).getAlpha());
        a.findViewById(R.id.rlWenZhen).performClick();
        Intent online = shadowOf(a).getNextStartedActivity();
        assertEquals(OnlineActivity.class.getName(), online.getComponent().getClassName());
        assertEquals("11", online.getStringExtra("id"));
        a.findViewById(R.id.rlSeeMore).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(DoctorCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("11", comments.getStringExtra("id"));
        // Tapping the rating also starts a screen for id 11; only the extra is checked.
        a.findViewById(R.id.tvGoodReputation).performClick();
        assertEquals("11", shadowOf(a).getNextStartedActivity().getStringExtra("id"));

        // the comments screen pages them
        for (int i = 0; i < 10; i++) call("doctor-comment/save", "accessToken", token, "doctorComment.doctor.id", "11", "doctorComment.content", "好" + i, "doctorComment.score", "4.0");
        // The comments screen is built from the intent captured above, so it gets id 11 exactly as
        // sent.
        DoctorCommentActivity c = Robolectric.buildActivity(DoctorCommentActivity.class, comments).setup().get();
        RecyclerView crv = c.findViewById(R.id.rvview);
        waitFor("first page of comments", () -> rows(crv) == 10);
        assertEquals("王明", text(crv.getChildAt(0), R.id.tvName));
        crv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 2 existing comments plus the 10 saved above make 12 rows: a page of 10, then 2.
        waitFor("second page of comments", () -> rows(crv) == 12);
        // findViewByPosition returns only laid-out rows, so row 11 is scrolled to and idled first.
        crv.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王医生非常耐心，调理后睡眠明显改善。", text(crv.getLayoutManager().findViewByPosition(11), R.id.tvReputation));
    }

    @Test
    public void aDoctorWithoutConsultationOrVisitsSaysSoAndOneWithoutCommentsShowsNone() throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        DoctorDetailsActivity a = details("add", "doctorsBean", found("刘芳"));
        a.findViewById(R.id.rlWenZhen).performClick();
        // Without consultation, the button shows a dialog and starts no screen.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("该医师暂不支持在线问诊", text(d.getWindow().getDecorView(), R.id.tvContent));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // 陈涛 takes no visits; he becomes one of my doctors through a consultation
        call("diagnosis/save", "accessToken", token, "diagnosis.doctor.id", "15", "diagnosis.content", "颈椎痛");
        // The consultation above makes doctor 15 the first entry of patient/mine, opened here as
        // from=mine.
        PatientMine.PatientsBean p = JSON.parseObject(call("patient/mine", "accessToken", token), PatientMine.class).getPatients().get(0);
        a = details("mine", "patientsBean", p);
        assertEquals("陈涛", text(a, R.id.tvName));
        a.findViewById(R.id.rlMenZhen).performClick();
        assertEquals("该医师暂不支持预约门诊", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvContent));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        DoctorCommentActivity c = Robolectric.buildActivity(DoctorCommentActivity.class, new Intent().putExtra("id", "15")).setup().get();
        // tvEmpty is polled until the view exists, then its text is checked.
        waitFor("no comments", () -> c.findViewById(R.id.tvEmpty) != null);
        assertEquals("暂无评论", text(c, R.id.tvEmpty));
        // With no comments, the refresh list is hidden.
        assertEquals(View.GONE, c.findViewById(R.id.xrview).getVisibility());
    }
}

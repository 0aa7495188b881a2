/*
 * Tests the online consultation screens against the test server: OnlineActivity's question form
 * with symptom tags, text and photos, MyOnLineActivity's paged list, and OnlineDateilsActivity
 * with its replies, photo viewer and reply dialog. form signs in, loads info/symptom into
 * Constants.infoSymptomBean before the form is built, and opens the form for a doctor id. It keeps
 * the access token in the field token for later server calls. One test points Inteface.BASE_URL at
 * the server from down() to check that failed requests leave both screens open.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bangqu.activity.PhotosFullActivity;
import com.bangqu.base.Inteface;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.InfoSymptomBean;
import com.ellatec.dialog.PhotoPickActivity;
import com.ellatec.util.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class OnlineActivityTest extends Env {
    /**
     * Bytes written as the local photos, and later compared with what the server returns for each
     * upload.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Set by form or by a test itself, and used to query the server as the signed-in user.
     */
    private String token;

    /** The consultation form for a doctor, as DoctorDetailsActivity opens it (the first tab has loaded the symptoms). */
    private OnlineActivity form(String doctorId) throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        // This must happen before setup, because the activity is built right after.
        Constants.infoSymptomBean = JSON.parseObject(call("info/symptom"), InfoSymptomBean.class);
        return Robolectric.buildActivity(OnlineActivity.class, new Intent().putExtra("id", doctorId)).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void asksWithTwoTagsTextAndTwoGalleryPhotos() throws Exception {
        OnlineActivity a = form("11");
        ViewGroup tags = a.findViewById(R.id.fl);
        // Eight tags are shown. Children 0 and 4 are the ones the server later stores as intro
        // 失眠,焦虑.
        assertEquals(8, tags.getChildCount());
        tags.getChildAt(0).performClick();
        tags.getChildAt(4).performClick();
        ((EditText) a.findViewById(R.id.etSymptoms)).setText("晚上睡不着，心里发慌");
        ArrayList<String> ps = new ArrayList<>();
        for (String n : new String[]{"p1.png", "p2.png"}) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), n);
            Files.write(f.toPath(), PNG);
            ps.add(f.getPath());
        }
        GridView grid = a.findViewById(R.id.gvImgs);
        // Clicking item 0 opens the photo source dialog, where tvSecond leads to the picker. After
        // two photos the grid counts 3, so one cell is not a photo.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSecond).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is opened with a limit of 9 photos.
        assertEquals(9, pick.getIntExtra("max", 0));
        // The chosen paths come back under the extra ps.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ps", ps));
        assertEquals(3, grid.getAdapter().getCount());
        a.findViewById(R.id.tvRight).performClick();
        // Submitting finishes the form and opens the details with the new diagnosis id.
        waitFor("the details", () -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnlineDateilsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject d = JSON.parseObject(call("diagnosis/view", "accessToken", token, "id", next.getStringExtra("id"))).getJSONObject("diagnosises");
        assertEquals("失眠,焦虑", d.getString("intro"));
        assertEquals("晚上睡不着，心里发慌", d.getString("content"));
        String[] urls = d.getString("imgs").split(",");
        // The URLs are sorted, so the check does not depend on the order the server stored them
        // in.
        Arrays.sort(urls);
        assertEquals(2, urls.length);
        for (int i = 0; i < 2; i++) {
            // Each photo is stored under qiniu/file with its local name and must be served back
            // byte for byte.
            assertEquals(server.url() + "qiniu/file/p" + (i + 1) + ".png", urls[i]);
            try (InputStream in = new URL(urls[i]).openStream()) {
                assertArrayEquals(PNG, in.readAllBytes());
            }
        }
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        OnlineActivity a = form("11");
        ((ViewGroup) a.findViewById(R.id.fl)).getChildAt(0).performClick();
        ((EditText) a.findViewById(R.id.etSymptoms)).setText("  ");
        // Text made only of spaces is refused even though a tag is chosen.
        a.findViewById(R.id.tvRight).performClick();
        // The main looper is idled so the toast is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还没有描述症状", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The user's consultations stay at the 3 seeded ones, so nothing was sent.
        assertEquals(3, JSON.parseObject(call("diagnosis/mine", "accessToken", token)).getJSONArray("diagnosises").size());
    }

    /** While the server is down (503, no body) the question and the reply get no answer: both screens stay to try again. */
    @Test
    public void unansweredQuestionAndReplyKeepTheirScreens() throws Exception {
        OnlineActivity a = form("11");
        OnlineDateilsActivity d = Robolectric.buildActivity(OnlineDateilsActivity.class, new Intent().putExtra("id", "501")).setup().get();
        RecyclerView replies = d.findViewById(R.id.rvview);
        // The details load before the server is swapped, so only the later reply fails.
        waitFor("the consultation", () -> replies.getChildCount() == 3);
        HttpServer down = down();
        // From here on, every request goes to the server from down() on its own port.
        Inteface.BASE_URL = "http://localhost:" + down.getAddress().getPort() + "/";
        ((EditText) a.findViewById(R.id.etSymptoms)).setText("头痛");
        a.findViewById(R.id.tvRight).performClick();
        // Waits for tvRight to be enabled again after the submit.
        waitFor("the question's answer", () -> a.findViewById(R.id.tvRight).isEnabled());
        d.findViewById(R.id.btSet).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.etReply)).setText("今晚开始用方案");
        reply.findViewById(R.id.btnOwnSure).performClick();
        // The reply dialog closes after the failure, yet the details screen stays open.
        waitFor("the reply's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        down.stop(0);
        assertFalse(a.isFinishing() || d.isFinishing());
        assertEquals("请检查你的网络状况", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myConsultationsOpenTheirDetails() throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        MyOnLineActivity a = Robolectric.buildActivity(MyOnLineActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvview);
        // The checks below read child views, so both the item count from rows and the laid-out
        // child count must reach 3.
        waitFor("my consultations", () -> rows(rv) == 3 && rv.getChildCount() == 3);
        View first = rv.getChildAt(0);
        assertEquals("李静", text(first, R.id.tvDoctorName));
        assertEquals("副主任医生", text(first, R.id.tvDoctorType));
        assertEquals("未回复", text(first, R.id.tvState));
        // The third row, consultation 501, is the one already answered.
        assertEquals("已回复", text(rv.getChildAt(2), R.id.tvState));
        rv.getChildAt(2).findViewById(R.id.llbg).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OnlineDateilsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("501", next.getStringExtra("id"));
    }

    @Test
    public void myConsultationsShowTheFirstPageOnceOnReturn() throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        // Eight more plus the 3 seeded give 11: a page of 10 and a second page of 1.
        for (int i = 0; i < 8; i++) call("diagnosis/save", "accessToken", token, "diagnosis.doctor.id", "11", "diagnosis.content", "问" + i);
        ActivityController<MyOnLineActivity> c = Robolectric.buildActivity(MyOnLineActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rvview);
        waitFor("the first page", () -> rows(rv) == 10);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1000);
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the second page", () -> rows(rv) == 11);
        c.pause().resume();
        // Resuming brings the list back to the 10 rows of the first page.
        waitFor("the first page again", () -> rows(rv) == 10);
    }

    @Test
    public void detailsShowRepliesAndPhotosFullScreenAndTakeAReply() throws Exception {
        token = signIn().getAccessToken().getAccessToken();
        // Plan 107 is bought first, and the details then show it as 已购买.
        buy("107");
        OnlineDateilsActivity a = Robolectric.buildActivity(OnlineDateilsActivity.class, new Intent().putExtra("id", "501")).setup().get();
        RecyclerView replies = a.findViewById(R.id.rvview), photos = a.findViewById(R.id.rvOnlineImg);
        // The consultation has 3 replies and 2 photos.
        waitFor("the consultation", () -> replies.getChildCount() == 3 && photos.getChildCount() == 2);
        assertEquals("医师已经回复了您", text(a.getWindow().getDecorView(), R.id.tvState));
        assertEquals("王明", text(a.getWindow().getDecorView(), R.id.tvDoctorName));
        assertEquals("最近一个月入睡困难，夜里容易醒，白天没精神。", text(a.getWindow().getDecorView(), R.id.tvOnlineDateils));
        assertEquals("好的，谢谢王医生。", text(replies.getChildAt(1), R.id.tvReplyContent));
        assertEquals("病人回复", text(replies.getChildAt(1), R.id.tvType));
        assertEquals("已购买", text(a.getWindow().getDecorView(), R.id.tvBuy));

        // Clicking the second photo opens the viewer with every URL and that index, which the
        // pager's current item 1 confirms.
        photos.getChildAt(1).findViewById(R.id.llbg).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotosFullActivity.class.getName(), full.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<String> urls = (List<String>) full.getSerializableExtra("urls");
        assertEquals(server.url() + "files/img/diag501_2.png", urls.get(1));
        Activity f = Robolectric.buildActivity(PhotosFullActivity.class, full).setup().get();
        // The pager is the first child of PhotosFullActivity's content view.
        ViewPager pager = (ViewPager) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        // Waits until the second page's ImageView has a drawable.
        waitFor("the full photo", () -> pager.getChildCount() == 2 && ((ImageView) pager.getChildAt(1)).getDrawable() != null);

        a.findViewById(R.id.btSet).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty reply is refused with a toast, and the same dialog is used again for the retry.
        d.findViewById(R.id.btnOwnSure).performClick();
        assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.etReply)).setText("今晚开始用方案");
        d.findViewById(R.id.btnOwnSure).performClick();
        // rvview is looked up afresh on each poll and again below, rather than reusing replies.
        waitFor("the reply", () -> rows((RecyclerView) a.findViewById(R.id.rvview)) == 4);
        RecyclerView now = a.findViewById(R.id.rvview);
        waitFor("its row", () -> now.getChildCount() == 4);
        assertEquals("今晚开始用方案", text(now.getChildAt(3), R.id.tvReplyContent));
        assertEquals("病人回复", text(now.getChildAt(3), R.id.tvType));
    }
}

/*
 * Drives MyInfoActivity under Robolectric against the test server that Env provides. It checks
 * that profile, habit and history edits reach the server, update Constants.loginBean, and show
 * again in a new activity after Constants.loginBean is cleared and the application's onCreate runs
 * again. The static helpers edit, choose and pickDate each make one row change as a user would:
 * click the row, then finish the EditViewActivity, the choice dialog or the date dialog. find
 * walks a view tree to reach views without an id. After each change a waitFor on the shared
 * Constants.loginBean holds the test until that save has landed, before the next change starts.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bangqu.activity.EditViewActivity;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.LoginBean;
import com.ellatec.bluetooth2.ReportDataUtil;
import com.ellatec.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

public class MyInfoActivityTest extends Env {

    @Test
    public void profileEditsReachServerAndComeBackAfterRestart() throws Exception {
        signIn();
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        edit(a, R.id.rlNickName, "小明同学");
        // The condition reads Constants.loginBean, so it passes only once the activity has stored
        // the server's reply there.
        waitFor("nickname", () -> "小明同学".equals(Constants.loginBean.getUser().getNickname()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明同学", ((TextView) a.findViewById(R.id.tvName)).getText().toString());
        edit(a, R.id.rlIntro, "早睡早起");
        waitFor("intro", () -> "早睡早起".equals(Constants.loginBean.getUser().getIntro()));
        edit(a, R.id.rlHeight, "180");
        waitFor("height", () -> "180".equals(Constants.loginBean.getUser().getHeight()));
        edit(a, R.id.rlWeight, "70");
        waitFor("weight", () -> "70".equals(Constants.loginBean.getUser().getWeight()));
        // In the sex dialog tvSecond is the female choice, as the isMale check here and the 女 row
        // after the restart both show.
        choose(a, R.id.rlSex, R.id.tvSecond);
        waitFor("sex", () -> !Constants.loginBean.getUser().isMale());
        // In the marriage dialog tvSecond stores marital 0, which the restarted screen shows as
        // 未婚.
        choose(a, R.id.rlMarriage, R.id.tvSecond);
        waitFor("marital", () -> "0".equals(Constants.loginBean.getUser().getMarital()));
        // DatePicker months count from 0, so month 4 is May and the stored birthday begins
        // 1990-05-06.
        pickDate(a, 1990, 4, 6);
        // Only the date prefix is compared, here and below, where the birthday is cut to its first
        // ten characters.
        waitFor("birthday", () -> Constants.loginBean.getUser().getBirthday().startsWith("1990-05-06"));
        edit(a, R.id.rlXueYaUp, "130");
        waitFor("up", () -> "130".equals(Constants.loginBean.getUser().getUpBlood()));
        edit(a, R.id.rlXueYaDown, "85");
        waitFor("down", () -> "85".equals(Constants.loginBean.getUser().getDownBlood()));
        // After the last change the latest toast reads 保存成功, not the 修改成功 seen after the nickname.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Signing in again by password fetches the user as the server stores it, apart from the
        // app's own copy.
        JSONObject u = JSON.parseObject(call("user/login", "user.username", PHONE, "user.password", PASSWORD)).getJSONObject("user");
        // All nine fields are joined with | into one string, so a single assertion shows every
        // mismatch at once.
        assertEquals("小明同学|早睡早起|180|70|false|0|1990-05-06|130|85", u.getString("nickname") + "|" + u.getString("intro") + "|"
                + u.getString("height") + "|" + u.getString("weight") + "|" + u.getBoolean("male") + "|" + u.getString("marital") + "|"
                + u.getString("birthday").substring(0, 10) + "|" + u.getString("upBlood") + "|" + u.getString("downBlood"));

        Constants.loginBean = null;
        // With loginBean cleared and the application's onCreate run again, the new activity below
        // builds its user from what the application restores, not from the object the first
        // activity changed.
        RuntimeEnvironment.getApplication().onCreate();
        MyInfoActivity b = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        assertEquals("小明同学", ((TextView) b.findViewById(R.id.tvName)).getText().toString());
        // rows and ids are parallel arrays, so rows[i] is the text expected in view ids[i]. Sex
        // and marital show as the words 女 and 未婚, not the stored false and 0.
        String[] rows = {"小明同学", "早睡早起", "女", "180", "70", "未婚", "130", "85"};
        int[] ids = {R.id.tvNickName, R.id.tvIntro, R.id.tvSex, R.id.tvHeight, R.id.tvWeight, R.id.tvMarriage, R.id.tvXueYaUp, R.id.tvXueYaDown};
        for (int i = 0; i < ids.length; i++) assertEquals(rows[i], ((TextView) b.findViewById(ids[i])).getText().toString());
        assertEquals("1990-05-06", ((TextView) b.findViewById(R.id.tvBirthDay)).getText().toString().substring(0, 10));
    }

    /** 抽烟 picked on the habits tab and 高血压 有 on the history tab, each saved; symptom is the history then held. */
    private static void smokerWithHypertension(MyInfoActivity a, String symptom) throws Exception {
        ViewPager pager = a.findViewById(R.id.pager);
        // Page 1 of the pager holds the habit rows. The row is waited for until it is shown,
        // because it may not exist right after setCurrentItem.
        pager.setCurrentItem(1);
        waitFor("habits", () -> a.findViewById(R.id.rlSmoke) != null && a.findViewById(R.id.rlSmoke).isShown());
        choose(a, R.id.rlSmoke, R.id.tvFirst);
        // custom holds six comma-separated habit flags. Choosing tvFirst on smoking sets the first
        // flag to 1 and leaves the rest at 0.
        waitFor("custom", () -> "1,0,0,0,0,0".equals(Constants.loginBean.getUser().getCustom()));
        // Page 2 holds the history rows, waited for in the same way.
        pager.setCurrentItem(2);
        waitFor("history", () -> a.findViewById(R.id.rlHypertension) != null && a.findViewById(R.id.rlHypertension).isShown());
        choose(a, R.id.rlHypertension, R.id.tvFirst);
        // symptom comes in as a parameter because the other history flags depend on what was
        // stored: a new user gives 0,1,0,0,0, while a stored 1,0 gives 1,1,0,0,0.
        waitFor("symptom", () -> symptom.equals(Constants.loginBean.getUser().getSymptom()));
    }

    @Test
    public void oneHabitAndOneHistoryItemOfANewUser() throws Exception {
        // The new number has no saved profile, so every row starts unset.
        newUser("13900000001");
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        smokerWithHypertension(a, "0,1,0,0,0");
        call("captcha/send", "captcha.mobile", "13900000001", "captcha.type", "login");
        // Signing in again by captcha needs a fresh code, so one is requested first. The reply
        // carries the saved custom and symptom.
        JSONObject u = JSON.parseObject(call("captcha/login", "user.username", "13900000001", "code", server.lastCode("13900000001"))).getJSONObject("user");
        assertEquals("1,0,0,0,0,0|0,1,0,0,0", u.getString("custom") + "|" + u.getString("symptom"));

        Constants.loginBean = null;
        RuntimeEnvironment.getApplication().onCreate();
        MyInfoActivity b = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        ((ViewPager) b.findViewById(R.id.pager)).setCurrentItem(2);
        // Only tvHypertension is waited for. tvSmoke, tvDrink and the Allergy view are read
        // straight after, so they must exist by then too.
        waitFor("history again", () -> b.findViewById(R.id.tvHypertension) != null);
        assertEquals("抽烟", ((TextView) b.findViewById(R.id.tvSmoke)).getText().toString());
        // Drinking was never chosen and reads 不喝, and the allergy item likewise reads 无.
        assertEquals("不喝", ((TextView) b.findViewById(R.id.tvDrink)).getText().toString());
        assertEquals("有", ((TextView) b.findViewById(R.id.tvHypertension)).getText().toString());
        assertEquals("无", ((TextView) b.findViewById(R.id.Allergy)).getText().toString());
    }

    /** Stored habits blank and history short: one change of each is still sent, the missing items as 不/无. */
    @Test
    public void oneHabitAndOneHistoryItemOfAUserWithoutAllOfThem() throws Exception {
        // The first seeded user loses custom and gets a two-item symptom, so the screen starts
        // from incomplete lists. The expected 1,1,0,0,0 keeps the stored 1 in front and pads the
        // missing items with 0.
        server.rows("users").get(0).remove("custom");
        server.rows("users").get(0).put("symptom", "1,0");
        signIn();
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        smokerWithHypertension(a, "1,1,0,0,0");
    }

    /** The birthday picked in the profile is what the treatment's blood estimate reads the age from. */
    @Test
    public void birthdayAndSexFeedTheBloodEstimate() throws Exception {
        newUser("13900000002");
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        choose(a, R.id.rlSex, R.id.tvSecond);
        waitFor("sex", () -> !Constants.loginBean.getUser().isMale());
        // A birthday on 1 January, 33 years before the current year, makes the user 33 on any day
        // of this year.
        pickDate(a, Calendar.getInstance().get(Calendar.YEAR) - 33, 0, 1);
        // This only waits for some birthday to be stored. Its effect is checked through the
        // estimate below.
        waitFor("birthday", () -> Constants.loginBean.getUser().getBirthday() != null);
        // a woman of 33 or 34: diastolic 74 (a birthday it cannot read counts as age 0: 70)
        assertEquals(74, (int) ReportDataUtil.getBloods(70, 70).get(1));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
        signIn();
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // The upload token is read by reflection from the activity's private field, and the pick
        // starts only after it is set.
        waitFor("upload token", () -> ReflectionHelpers.getField(a, "token") != null);
        a.findViewById(R.id.ivPhoto).performClick();
        // In the photo dialog tvSecond is the gallery choice, and tvFirst the camera, as the next
        // test shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSecond).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI goes back as the pick result, and the activity answers by starting a crop
        // of that same URI.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop result carries the bitmap under the extra data.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The stored photo URL must point at the test server's qiniu/file/yunerji path, which
        // shows the upload went there.
        waitFor("photo saved", () -> Constants.loginBean.getUser().getPhoto().startsWith(server.url() + "qiniu/file/yunerji"));
        String url = Constants.loginBean.getUser().getPhoto();
        assertEquals(url, JSON.parseObject(call("user/login", "user.username", PHONE, "user.password", PASSWORD)).getJSONObject("user").getString("photo"));
        // The cropped image is expected on external storage under yunerji, named by the URL's last
        // path segment. Its bytes must match what the server serves at that URL.
        File local = new File(Environment.getExternalStorageDirectory(), "yunerji/" + url.substring(url.lastIndexOf('/') + 1));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(local.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cameraPhotoIsWrittenAndCropped() throws Exception {
        signIn();
        MyInfoActivity a = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        a.findViewById(R.id.ivPhoto).performClick();
        // tvFirst is the camera choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvFirst).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop reads a file URI that the activity wrote from the camera bitmap. A non-zero
        // length shows the bitmap was saved before the crop started.
        assertTrue(new File(crop.getData().getPath()).length() > 0);
    }

    /**
     * Sends a login captcha and signs in with the code the server last issued for that number,
     * storing the reply in Constants.loginBean.
     */
    private void newUser(String phone) throws Exception {
        call("captcha/send", "captcha.mobile", phone, "captcha.type", "login");
        Constants.loginBean = JSON.parseObject(call("captcha/login", "user.username", phone, "code", server.lastCode(phone)), LoginBean.class);
    }

    /** Opens the row's EditViewActivity, types the text, saves, and hands its result back. */
    static void edit(MyInfoActivity a, int row, String text) {
        a.findViewById(row).performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        // The captured intent is replayed into a real EditViewActivity, so that screen's own save
        // path runs.
        EditViewActivity e = Robolectric.buildActivity(EditViewActivity.class, i).setup().get();
        // The first EditText in its view tree gets the text.
        find(e.getWindow().getDecorView(), EditText.class).setText(text);
        e.findViewById(R.id.tvRight).performClick();
        // The result code and intent that EditViewActivity set are passed back to MyInfoActivity
        // as the answer to its request.
        shadowOf(a).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
    }

    /**
     * Clicks the row, then the given view in the latest dialog. The row must open a dialog that
     * contains that id.
     */
    static void choose(MyInfoActivity a, int row, int choice) {
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(choice).performClick();
    }

    /**
     * month counts from 0, as DatePicker expects, and the positive button confirms the date.
     */
    static void pickDate(MyInfoActivity a, int year, int month, int day) {
        a.findViewById(R.id.rlBirthDay).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of c,
     * or null if there is none.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }
}

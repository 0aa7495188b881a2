/*
 * Checks the settings screen against the test server, signed in and signed out, building each
 * screen that opens from the intent the previous one started. It covers signing out, the sign-in
 * prompt when signed out, four rows that open web pages, and the keep-alive guide's images and
 * buttons.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.ellatec.R;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AccountEnv {

    /** A6: signing out ends the session (also for the next start) and forgets the sign-in form's name and password. */
    @Test
    public void signOutEndsTheSession() {
        signInByForm(PHONE, PASSWORD);
        SettingActivity s = start(SettingActivity.class, new Intent());
        assertTrue(s.findViewById(R.id.btLogout).isEnabled());
        click(s, R.id.btLogout);
        // Sign-out clears the static login state at once and closes the screen.
        assertNull(Constants.loginBean);
        assertTrue(s.isFinishing());
        // After LoginActivityTest.restart the static login state and the object stored under
        // "loginBean" must both still be null, and the sign-in form must come up empty.
        LoginActivityTest.restart();
        assertNull(Constants.loginBean);
        assertNull(ObjectUtils.getObject(s, "loginBean"));
        LoginActivity l = login();
        assertEquals("", text(l, R.id.etPhone));
        assertEquals("", text(l, R.id.etCode));
    }

    /** Signed out: sign-out is disabled, and the password row asks to sign in first. */
    @Test
    public void signedOutSettingsAskToSignIn() {
        SettingActivity s = start(SettingActivity.class, new Intent());
        assertFalse(s.findViewById(R.id.btLogout).isEnabled());
        click(s, R.id.rlMotify);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The sign-in screen must be opened with needback set to true.
        assertTrue(next(s, LoginActivity.class).getBooleanExtra("needback", false));
    }

    /** A7: feedback (EasyAPI), FAQ, about, and the registration agreement of the sign-in screen open in WebActivity. */
    @Test
    public void settingsPagesOpenInWebActivity() throws Exception {
        SettingActivity s = start(SettingActivity.class, new Intent());
        page(s, R.id.rlFeedback, "意见反馈", "feedback?appKey=YOUR_APP_KEY");
        page(s, R.id.rlQuestions, "常见问题", "info/question");
        page(s, R.id.rlAbout, "关于我们", "info/about");
        page(login(), R.id.tvTcp, "注册协议", "info/agreement");
    }

    /**
     * Clicks the row, builds the WebActivity it started and checks its title and loaded URL;
     * fetching the same path from the server must give a page containing the title, so the row's
     * page exists and matches it.
     */
    private void page(Activity from, int row, String title, String path) throws Exception {
        click(from, row);
        WebActivity w = start(WebActivity.class, next(from, WebActivity.class));
        assertEquals(title, text(w, R.id.tvTitle));
        assertEquals(server.url() + path, shadowOf((WebView) w.findViewById(R.id.Wvh5)).getLastLoadedUrl());
        assertTrue(call(path).contains(title));
    }

    /** A8: persistent/check's images for this phone's brand in the pager; the system settings button; OK just closes. */
    @Test
    public void keepAliveGuideFromTheSettings() {
        // The brand is set before the screen opens, since the guide's images are chosen for the
        // phone's brand; this brand gets three.
        ShadowBuild.setBrand("Xiaomi");
        SettingActivity s = start(SettingActivity.class, new Intent());
        click(s, R.id.rlSeting);
        AppPermanentActivity g = start(AppPermanentActivity.class, next(s, AppPermanentActivity.class));
        ViewPager pager = g.findViewById(R.id.viewpagerSetting);
        waitFor("guide images", () -> pager.getAdapter().getCount() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        click(g, R.id.btSetting);
        // The settings button sends the system settings action and leaves the guide open, while OK
        // finishes it without starting anything.
        assertEquals("android.settings.SETTINGS", shadowOf(g).getNextStartedActivity().getAction());
        assertFalse(g.isFinishing());
        click(g, R.id.btOk);
        assertTrue(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
    }
}

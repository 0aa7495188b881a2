package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.ellatec.MyApplocation;
import com.ellatec.R;
import com.ellatec.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends AccountEnv {

    /** A1: the server's message for a wrong password, the form's for an empty phone; the name and password are kept. */
    @Test
    public void passwordSignInIsRememberedAndPrefilled() {
        LoginActivity a = login();
        type(a, R.id.etCode, "000000");
        click(a, R.id.btLogin);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etPhone, PHONE);
        click(a, R.id.btLogin);
        waitToast("密码错误");
        assertNull(Constants.loginBean);
        assertFalse(a.isFinishing());

        type(a, R.id.etCode, PASSWORD);
        click(a, R.id.btLogin);
        waitFor("sign-in", () -> Constants.loginBean != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, Constants.loginBean.getUser().getUsername());
        assertTrue(a.isFinishing());

        LoginActivity again = login();
        assertEquals(PHONE, text(again, R.id.etPhone));
        assertEquals(PASSWORD, text(again, R.id.etCode));
        assertTrue(again.findViewById(R.id.btLogin).isEnabled());
    }

    /**
     * A2: the code sent for "login", the 60 s countdown on the button, then captcha/login (a new number gets an account);
     * S6: it replaces an earlier sign-in whose session expired at the next start.
     */
    @Test
    public void smsCodeSignInWithCountdown() {
        signInByForm(PHONE, PASSWORD);
        Constants.loginBean = null; // the session expired: the app drops it on "-9"
        LoginActivity l = login();
        click(l, R.id.tvCodeLogin);
        LoginCodeActivity a = start(LoginCodeActivity.class, next(l, LoginCodeActivity.class));
        Button get = a.findViewById(R.id.btCode);
        assertFalse(get.isEnabled());
        String phone = "13912345678";
        type(a, R.id.etPhone, phone);
        assertTrue(get.isEnabled());
        get.performClick();
        assertFalse(get.isEnabled());
        waitFor("the SMS code", () -> server.lastCode(phone) != null);
        assertEquals("重新获取59s", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取58s", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isEnabled());

        type(a, R.id.etCode, "000000".equals(server.lastCode(phone)) ? "000001" : "000000");
        click(a, R.id.btLogin);
        waitToast("验证码错误");
        assertNull(Constants.loginBean);
        type(a, R.id.etCode, server.lastCode(phone));
        click(a, R.id.btLogin);
        waitFor("sign-in", () -> Constants.loginBean != null);
        assertEquals(phone, Constants.loginBean.getUser().getUsername());
        assertTrue(a.isFinishing());
        assertTrue(l.isFinishing());
        restart();
        assertEquals(phone, Constants.loginBean.getUser().getUsername());
    }

    /** A1, A2 by the keyboard: done on the last field reads and checks the form as the sign-in button does. */
    @Test
    public void keyboardDoneSignsInAsTheButtonDoes() {
        LoginActivity a = login();
        type(a, R.id.etCode, PASSWORD);
        done(a, R.id.etCode);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etPhone, PHONE);
        done(a, R.id.etCode);
        waitFor("sign-in", () -> Constants.loginBean != null);

        Constants.loginBean = null;
        LoginCodeActivity c = start(LoginCodeActivity.class, new Intent().putExtra("needback", true));
        String phone = "13912345679";
        type(c, R.id.etPhone, phone);
        click(c, R.id.btCode);
        waitFor("the SMS code", () -> server.lastCode(phone) != null);
        type(c, R.id.etCode, server.lastCode(phone));
        done(c, R.id.etCode);
        waitFor("sign-in by code", () -> Constants.loginBean != null);
        assertEquals(phone, Constants.loginBean.getUser().getUsername());
    }

    /** The keyboard's done action on a field. */
    static void done(Activity a, int id) {
        ((EditText) a.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** S6: the login saved by LoginActivity is restored by the next start of the application. */
    @Test
    public void signedInUserStaysSignedInAcrossStarts() {
        signInByForm(PHONE, PASSWORD);
        String token = Constants.loginBean.getAccessToken().getAccessToken();
        restart();
        assertEquals(token, Constants.loginBean.getAccessToken().getAccessToken());
        assertEquals(PHONE, Constants.loginBean.getUser().getUsername());
    }

    /** A new start of the process: the statics are gone and the application starts again. */
    static void restart() {
        Constants.loginBean = null;
        ((MyApplocation) RuntimeEnvironment.getApplication()).onCreate();
    }
}

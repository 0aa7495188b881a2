/*
 * Covers the two password flows on top of AccountEnv: a reset from the forgotten-password screen
 * with a captcha code, and a change from the settings, which signs the user out. mistypedReset
 * fills the reset form with a real code but two different passwords. Each reset test therefore
 * first sees the mismatch toast, then corrects the second field. Submitting by the button and by
 * the keyboard's done action are both tried.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellatec.R;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AccountEnv {

    /** A4: code of type "password", forget-password/reset; the sign-in form then offers the new password, which signs in. */
    /** The reset form filled with a code from the server and a second password that differs. */
    private void mistypedReset(ForgetPwActivity f) {
        type(f, R.id.etPhone, PHONE);
        // A code must be sent before one can be read from the server.
        click(f, R.id.btCode);
        waitToast("验证码已发送");
        // lastCode gives the code the server issued for PHONE, so the code is valid.
        type(f, R.id.etCode, server.lastCode(PHONE));
        type(f, R.id.etPw, "abc123");
        type(f, R.id.etPwS, "abc124");
    }

    @Test
    public void forgottenPasswordIsReset() {
        LoginActivity l = login();
        click(l, R.id.tvForget);
        // The reset screen is built from the intent that the sign-in screen started.
        ForgetPwActivity f = start(ForgetPwActivity.class, next(l, ForgetPwActivity.class));
        mistypedReset(f);
        click(f, R.id.btLogin);
        assertEquals("两次密码输入不一样", ShadowToast.getTextOfLatestToast());
        type(f, R.id.etPwS, "abc123");
        click(f, R.id.btLogin);
        waitToast("密码重置成功");
        assertTrue(f.isFinishing());

        LoginActivity again = login();
        // The new sign-in screen fills etCode, the field the form uses for the password, with the
        // new password, so the button signs in directly.
        assertEquals("abc123", text(again, R.id.etCode));
        click(again, R.id.btLogin);
        waitFor("sign-in with the new password", () -> Constants.loginBean != null);
    }

    /** A4 by the keyboard: done on the second password reads and checks the form as 提交 does. */
    @Test
    public void keyboardDoneResetsAsTheButtonDoes() throws Exception {
        // Started with an empty intent, with no sign-in screen before it.
        ForgetPwActivity f = start(ForgetPwActivity.class, new Intent());
        mistypedReset(f);
        // done is LoginActivityTest's helper for the keyboard's done action on a field.
        LoginActivityTest.done(f, R.id.etPwS);
        assertEquals("两次密码输入不一样", ShadowToast.getTextOfLatestToast());
        type(f, R.id.etPwS, "abc123");
        LoginActivityTest.done(f, R.id.etPwS);
        waitToast("密码重置成功");
        // The server accepts the new password directly.
        assertTrue(call("user/login", "user.username", PHONE, "user.password", "abc123").contains("登录成功"));
    }

    /** A5: user/updatePassword from the settings → signed out → the sign-in screen, where the new password signs in. */
    @Test
    public void changedPasswordSignsOutAndTheNewOneSignsIn() throws Exception {
        signInByForm(PHONE, PASSWORD);
        SettingActivity s = start(SettingActivity.class, new Intent());
        click(s, R.id.rlMotify);
        MotifyPwActivity m = start(MotifyPwActivity.class, next(s, MotifyPwActivity.class));
        type(m, R.id.etPw, PASSWORD);
        type(m, R.id.etPwN, "newpw1");
        type(m, R.id.etPwS, "newpw2");
        click(m, R.id.btCommit);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(m, R.id.etPwS, "newpw1");
        click(m, R.id.btCommit);
        waitToast("密码修改成功，请重新登录");
        // The user is signed out in memory, and nothing is left under loginBean in what
        // ObjectUtils stored.
        assertNull(Constants.loginBean);
        assertNull(ObjectUtils.getObject(m, "loginBean"));
        assertTrue(m.isFinishing());

        // The sign-in screen is built from the intent that MotifyPwActivity started.
        LoginActivity l = start(LoginActivity.class, next(m, LoginActivity.class));
        type(l, R.id.etPhone, PHONE);
        type(l, R.id.etCode, "newpw1");
        click(l, R.id.btLogin);
        waitFor("sign-in with the new password", () -> Constants.loginBean != null);
        assertTrue(l.isFinishing());
        // After signing in, the screen only finishes and starts no other activity.
        assertNull("needback: back to where the user was", shadowOf(l).getNextStartedActivity());
        // The server now refuses the old password.
        assertTrue(call("user/login", "user.username", PHONE, "user.password", PASSWORD).contains("密码错误"));
    }
}

package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the account screens' tests share: starting screens as the app does, typing, clicking, toasts. */
abstract class AccountEnv extends Env {

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** LoginActivity as every "请先登录" entry starts it. */
    static LoginActivity login() {
        return start(LoginActivity.class, new Intent().putExtra("needback", true));
    }

    /** The screen a has just started, which must be a cls. */
    static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in through the password form, as a user does. */
    static LoginActivity signInByForm(String phone, String password) {
        LoginActivity a = login();
        type(a, R.id.etPhone, phone);
        type(a, R.id.etCode, password);
        click(a, R.id.btLogin);
        waitFor("sign-in", () -> Constants.loginBean != null);
        return a;
    }
}

/*
 * Walks sign-up against the test server. One test registers with the SMS code the server logged,
 * then follows the guide, profile and self-test screens in turn, building each from the intent the
 * previous one started. The other types a code that cannot match and checks that nobody is signed
 * in.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.ellatec.R;
import com.ellatec.util.Constants;

import org.junit.Test;

public class RegisterActivityTest extends AccountEnv {

    /** A3: sign-up with the code from the server's log → keep-alive guide → "完善信息" → "下一步" → the self-test page. */
    @Test
    public void registerThenGuideProfileAndSelfTest() throws Exception {
        LoginActivity l = login();
        click(l, R.id.tvRight);
        RegisterActivity r = start(RegisterActivity.class, next(l, RegisterActivity.class));
        String phone = "13911112222";
        type(r, R.id.etPhone, phone);
        click(r, R.id.btCode);
        waitToast("验证码已发送");
        // server.lastCode gives the code the server sent to this phone, so the test types the real
        // one.
        type(r, R.id.etCode, server.lastCode(phone));
        type(r, R.id.etPw, "654321");
        click(r, R.id.btLogin);
        waitFor("sign-up", () -> Constants.loginBean != null);
        assertEquals(phone, Constants.loginBean.getUser().getUsername());
        assertTrue(l.isFinishing());
        // A direct login call with the new password shows the account exists on the server, not
        // only in the app.
        assertTrue(call("user/login", "user.username", phone, "user.password", "654321").contains("\"status\":\"1\""));

        AppPermanentActivity g = start(AppPermanentActivity.class, next(r, AppPermanentActivity.class));
        ViewPager pager = g.findViewById(R.id.viewpagerSetting);
        // The guide's images arrive asynchronously, so the pager stays empty until they are
        // loaded.
        waitFor("guide images", () -> pager.getAdapter().getCount() > 0);
        click(g, R.id.btOk);
        MyInfoActivity m = start(MyInfoActivity.class, next(g, MyInfoActivity.class));
        assertEquals("完善信息", text(m, R.id.tvTitle));
        assertEquals("下一步", text(m, R.id.tvRight));
        click(m, R.id.tvRight);
        Intent i = next(m, WebActivity.class);
        WebActivity w = start(WebActivity.class, i);
        assertEquals("用户自测", text(w, R.id.tvTitle));
        String url = shadowOf((WebView) w.findViewById(R.id.Wvh5)).getLastLoadedUrl();
        assertEquals(server.url() + "examine/?accessToken=" + Constants.loginBean.getAccessToken().getAccessToken(), url);
        assertTrue(call(url.substring(server.url().length())).contains("开始自测"));
    }

    /** A wrong code: the server's message, nobody signed in, the form stays. */
    @Test
    public void wrongCodeShowsTheServersMessage() {
        RegisterActivity r = start(RegisterActivity.class, new Intent());
        String phone = "13911113333";
        type(r, R.id.etPhone, phone);
        click(r, R.id.btCode);
        waitFor("the SMS code", () -> server.lastCode(phone) != null);
        // Picks a code sure to differ from the real one: if the server sent "000000" the test
        // types "000001", otherwise "000000".
        type(r, R.id.etCode, "000000".equals(server.lastCode(phone)) ? "000001" : "000000");
        type(r, R.id.etPw, "654321");
        click(r, R.id.btLogin);
        waitToast("验证码错误");
        assertNull(Constants.loginBean);
        assertFalse(r.isFinishing());
    }
}

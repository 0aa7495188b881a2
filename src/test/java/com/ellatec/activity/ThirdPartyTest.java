/*
 * Drives the QQ and WeChat flows end to end through Robolectric-built screens, with a local HTTP
 * server from Env answering the app's calls. Each test taps the real views, waits with waitFor for
 * toasts, labels or Constants fields to change, and then asks the server through call() what it
 * stored for each phone and openid. Constants.loginBean and Constants.loginForWechatBean are
 * static state shared by the app and the tests. Some tests reset them before a step whose wait or
 * assertion depends on them starting out null.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.bean.ThirdPartyBean;
import com.ellatec.util.Constants;
import com.ellatec.util.ObjectUtils;
import com.ellatec.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QQ and WeChat sign-in, binding a phone to a new account, and binding or unbinding in the settings. */
public class ThirdPartyTest extends Env {

    /** WeChat answers: its entry screen fetches the profile and closes, then the screen that asked comes back to the front. */
    private static void weChatAnswers(ActivityController<?> asking) {
        // Pausing and stopping first matches what Android does to the screen that opened WeChat,
        // so its later restart and resume run the same callbacks as a real return.
        asking.pause().stop();
        // Taking the intent, rather than peeking at it, removes it from the queue, so a later
        // next() on the same app finds the screen started after WeChat.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Running WXEntryActivity with the intent the app itself sent lets it handle the answer
        // exactly as it would from WeChat.
        WXEntryActivity e = Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get();
        waitFor("WeChat's profile", e::isFinishing);
        // Resuming is the point where the asking screen reacts to the profile that WXEntryActivity
        // left behind.
        asking.restart().start().resume();
    }

    /**
     * Waits for any started screen, then takes it and fails unless it is the expected class; the
     * peek in the wait does not consume it, and only the take does.
     */
    private static Intent next(android.app.Activity a, Class<?> expected) {
        waitFor(expected.getSimpleName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** On BondPhoneActivity: the phone, its SMS code from the stand-in's log, then 提交. */
    private BondPhoneActivity bindPhone(Intent i, String phone) {
        // Precondition: Constants.loginBean must be null on entry, or the final wait passes at
        // once, before the commit has done anything.
        BondPhoneActivity b = Robolectric.buildActivity(BondPhoneActivity.class, i).setup().get();
        ((EditText) b.findViewById(R.id.etAccount)).setText(phone);
        // Tapping tvCode asks the server to send an SMS code for the phone typed just above; the
        // toast below confirms the request returned.
        b.findViewById(R.id.tvCode).performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) b.findViewById(R.id.etCode)).setText(server.lastCode(phone));
        b.findViewById(R.id.btCommit).performClick();
        waitFor("signed in", () -> Constants.loginBean != null);
        return b;
    }

    /**
     * Asks third-party/login which account the platform and openid belong to. fastjson's
     * getJSONObject gives null when the reply has no "user", which is how the tests check that
     * nothing is bound.
     */
    private JSONObject userOf(String platform, String openid) throws Exception {
        return JSON.parseObject(call("third-party/login", "thirdParty.platform", platform, "thirdParty.username", openid)).getJSONObject("user");
    }

    @Test
    public void qqSignInOfANewAccountBindsAPhone() throws Exception {
        // A new QQ openid has no account yet, so the app goes from sign-in to BondPhoneActivity
        // before reaching the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ivQQ).performClick();
        BondPhoneActivity b = bindPhone(next(login, BondPhoneActivity.class), "13900000011");
        assertEquals("13900000011", Constants.loginBean.getUser().getUsername());
        next(b, MainActivity.class);
        // Both screens finish once MainActivity starts, so Back cannot return to sign-in or
        // binding.
        assertTrue(login.isFinishing() && b.isFinishing());
        // The server now ties the QQ openid qq-10001 to the bound phone.
        assertEquals("13900000011", userOf("qq", "qq-10001").getString("username"));
        // The sign-in still holds after LoginActivityTest.restart, so the binding was saved and
        // not only kept in memory.
        LoginActivityTest.restart();
        assertEquals("13900000011", Constants.loginBean.getUser().getUsername());

        // the next QQ sign-in goes straight in
        Constants.loginBean = null;
        // Same QQ openid, now bound, so next() expects MainActivity with no binding screen in
        // between.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.ivQQ).performClick();
        next(again, MainActivity.class);
        assertEquals("13900000011", Constants.loginBean.getUser().getUsername());
    }

    /** The WeChat profile (nickname, head image) comes from WeChat's API for the code, and a used code is refused. */
    @Test
    public void weChatSignInOfANewAccountBindsAPhoneWithItsNickname() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        c.get().findViewById(R.id.ivWx).performClick();
        // Peeked, not taken, so the WeChat answer can be replayed at the end of this test.
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        weChatAnswers(c);
        Intent bind = next(c.get(), BondPhoneActivity.class);
        String photo = server.url() + "files/img/wx10001.png";
        // Joining the three extras with "|" checks username, nickname and photo in one assertion
        // that shows all of them when it fails.
        assertEquals("weixin-10001|林小雨|" + photo, bind.getStringExtra("username") + "|" + bind.getStringExtra("nickname") + "|" + bind.getStringExtra("photo"));
        bindPhone(bind, "13900000012");
        JSONObject u = userOf("weixin", "weixin-10001");
        // The server's account has the phone as its username, while the nickname and photo from
        // WeChat are carried over.
        assertEquals("13900000012|林小雨|" + photo, u.getString("username") + "|" + u.getString("nickname") + "|" + u.getString("photo"));
        assertEquals("林小雨", Constants.loginBean.getUser().getNickname());

        // WeChat's code is good once: the same answer again gets no profile
        Constants.loginForWechatBean = null;
        // Replays the earlier answer with its already used code. WXEntryActivity still closes, but
        // the profile field stays null because it was cleared just above.
        waitFor("closed", Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get()::isFinishing);
        assertNull(Constants.loginForWechatBean);
    }

    @Test
    public void bindingKeepsThePhotoAndAWrongCodeBindsNothing() throws Exception {
        // The photo URL points at this test's server, so the saved photo can be compared exactly.
        String photo = server.url() + "files/img/wx.png";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BondPhoneActivity.class).putExtra("needback", true)
                .putExtra("type", "weixin").putExtra("username", "weixin-777").putExtra("nickname", "阿明").putExtra("photo", photo);
        BondPhoneActivity b = Robolectric.buildActivity(BondPhoneActivity.class, i).setup().get();
        ((EditText) b.findViewById(R.id.etAccount)).setText("13900000013");
        b.findViewById(R.id.tvCode).performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) b.findViewById(R.id.etCode)).setText(server.lastCode("13900000013") + "9");
        b.findViewById(R.id.btCommit).performClick();
        waitFor("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Constants.loginBean);
        // The refused code created no account for weixin-777 on the server.
        assertNull(userOf("weixin", "weixin-777"));

        ((EditText) b.findViewById(R.id.etCode)).setText(server.lastCode("13900000013"));
        b.findViewById(R.id.btCommit).performClick();
        waitFor("signed in", () -> Constants.loginBean != null);
        assertNull("needback: no main screen", shadowOf(b).getNextStartedActivity());
        JSONObject u = userOf("weixin", "weixin-777");
        assertEquals("13900000013|阿明|" + photo, u.getString("username") + "|" + u.getString("nickname") + "|" + u.getString("photo"));
    }

    /** Done on the code field's keyboard binds as 提交 does, and a refused code leaves 提交 usable. */
    @Test
    public void keyboardDoneOnTheCodeBindsAsCommitDoes() throws Exception {
        // No nickname or photo extras here, unlike the previous test; only the binding itself is
        // checked.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BondPhoneActivity.class).putExtra("needback", true)
                .putExtra("type", "weixin").putExtra("username", "weixin-778");
        BondPhoneActivity b = Robolectric.buildActivity(BondPhoneActivity.class, i).setup().get();
        ((EditText) b.findViewById(R.id.etAccount)).setText("13900000014");
        b.findViewById(R.id.tvCode).performClick();
        waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) b.findViewById(R.id.etCode)).setText(server.lastCode("13900000014") + "9");
        // LoginActivityTest.done triggers the keyboard's Done action on etCode in place of a tap
        // on 提交.
        LoginActivityTest.done(b, R.id.etCode);
        waitFor("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // 提交 is still enabled after the refusal, so the user can correct the code.
        assertTrue(b.findViewById(R.id.btCommit).isEnabled());
        ((EditText) b.findViewById(R.id.etCode)).setText(server.lastCode("13900000014"));
        LoginActivityTest.done(b, R.id.etCode);
        waitFor("signed in", () -> Constants.loginBean != null);
        assertEquals("13900000014", userOf("weixin", "weixin-778").getString("username"));
    }

    /** WeChat's account is another phone's, so its bind is refused; the QQ row's dialog cancelled, coming back binds nothing. */
    @Test
    public void aRefusedWeChatBindThenACancelledQqUnbind() throws Exception {
        // Signs a second phone in through captcha/login to get its access token without using the
        // app's screens.
        call("captcha/send", "captcha.mobile", "13900000015", "captcha.type", "login");
        String other = JSON.parseObject(call("captcha/login", "user.username", "13900000015", "code", server.lastCode("13900000015")))
                .getJSONObject("accessToken").getString("accessToken");
        // Binds weixin-10001, the openid the WeChat answer produces in these tests, to that other
        // phone, so the signed-in user's bind below must be refused.
        call("third-party/save", "accessToken", other, "thirdParty.platform", "weixin", "thirdParty.username", "weixin-10001");
        // From here on, the app is signed in as the test's own user, not the second phone.
        signIn();
        ThirdBoundActivity.api = null; // the static WeChat API of this test's application, not of an earlier test's
        ActivityController<ThirdBoundActivity> c = Robolectric.buildActivity(ThirdBoundActivity.class).setup();
        ThirdBoundActivity a = c.get();
        TextView qq = a.findViewById(R.id.tvMyQQ), wx = a.findViewById(R.id.tvWeiXin);
        // QQ shows as already bound for this user before any tap, and the wait also guarantees the
        // binding list has loaded.
        waitFor("bindings", () -> "已绑定".equals(qq.getText().toString()));
        a.findViewById(R.id.rlWeiXin).performClick();
        weChatAnswers(c);
        waitFor("refused", () -> "该账号已绑定其他手机号".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.rlQQ).performClick();
        // btnCancle dismisses the unbind question without calling the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
        // Pausing and resuming reloads the screen; both labels must still show the state from
        // before the two attempts.
        c.pause().resume();
        waitFor("bindings again", () -> "已绑定".equals(qq.getText().toString()) && "未绑定".equals(wx.getText().toString()));
        // The server confirms that QQ is still bound. Only the first entry is checked.
        assertEquals("qq", JSON.parseObject(call("third-party/mine", "accessToken", Constants.loginBean.getAccessToken().getAccessToken()))
                .getJSONArray("thirdParties").getJSONObject(0).getString("platform"));
        // Both statics are cleared so later tests in the same JVM start without this test's WeChat
        // state.
        Constants.loginForWechatBean = null;
        ThirdBoundActivity.api = null;
    }

    @Test
    public void bindWeChatAndUnbindAndRebindQqInTheSettings() throws Exception {
        signIn();
        // The token is kept so the server can be asked directly after the app has changed the
        // bindings.
        String token = Constants.loginBean.getAccessToken().getAccessToken();
        ActivityController<ThirdBoundActivity> c = Robolectric.buildActivity(ThirdBoundActivity.class).setup();
        ThirdBoundActivity a = c.get();
        TextView qq = a.findViewById(R.id.tvMyQQ), wx = a.findViewById(R.id.tvWeiXin);
        waitFor("bindings", () -> "已绑定".equals(qq.getText().toString()));
        // PHONE is the signed-in user's number from Env, shown on the settings screen.
        assertEquals(PHONE, ((TextView) a.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("未绑定", wx.getText().toString());

        a.findViewById(R.id.rlWeiXin).performClick();
        weChatAnswers(c);
        // Both the label and the toast must change, since the label alone could come from a
        // reload.
        waitFor("wechat bound", () -> "已绑定".equals(wx.getText().toString()) && "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // the list fetched again after the bind has arrived (a reply overtaken by the unbind would show QQ as bound again)
        waitFor("bindings again", () -> ((ThirdPartyBean) ObjectUtils.getObject(a, "thirdPartyBean")).getThirdParties().size() == 2);

        a.findViewById(R.id.rlQQ).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The confirmation text names the platform that is about to be unbound.
        assertEquals("是否解绑QQ", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
        d.findViewById(R.id.btnSure).performClick();
        waitFor("qq unbound", () -> "未绑定".equals(qq.getText().toString()));
        // The server's list after the unbind holds only the WeChat binding.
        JSONArray l = JSON.parseObject(call("third-party/mine", "accessToken", token)).getJSONArray("thirdParties");
        assertEquals(1, l.size());
        assertEquals("weixin|weixin-10001", l.getJSONObject(0).getString("platform") + "|" + l.getJSONObject(0).getString("username"));

        // When QQ is unbound, a tap on its row binds it again straight away, with no dialog in
        // between.
        a.findViewById(R.id.rlQQ).performClick();
        waitFor("qq bound", () -> "已绑定".equals(qq.getText().toString()));
        // The QQ openid is back on the signed-in user's phone.
        assertEquals(PHONE, userOf("qq", "qq-10001").getString("username"));
    }
}

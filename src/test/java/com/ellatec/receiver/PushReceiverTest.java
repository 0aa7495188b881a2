/*
 * Checks how the app handles Getui push broadcasts under Robolectric: a client id that must reach
 * the sign-in request, and messages that must post a notification whose tap opens the right
 * screen. push aims each broadcast at the app's own package and drains the main looper, so the
 * receiver has finished before anything is asserted. opened requires exactly one posted
 * notification carrying the payload's title and text, and returns the intent its tap would fire.
 * Constants.Clientid and Constants.loginBean are static and shared across tests, which is why the
 * client id is reset after each one.
 */
package com.ellatec.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.OnlineDateilsActivity;
import com.ellatec.activity.SubscribleDateilsActivity;
import com.ellatec.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

public class PushReceiverTest extends Env {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the Getui service broadcasts to the app's receiver. */
    private void push(Intent extras) {
        app.sendBroadcast(extras.setAction("com.igexin.sdk.action.com.ellatec").setPackage(app.getPackageName()));
        // Robolectric delivers broadcasts through the main looper, so without idling here the
        // receiver would not have run by the time the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent message(String model, String modelVal) {
        // model and modelVal are pasted into the JSON unescaped, so they must not contain quotes
        // or backslashes.
        String payload = "{\"title\":\"新消息\",\"description\":\"医师回复了您\",\"model\":\"" + model + "\",\"modelVal\":\"" + modelVal + "\"}";
        // The payload goes as UTF-8 bytes, not as a string, so the receiver has to decode it
        // before parsing.
        return new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))
                .putExtra("taskid", "t1").putExtra("messageid", "m1");
    }

    /** The one notification shown, and the screen its tap opens. */
    private Intent opened() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("医师回复了您", n.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is what the notification's PendingIntent would start, so tests can
        // check its target and extras without tapping.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @After
    public void forgetClientId() {
        // Clientid is static and outlives a test, so clearing it stops the id pushed in one test
        // from reaching the sign-in of another.
        Constants.Clientid = null;
    }

    @Test
    public void clientIdIsKeptAndSentWithTheSignIn() throws Exception {
        // The client id is pushed before the login screen is built, so it is already stored when
        // the sign-in runs.
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "getui-cid-42"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.etCode)).setText(PASSWORD);
        login.findViewById(R.id.btLogin).performClick();
        waitFor("signed in", () -> Constants.loginBean != null);
        // The backend's answer to user/login must carry the client id the app sent with its
        // earlier sign-in.
        assertEquals("getui-cid-42", JSON.parseObject(call("user/login", "user.username", PHONE, "user.password", PASSWORD))
                .getJSONObject("user").getString("clientId"));
    }

    @Test
    public void consultationMessageShowsANotificationThatOpensIt() throws Exception {
        signIn();
        push(message("diagnosis", "502"));
        Intent i = opened();
        assertEquals(OnlineDateilsActivity.class.getName(), i.getComponent().getClassName());
        // Building the activity from the tap's own intent checks that its extras are enough to
        // load consultation 502's text.
        OnlineDateilsActivity a = Robolectric.buildActivity(OnlineDateilsActivity.class, i).setup().get();
        TextView content = a.findViewById(R.id.tvOnlineDateils);
        waitFor("consultation", () -> "下午经常头痛，颈部发紧。".equals(content.getText().toString()));
    }

    @Test
    public void appointmentMessageOpensItAndSignedOutOpensSignIn() throws Exception {
        signIn();
        push(message("appointment", "601"));
        Intent i = opened();
        assertEquals(SubscribleDateilsActivity.class.getName(), i.getComponent().getClassName());
        // modelVal reaches the appointment screen as the string extra id.
        assertEquals("601", i.getStringExtra("id"));
        // Clearing loginBean makes the app treat the user as signed out for the next message.
        Constants.loginBean = null;
        push(message("appointment", "601"));
        // opened still expects exactly one notification, so the second message must replace the
        // first rather than add another.
        assertEquals(LoginActivity.class.getName(), opened().getComponent().getClassName());
    }
}

/*
 * Robolectric tests of MainActivity's mine tab. Signed in, the tab shows name, signature, bound
 * device, a round photo or the logo, and an unread badge, and its rows open their screens.
 * Unbinding the device clears the stored mac and name. Signed out, the tab shows placeholders and
 * sends taps to LoginActivity. openMineTab sets the fields main and mine, which text and
 * badgeShown read, so it must run first.
 */
package com.ellatec.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.activity.CardVoucherActivity;
import com.ellatec.activity.LoginActivity;
import com.ellatec.activity.MainActivity;
import com.ellatec.activity.MessageActivity;
import com.ellatec.activity.MyInfoActivity;
import com.ellatec.activity.MyOnLineActivity;
import com.ellatec.activity.MyPlanActivity;
import com.ellatec.activity.MySubscribeActivity;
import com.ellatec.activity.SettingActivity;
import com.ellatec.util.Constants;
import com.ellatec.util.SharedUtils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MineFragmentTest extends Env {

    private MainActivity main;
    private View mine;

    private void openMineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        waitFor("mine tab", () -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MineFragment && f.isVisible()));
        // View of the first MineFragment; every later lookup in the test goes through it.
        mine = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MineFragment).findFirst().get().getView();
    }

    private String text(int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with the clock moving, for the tab's delayed message check. */
    private boolean badgeShown() {
        // Each call moves the looper clock 100 ms. Repeated calls from waitFor therefore let the
        // delayed check fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return mine.findViewById(R.id.ivMsg).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signedInShowsUserDeviceBadgeAndRows() throws Exception {
        signIn();
        // The device is stored before the tab opens, so the tab shows its name.
        SharedUtils.setDevice(RuntimeEnvironment.getApplication(), "JT-Headset", "00:11:22:33:44:55");
        openMineTab();
        assertEquals("张晓明", text(R.id.tvName));
        assertEquals("坚持调理，保持好心情", text(R.id.tvSignature));
        assertEquals("JT-Headset", text(R.id.tvMyEquipment));
        ImageView photo = mine.findViewById(R.id.ivPhoto);
        // The photo is loaded through Universal Image Loader; a RoundedDrawable shows the round
        // displayer was applied.
        waitFor("photo", () -> photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        waitFor("unread badge", this::badgeShown);

        // Parallel arrays of seven entries each: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rlMyYueYue, R.id.rlMyWenZhen, R.id.rlMyKaJuan, R.id.rlMyFangAn, R.id.rlMyFiles, R.id.ivLeft, R.id.flRight};
        Class<?>[] screens = {MySubscribeActivity.class, MyOnLineActivity.class, CardVoucherActivity.class, MyPlanActivity.class,
                MyInfoActivity.class, SettingActivity.class, MessageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        mine.findViewById(R.id.rlEquipment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否解绑设备", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
        // Confirming unbinds the device: the label returns to its no-device text and SharedUtils
        // keeps empty strings for mac and name.
        d.findViewById(R.id.btnSure).performClick();
        assertEquals("暂无设备", text(R.id.tvMyEquipment));
        assertEquals("", SharedUtils.getMac(main));
        assertEquals("", SharedUtils.getDevice(main));

        // once the messages have been read, the next visit of the tab hides the badge
        call("notification/mine", "accessToken", Constants.loginBean.getAccessToken().getAccessToken());
        main.findViewById(R.id.btnMy).performClick();
        waitFor("no badge", () -> !badgeShown());
    }

    /** A14: an account without a photo shows the logo. */
    @Test
    public void signedInWithoutPhotoShowsTheLogo() throws Exception {
        // Clears the first seeded user's photo so this account has none.
        server.rows("users").get(0).put("photo", "");
        signIn();
        openMineTab();
        ImageView photo = mine.findViewById(R.id.ivPhoto);
        waitFor("logo", () -> photo.getDrawable() != null);
        // The logo is recognised by the resource id its drawable was created from.
        assertEquals(R.drawable.logo, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedOutAsksToSignIn() throws Exception {
        openMineTab();
        assertEquals("您还没有登录", text(R.id.tvName));
        assertEquals("暂无设备", text(R.id.tvMyEquipment));
        // A row that needs an account gives the sign-in toast and starts LoginActivity with
        // needback true.
        mine.findViewById(R.id.rlMyFiles).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("needback", false));
    }
}

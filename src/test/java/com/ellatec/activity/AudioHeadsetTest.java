package com.ellatec.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ellatec.Env;
import com.ellatec.stub.host.Headset;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class AudioHeadsetTest extends Env {

    @Test
    public void jtHeadsetIsBondedAndConnectedAsA2dp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Headset speaker = Headset.install(app, "Speaker", "C8:FD:19:4A:10:02");
        Headset jt = Headset.install(app, "JT-E1", "C8:FD:19:4A:10:01");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(speaker.discover());
        assertTrue(jt.discover());
        main.pause().stop().destroy();

        // The treatment screen pairs it too, opened as 专业理疗 opens it when no plan is prescribed.
        Headset other = Headset.install(app, "JT-E2", "C8:FD:19:4A:10:03");
        Intent i = new Intent(app, TreatActivity.class).putExtra("mine", false).putExtra("ps", new ArrayList<>());
        Robolectric.buildActivity(TreatActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.discover());
    }
}

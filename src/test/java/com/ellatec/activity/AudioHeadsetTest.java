package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

    /** The user declines pairing the headset found at start: the app asks no more, nor when another device's pairing goes. */
    @Test
    public void declinedPairingIsNotAskedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Headset jt = Headset.install(app, "JT-E1", "C8:FD:19:4A:10:01");
        shadowOf(jt.device).setCreatedBond(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(jt.discover());
        shadowOf(jt.device).setCreatedBond(true); // asked again, the user would accept: an ask shows as a bond
        bondNone(app, jt.device, BluetoothDevice.BOND_BONDING);
        assertEquals(BluetoothDevice.BOND_NONE, jt.device.getBondState());
        bondNone(app, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), BluetoothDevice.BOND_BONDED);
        assertEquals(BluetoothDevice.BOND_NONE, jt.device.getBondState());
    }

    /** The system's word that a device is no longer paired (declined, failed or removed). */
    static void bondNone(Application app, BluetoothDevice device, int previous) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

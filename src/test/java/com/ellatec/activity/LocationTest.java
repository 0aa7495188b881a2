/*
 * Checks that starting MainActivity with location permissions granted stores a GPS fix as latitude
 * and longitude strings, and that with no fix a failure toast ("location failed, check
 * permissions") appears and nothing is stored. startApp grants both permissions and sets the
 * activity up before each test. until feeds the fix and advances the main looper until its
 * condition holds.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ellatec.Env;
import com.ellatec.util.SharedUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class LocationTest extends Env {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApp() {
        // Granted before the activity is built, so the location request made during setup finds
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lets the location client run (its timers take virtual time) while the phone's GPS reports the fix, if any, twice a second. */
    private void until(String what, Location fix, BooleanSupplier done) throws InterruptedException {
        // At most 40 rounds of 500 ms real sleep plus 1 s virtual time, so the wait ends after
        // about 20 s of wall time.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            if (fix != null) {
                // Time and elapsed-realtime are renewed each round, so the fix is current when it
                // is reported.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Checked again after the loop, so a condition met in the last round still passes.
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    @Test
    public void startStoresTheFixThePhoneGave() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setAccuracy(5);
        until("the fix", fix, () -> !SharedUtils.getLat(app).isEmpty());
        // AMap reports its own (GCJ-02) coordinates, a few hundred metres off the GPS ones
        assertEquals(31.23, Double.parseDouble(SharedUtils.getLat(app)), 0.01);
        // A tolerance of 0.01 degree admits the offset; for example, 31.228 stored for 31.23
        // passes.
        assertEquals(121.47, Double.parseDouble(SharedUtils.getLng(app)), 0.01);
    }

    @Test
    public void noFixTellsTheUser() throws Exception {
        // With a null fix no location is ever simulated, so the client can only end on its failure
        // toast.
        until("the failure", null, () -> ShadowToast.showedToast("定位失败，请检查权限"));
        assertEquals("", SharedUtils.getLat(app));
    }
}

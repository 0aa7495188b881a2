/*
 * Checks the appointment detail screen for an accepted and a refused appointment loaded from the
 * test server. open() signs in, builds the screen with the appointment id and waits until the
 * state text starts with the expected status, since the details arrive asynchronously. Accepted
 * appointments show their time, the hospital address and a map with one marker; refused ones show
 * the reason and a button that opens the doctor search.
 */
package com.ellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.ellatec.Env;
import com.ellatec.R;
import com.ellatec.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SubscribleDateilsActivityTest extends Env {

    private SubscribleDateilsActivity open(String id, String state) throws Exception {
        signIn();
        SubscribleDateilsActivity a = Robolectric.buildActivity(SubscribleDateilsActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitFor("the appointment", () -> text(a, R.id.tvState).startsWith(state));
        return a;
    }

    private static String text(SubscribleDateilsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedShowsItsTimeAndTheMapAtTheStoredLocation() throws Exception {
        // The stored location is passed as the third and fourth strings; the assertions below read
        // the fourth as the latitude and the third as the longitude of the camera target, within
        // 1e-5.
        SharedUtils.setCityLngLat(RuntimeEnvironment.getApplication(), "上海市", "黄浦区", "121.4745", "31.2281");
        SubscribleDateilsActivity a = open("601", "已经成功预约医师");
        assertEquals("2024-04-10 09:00-09:30", text(a, R.id.tvTime));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivState).getVisibility());
        String content = text(a, R.id.tvContent);
        assertTrue(content, content.contains("医院地址：上海市虹口区武进路85号") && !content.contains("预约时间"));
        AMap map = ((MapView) a.findViewById(R.id.mv)).getMap();
        LatLng at = map.getCameraPosition().target;
        assertEquals(31.2281, at.latitude, 1e-5);
        assertEquals(121.4745, at.longitude, 1e-5);
        // Exactly one marker must be placed, at the same point the camera is centred on.
        assertEquals(1, map.getMapScreenMarkers().size());
        assertEquals(at.latitude, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-5);
        assertEquals(at.longitude, map.getMapScreenMarkers().get(0).getPosition().longitude, 1e-5);
    }

    @Test
    public void acceptedWithoutAStoredLocationStillShowsItsDetails() throws Exception {
        // No location is stored in this test, yet time and address must still be filled in.
        SubscribleDateilsActivity a = open("601", "已经成功预约医师");
        assertEquals("2024-04-10 09:00-09:30", text(a, R.id.tvTime));
        assertTrue(text(a, R.id.tvContent).contains("医院地址：上海市虹口区武进路85号"));
    }

    @Test
    public void refusedShowsItsReasonAndLeadsToTheDoctorSearch() throws Exception {
        SubscribleDateilsActivity a = open("602", "对不起，医师拒绝了您的预约");
        assertTrue(text(a, R.id.tvState).contains("理由：该时段已约满，请选择其他时间"));
        assertTrue(text(a, R.id.tvContent).contains("预约时间：2024-04-03 10:00:00"));
        // A refused appointment's layout has no map view at all, so findViewById returns null.
        assertNull(a.findViewById(R.id.mv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btSeach).getVisibility());
        a.findViewById(R.id.btSeach).performClick();
        assertEquals(AddDoctorActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

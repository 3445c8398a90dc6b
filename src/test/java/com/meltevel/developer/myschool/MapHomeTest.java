package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 11: bus tracking, on a phone tall enough to show both cards. */
@Config(qualifiers = "h891dp")
public class MapHomeTest extends AppTestSupport {

    static String bus(String name, String phone, String lat) {
        return "{\"name\":\"" + name + "\",\"time\":\"07:30\",\"driver\":\"Kumar\",\"phone\":\"" + phone
                + "\",\"vehicle\":\"TN 01\",\"photo\":\"\",\"lat\":\"" + lat + "\",\"lng\":\"80.27\"}";
    }

    RecyclerView.ViewHolder card(MapHome map, int position) {
        return ((RecyclerView) map.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void eachBusGetsACardAndAMarkerAndTheCardDialsItsDriver() {
        replies.put("getbus.php", rows(bus("Bus 1", "9000000001", "13.08"), bus("Bus 2", "9000000002", "13.06")));
        MapHome map = open(MapHome.class);

        assertEquals("1", posted.get("getbus.php").get("sid"));
        assertEquals(2, ((RecyclerView) map.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(2, map.markers.size());
        assertEquals("Bus 2", map.markers.get(1).getTitle());
        assertEquals(13.06, map.markers.get(1).getPosition().latitude, 0);
        assertEquals("Bus 2", ((TextView) card(map, 1).itemView.findViewById(R.id.textView)).getText().toString());

        card(map, 1).itemView.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000002", dial.getDataString());
    }

    @Test
    public void tappingACardHighlightsItsMarker() {
        replies.put("getbus.php", rows(bus("Bus 1", "9000000001", "13.08"), bus("Bus 2", "9000000002", "13.06")));
        MapHome map = open(MapHome.class);

        card(map, 1).itemView.performClick();
        assertTrue(map.markers.get(1).isInfoWindowShown());
        assertFalse(map.markers.get(0).isInfoWindowShown());
    }

    @Test
    public void noReplyLeavesTheListEmpty() {
        MapHome map = open(MapHome.class);

        assertEquals(0, ((RecyclerView) map.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(0, map.markers.size());
    }
}

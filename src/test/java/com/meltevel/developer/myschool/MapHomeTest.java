package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Bus tracking, on a phone tall enough to show both cards. */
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
    public void aCardDialsItsOwnBusAfterAnotherCardIsRemoved() {
        replies.put("getbus.php", rows(bus("Bus 1", "9000000001", "13.08"), bus("Bus 2", "9000000002", "13.06")));
        MapHome map = open(MapHome.class);
        ((MyRecyclerViewAdapter) ((RecyclerView) map.findViewById(R.id.recycler)).getAdapter()).deleteItem(0);
        settle();

        card(map, 0).itemView.findViewById(R.id.call).performClick();
        assertEquals("tel:9000000002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRecycledCardKeepsThePictureOfItsNewBusWhenTheOldDownloadEndsLast() throws Exception {
        // pictures 1 and 2 pixels wide; the downloads run in the order the test says
        server.createContext("/files/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), 1, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        String files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        ArrayList<DataObject> buses = new ArrayList<>();
        buses.add(new DataObject("Bus 1", "07:30", "Kumar", "9000000001", "TN 01", files + "1"));
        buses.add(new DataObject("Bus 2", "07:45", "Selvam", "9000000002", "TN 02", files + "2"));
        MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter(buses, "sbus", app);
        MyRecyclerViewAdapter.DataObjectHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);

        downloads.get(1).run();
        settle();
        downloads.get(0).run();
        settle();
        assertEquals(2, ((BitmapDrawable) holder.dp.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void noReplyLeavesTheListEmpty() {
        MapHome map = open(MapHome.class);

        assertEquals(0, ((RecyclerView) map.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(0, map.markers.size());
    }
}

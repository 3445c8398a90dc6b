package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The full image, the timetable picture and the sample homework list. */
public class PicturesTest extends AppTestSupport {

    @Test
    public void fullImageShowsTheBitmapItIsGivenOrSaysWhatIsMissing() {
        Bitmap picture = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        Pg pg = open(Pg.class, new Intent(app, Pg.class).putExtra("imagebitmap", picture));
        ImageView image = (ImageView) pg.findViewById(R.id.full_image_view);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        ShadowToast.reset();
        open(Pg.class);
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void timetablePictureShowsTt2() {
        ImageView image = (ImageView) open(Tt.class).findViewById(R.id.full_image_view);
        assertEquals(R.drawable.tt2, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void sampleHomeworkListHasNineteenRows() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TwoFragment fragment = new TwoFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListView list = (ListView) fragment.getView().findViewById(R.id.list);
        assertEquals(19, list.getCount());
        TextView title = (TextView) list.getAdapter().getView(18, null, list).findViewById(R.id.title);
        assertEquals("Home Work 19", title.getText().toString());
        assertSame(fragment.listView, list);
    }
}

package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Home's tiles, and every screen's menu and bottom bar. */
public class NavigationTest extends AppTestSupport {
    static final Class<?>[] SCREENS = {Home.class, Profile.class, Msg.class, Replay.class, Hm.class, Fees.class,
            Timetable.class, Attendance.class, Result.class, MapHome.class};

    Activity openScreen(Class<?> screen) {
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) screen;
        return open(type, new Intent(app, screen).putExtra("id", "1"));
    }

    @Test
    public void menuItemsAndBarButtonsOpenTheirScreensFromEveryScreen() {
        child("101", "12", "Asha", "5", "A", "9876543210", "Yes", "Student");
        int[] items = {R.id.att, R.id.calender, R.id.req, R.id.gallery, R.id.tra, R.id.home};
        Class<?>[] targets = {Attendance.class, Calendar.class, Req.class, Gallery.class, MapHome.class, Home.class};
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
        Class<?>[] pages = {Result.class, Timetable.class, Hm.class, Msg.class};
        for (Class<?> screen : SCREENS) {
            Activity activity = openScreen(screen);
            Menu menu = menu(activity);
            for (int i = 0; i < items.length; i++) {
                assertTrue(screen + " shows item " + i, menu.findItem(items[i]).isVisible());
                activity.onOptionsItemSelected(menu.findItem(items[i]));
                assertEquals(screen.getSimpleName(), targets[i], nextScreen());
            }
            activity.onOptionsItemSelected(menu.findItem(R.id.call));
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(screen.getSimpleName(), "tel:9876543210", call.getDataString());
            for (int i = 0; i < buttons.length; i++) {
                activity.findViewById(buttons[i]).performClick();
                assertEquals(screen.getSimpleName(), pages[i], nextScreen());
            }
        }
    }

    @Test
    public void trackingItemHiddenWhenTheFirstChildHasNoTracking() {
        child("101", "12", "Asha", "5", "A", "9876543210", "No", "Student");
        child("102", "7", "Ravi", "3", "B", "9876543210", "Yes", "Student");
        for (Class<?> screen : SCREENS) {
            assertFalse(screen.getSimpleName(), menu(openScreen(screen)).findItem(R.id.tra).isVisible());
        }
    }

    @Test
    public void homeTilesOpenProfileAndFees() {
        oneChild();
        Home home = open(Home.class);
        home.findViewById(R.id.profile).performClick();
        assertEquals(Profile.class, nextScreen());
        home.findViewById(R.id.fees).performClick();
        assertEquals(Fees.class, nextScreen());
    }
}

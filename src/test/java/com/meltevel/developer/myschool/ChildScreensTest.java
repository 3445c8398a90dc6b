/*
 * Each test seeds child rows and server replies, opens a screen through settle, and picks a child
 * when two exist. It then checks the views, the rows saved and what was posted. With one child, a
 * screen uses it at once; with two, it asks in a dialog, and the tests pick Ravi. The web screens
 * differ only in the page file and in the child's pid and type in the query.
 */
package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The child picker, Profile, Homework, Fees and the school's web pages. */
public class ChildScreensTest extends AppTestSupport {

    /**
     * Throws ClassCastException, failing the test, when the id is not a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks a child in the "Select One Name:-" dialog, after checking that it lists both. */
    static void pick(int which) {
        // Must follow the open call that showed the dialog, since it reads the latest dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select One Name:-", shadowOf(dialog).getTitle());
        assertEquals("Asha", dialog.getListView().getItemAtPosition(0));
        assertEquals("Ravi", dialog.getListView().getItemAtPosition(1));
        // 0 picks Asha and 1 picks Ravi.
        shadowOf(dialog).clickOnItem(which);
    }

    @Test
    public void profileShowsTheOnlyChildOrThePickedOne() {
        oneChild();
        Profile profile = open(Profile.class);
        assertEquals("Asha", text(profile, R.id.name));
        assertEquals("12", text(profile, R.id.rno));
        assertEquals("5 - A", text(profile, R.id.cs));

        // Cleared so the next open finds exactly the two rows.
        db.DeleteChild();
        twoChildren();
        profile = open(Profile.class);
        pick(1);
        assertEquals("Ravi", text(profile, R.id.name));
        assertEquals("7", text(profile, R.id.rno));
        assertEquals("3 - B", text(profile, R.id.cs));
    }

    @Test
    public void homeworkIsFetchedSavedAndListed() {
        oneChild();
        replies.put("gethm.php", rows(
                "{\"id\":\"4\",\"sub\":\"Maths\",\"msg\":\"Sums 1-10\",\"dt\":\"11-12-2026\",\"dt2\":\"2026-12-11\",\"url\":\"\",\"stype\":\"text\",\"dtb\":\"2026-01-01\"}",
                "{\"id\":\"5\",\"sub\":\"English\",\"msg\":\"Poem\",\"dt\":\"12-12-2026\",\"dt2\":\"2026-12-12\",\"url\":\"\",\"stype\":\"text\",\"dtb\":\"2026-01-01\"}"));
        Hm hm = open(Hm.class);

        // "5" and "A" are Asha's class and section from oneChild, and hmc is "0".
        assertEquals("5", posted.get("gethm.php").get("cls"));
        assertEquals("A", posted.get("gethm.php").get("sec"));
        assertEquals("0", posted.get("gethm.php").get("hmc"));
        ListView list = (ListView) hm.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // Rows come from the adapter and are built fresh, so they need not be on screen.
        assertEquals("Maths", text(list.getAdapter().getView(0, null, list), R.id.title));
        // Both fetched rows are kept under class "5".
        assertEquals(2, db.getHmByCls("5").getCount());
    }

    @Test
    public void homeworkOfAChildWhoIsNoStudentShowsTheNotice() {
        twoChildren();
        Hm hm = open(Hm.class);
        pick(1);
        // Another settle after the pick runs any work the choice started.
        settle();

        assertEquals(View.GONE, hm.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, hm.findViewById(R.id.msg).getVisibility());
        // For Ravi, of type Kids, no homework request reaches the server.
        assertFalse(posted.containsKey("gethm.php"));
    }

    @Test
    public void feesShowTheTotalDueAndTheRowsOfThePickedChild() {
        twoChildren();
        replies.put("getfee.php", rows(
                "{\"date\":\"01-06-2026\",\"due\":\"9000\",\"paid\":\"4500\",\"duet\":\"4500\"}",
                "{\"date\":\"01-11-2026\",\"due\":\"3000\",\"paid\":\"0\",\"duet\":\"7500\"}"));
        Fees fees = open(Fees.class);
        pick(1);
        settle();

        // Ravi's roll number, not Asha's 12, shows that the picked child is used.
        assertEquals("7", posted.get("getfee.php").get("rno"));
        // The total is the last row's duet, 7500, not the sum of the due values, 9000 + 3000 =
        // 12000.
        assertEquals("7500", text(fees, R.id.tdue));
        ListView list = (ListView) fees.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("01-06-2026", text(row, R.id.date));
        assertEquals("9000", text(row, R.id.due));
        assertEquals("4500", text(row, R.id.paid));
    }

    @Test
    public void webPagesLoadThePageOfTheChild() {
        oneChild();
        // The pages come from this fixed base, not from the local server's spath.
        String school = "http://203.0.113.10:56456/School/Parent/";
        assertEquals(school + "timetable1.php?pid=101&type=Student&sid=1", url(open(Timetable.class)));
        assertEquals(school + "attendance.php?pid=101&type=Student&sid=1", url(open(Attendance.class)));

        db.DeleteChild();
        twoChildren();
        // Parallel arrays: screens[i] should load pages[i].
        Class<?>[] screens = {Result.class, Calendar.class, Req.class, Gallery.class};
        String[] pages = {"result.php", "calendar.php", "req.php", "gallery.php"};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            Activity screen = open((Class<Activity>) screens[i]);
            pick(1);
            // Ravi gives pid 102 and type Kids.
            assertEquals(school + pages[i] + "?pid=102&type=Kids&sid=1", url(screen));
        }
    }

    static String url(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview1)).getLastLoadedUrl();
    }
}

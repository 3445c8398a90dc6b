package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Messages, cached and fetched, and the parent's reply. */
public class MessagesTest extends AppTestSupport {

    /** A cached message of Asha's class (5) and roll number (12). */
    void cached(int id, String sub, String dt2) {
        db.insertMsg(sub, "text " + id, "dt", "5", "A", dt2, "", id, "12", "Student", "", "text");
    }

    static String message(int id, String sub, String url, String sound, String stype) {
        return "{\"id\":\"" + id + "\",\"sub\":\"" + sub + "\",\"msg\":\"m\",\"dt\":\"12-12-2026\",\"dt2\":\"2026-12-12\","
                + "\"url\":\"" + url + "\",\"sound\":\"" + sound + "\",\"stype\":\"" + stype + "\",\"dtb\":\"2026-01-01\"}";
    }

    ListView list(Msg msg) {
        return (ListView) msg.findViewById(R.id.list);
    }

    View row(Msg msg, int position) {
        return list(msg).getAdapter().getView(position, null, list(msg));
    }

    List<String> titles(Msg msg) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list(msg).getCount(); i++) {
            titles.add(((TextView) row(msg, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void newMessagesAreSavedAndListedBeforeCachedOnesAndOldOnesDropped() {
        oneChild();
        cached(5, "old", "2025-06-01");
        cached(9, "recent", "2026-12-01");
        replies.put("getmsg1.php", rows(message(10, "new10", "", "", "text"), message(11, "new11", "", "", "text")));
        Msg msg = open(Msg.class);

        assertEquals("9", posted.get("getmsg1.php").get("hmc"));
        assertEquals("12", posted.get("getmsg1.php").get("rno"));
        assertEquals(List.of("new10", "new11", "recent", "old"), titles(msg));
        // dtb 2026-01-01: the cached message dated before it is gone from the store
        assertEquals(3, db.getMsgByCls("5", "12").getCount());
        assertEquals(0, db.getMsgByid("5").getCount());
    }

    @Test
    public void failedRequestListsCachedMessagesAndOnlyUnrepliedOnesOfferReply() {
        oneChild();
        cached(5, "answered", "2026-12-01");
        cached(9, "open", "2026-12-02");
        db.UpdateMsg("12-12-2026 10:00", "Thanks", "5", app);
        Msg msg = open(Msg.class);

        assertEquals(List.of("open", "answered"), titles(msg));
        assertEquals(View.VISIBLE, row(msg, 0).findViewById(R.id.rb).getVisibility());
        View answered = row(msg, 1);
        assertEquals(View.GONE, answered.findViewById(R.id.rb).getVisibility());
        assertEquals("Replayed on : 12-12-2026 10:00", ((TextView) answered.findViewById(R.id.rlydat)).getText().toString());
        assertEquals("Thanks", ((TextView) answered.findViewById(R.id.rlymsg)).getText().toString());

        row(msg, 0).findViewById(R.id.rb).performClick();
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Replay.class, classOf(reply));
        assertEquals("9", reply.getStringExtra("id"));
    }

    @Test
    public void soundRowsPlayAndLinkRowsOpenTheirLink() {
        oneChild();
        String sound = "http://127.0.0.1:1/bell.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        replies.put("getmsg1.php", rows(message(1, "song", "", sound, "sound"), message(2, "link", "http://example.org/a", "", "text")));
        Msg msg = open(Msg.class);

        View soundRow = row(msg, 0);
        assertEquals(View.VISIBLE, soundRow.findViewById(R.id.iconv).getVisibility());
        soundRow.findViewById(R.id.iconv).performClick();
        ImageView icon = (ImageView) soundRow.findViewById(R.id.iconv);
        assertEquals(R.drawable.button_pause, shadowOf(icon.getDrawable()).getCreatedFromResId());

        TextView link = (TextView) row(msg, 1).findViewById(R.id.url);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertTrue(link.getText().toString().startsWith("Please click below link"));
        link.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/a", view.getDataString());
    }

    @Test
    public void eachSoundRowPlaysItsOwnSoundAndOneThatCannotLoadPlaysNothing() {
        oneChild();
        String bell = "http://127.0.0.1:1/bell.wav", song = "http://127.0.0.1:1/song.wav", lost = "http://127.0.0.1:1/lost.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell), new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(lost), new IOException("no network"));
        replies.put("getmsg1.php", rows(message(1, "bell", "", bell, "sound"), message(2, "song", "", song, "sound"),
                message(3, "lost", "", lost, "sound")));
        Msg msg = open(Msg.class);
        // the rows as the list holds them, all sharing the adapter's player
        View[] rows = {row(msg, 0), row(msg, 1), row(msg, 2)};
        MediaPlayer player = ((CustomAdapter) list(msg).getAdapter()).mediaplayer;
        // as on a phone: a call in the wrong state throws
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        rows[0].findViewById(R.id.iconv).performClick();
        rows[1].findViewById(R.id.iconv).performClick();
        assertEquals(DataSource.toDataSource(song), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        rows[2].findViewById(R.id.iconv).performClick();
        assertFalse(player.isPlaying());
        ImageView icon = (ImageView) rows[2].findViewById(R.id.iconv);
        assertEquals(R.drawable.button_play, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void barButtonsWorkBeforeAnyListIsShown() {
        twoChildren();
        // a new start of the app: no messages list has been built yet
        ReflectionHelpers.setStaticField(Msg.class, "adapter", null);
        Msg msg = open(Msg.class);

        msg.findViewById(R.id.button3).performClick();
        assertEquals(Hm.class, nextScreen());
        msg.onOptionsItemSelected(menu(msg).findItem(R.id.home));
        assertEquals(Home.class, nextScreen());
    }

    Replay replyTo(String id, String text) {
        oneChild();
        cached(9, "open", "2026-12-02");
        Replay replay = open(Replay.class, new Intent(app, Replay.class).putExtra("id", id));
        assertEquals("text 9", ((TextView) replay.findViewById(R.id.msg)).getText().toString());
        ((EditText) replay.findViewById(R.id.rly)).setText(text);
        replay.findViewById(R.id.submit).performClick();
        settle();
        return replay;
    }

    @Test
    public void acceptedReplyIsStoredOnTheMessageAndBackToMessages() {
        replies.put("addinbox.php", "add");
        Replay replay = replyTo("9", "Will do");

        assertEquals("9", posted.get("addinbox.php").get("msgid"));
        assertEquals("Will do", posted.get("addinbox.php").get("msg"));
        assertEquals("12", posted.get("addinbox.php").get("rno"));
        assertEquals("Student", posted.get("addinbox.php").get("type"));
        Cursor message = db.getMsgByid("9");
        message.moveToFirst();
        assertTrue(message.getString(11).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertEquals("Will do", message.getString(12));
        assertEquals(Msg.class, nextScreen());
        assertTrue(replay.isFinishing());
    }

    @Test
    public void refusedReplyIsReportedAndNotStored() {
        replies.put("addinbox.php", "error");
        replyTo("9", "Will do");

        assertEquals("Error Adding Reply", ShadowToast.getTextOfLatestToast());
        Cursor message = db.getMsgByid("9");
        message.moveToFirst();
        assertEquals("", message.getString(12));
    }
}

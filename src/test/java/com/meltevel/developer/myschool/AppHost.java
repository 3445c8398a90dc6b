/*
 * Drives the app without a device. run loads the server path and the scripted steps, fakes a
 * device id and real sound lengths, holds AsyncTasks on a paused executor and opens Login. Each
 * step goes through tap. settle then runs the queued work and the main looper until quiet and
 * follows any screen that was started, and show writes the current screen to the output file.
 * screen and dialog are the shared state: open replaces screen and clears dialog, settle records a
 * showing dialog, and tap and show read both.
 */
package com.meltevel.developer.myschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * The app's host here, in place of a phone: start.sh runs it on its own (the test command does
 * not). It opens the launcher against the server at -Dspath, registers the phone in
 * target/steps.txt's first line if there is one, then does the other lines in turn: "type:TEXT"
 * types into the screen's first field, "#id" taps the first view with that id, anything else taps
 * the dialog item, view or menu item showing that text. Each screen is written to
 * target/screen.txt: its texts, list rows, dialog, menu, web page and toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppHost {
    /**
     * AsyncTasks queue here instead of running at once; only settle runs them.
     */
    PausedExecutorService background = new PausedExecutorService();
    Activity screen;
    AlertDialog dialog;
    PrintStream out;
    /**
     * Every MediaPlayer that gets created, so show can report the ones playing.
     */
    List<MediaPlayer> players = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Copied into an ArrayList because the first step is rewritten below.
        List<String> steps = new ArrayList<>(Files.readAllLines(Path.of("target/steps.txt")));
        // Auto-flush keeps each written line in the file even if a later step throws.
        out = new PrintStream(Files.newOutputStream(Path.of("target/screen.txt")), true);
        Context app = RuntimeEnvironment.getApplication();
        // Without -Dspath this puts null, which SharedPreferences treats as removing the key, so
        // Login stores its default path.
        app.getSharedPreferences("Mypath", Context.MODE_PRIVATE).edit().putString("spath", System.getProperty("spath")).apply();
        // what a phone has and Robolectric leaves out: an IMEI, and sound of its real length
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // The source's dataSource field is read by reflection. Duration in ms is 1000
                // times frames over frame rate, so 88200 frames at 44100 per second give 2000 ms.
                // Any failure, such as a source that is not a readable audio URL, gives null.
                AudioFileFormat format = AudioSystem.getAudioFileFormat(new URL(ReflectionHelpers.getField(source, "dataSource")));
                return new ShadowMediaPlayer.MediaInfo((int) (1000 * format.getFrameLength() / format.getFormat().getFrameRate()), 0);
            } catch (Exception e) {
                return null;
            }
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A registered Login starts Home and finishes, and settle follows it to Home.
        open(new Intent(app, Login.class));
        // Steps 9876543210 and Profile become type:9876543210, Register, Profile: the number is
        // typed, then Register is tapped.
        if (!steps.isEmpty() && !steps.get(0).isEmpty()) {
            steps.add(0, "type:" + steps.get(0));
            steps.set(1, "Register");
        }
        for (String step : steps) {
            // Blank lines are skipped and get no header.
            if (!step.isEmpty()) {
                out.println("\n>>> " + step);
                tap(step);
                settle();
            }
        }
        out.close();
    }

    void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible before settle runs.
        screen = Robolectric.buildActivity(type, intent).setup().get();
        dialog = null;
        settle();
    }

    // Runs the screens' background tasks, follows the screens that they start, and shows the last.
    void settle() throws Exception {
        // Tasks post their results to the main looper, and those may queue more tasks. So the loop
        // stops only after a pass in which runAll ran none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        // One started intent is taken per settle. When it names a screen, open settles again and
        // so takes the next one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
            // Returns without printing the old screen, since the new one was shown by its own
            // settle.
            return;
        }
        if (next != null) {
            // An intent without a component, such as Home's call item, is only reported: for
            // example, action CALL with data tel: and the number.
            out.println("[opens] " + next.getAction() + " " + next.getData());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        show();
    }

    void show() {
        // "(closed)" marks a screen that called finish(), as Home.open does after starting the
        // next screen.
        out.println("=== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        print(screen.getWindow().getDecorView(), "");
        if (dialog != null && dialog.isShowing()) {
            out.println("[dialog] " + shadowOf(dialog).getTitle());
            for (int i = 0; i < dialog.getListView().getCount(); i++) {
                out.println("  ( ) " + dialog.getListView().getItemAtPosition(i));
            }
        }
        List<String> items = new ArrayList<>();
        // A fresh menu each time, so items hidden or shown by current fields, such as Home's
        // trackingEnabled, come out right.
        RoboMenu menu = new RoboMenu(screen);
        if (screen.onCreateOptionsMenu(menu)) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    items.add(menu.getItem(i).getTitle().toString());
                }
            }
            // A screen whose menu has no visible item prints an empty line.
            out.println(items.isEmpty() ? "" : "[menu] " + String.join(" | ", items));
        }
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                out.println("[sound playing] " + player.getDuration() + " ms");
            }
        }
        if (ShadowToast.shownToastCount() > 0) {
            out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        // Reset so the next screen reports only toasts shown after this one.
        ShadowToast.reset();
    }

    void print(View view, String indent) {
        // A hidden or gone view hides its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.println(indent + "[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof EditText) {
            out.println(indent + "[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(indent + ((TextView) view).getText().toString().trim());
        } else if (view instanceof ListView) {
            // every row, not only those that fit on the screen
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                out.println(indent + "[row " + (i + 1) + "]");
                // getView with no recycled view builds each row fresh, and the row is printed one
                // level deeper.
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
            return;
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                out.println(indent + "[card " + (i + 1) + "]");
                // Cards that are not laid out come back as null from findViewByPosition, so only
                // their header prints.
                print(list.getLayoutManager().findViewByPosition(i), indent + "  ");
            }
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    void tap(String step) {
        // "type:" only types when the screen has a field; otherwise the whole step, prefix
        // included, is matched as text below.
        EditText field = first(screen.getWindow().getDecorView(), EditText.class, null);
        if (step.startsWith("type:") && field != null) {
            field.setText(step.substring(5));
            return;
        }
        // A showing dialog's items win over views and menu items with the same text.
        if (dialog != null && dialog.isShowing()) {
            for (int i = 0; i < dialog.getListView().getCount(); i++) {
                if (step.equals(String.valueOf(dialog.getListView().getItemAtPosition(i)))) {
                    shadowOf(dialog).clickOnItem(i);
                    return;
                }
            }
        }
        String id = step.startsWith("#") ? step.substring(1) : null;
        View view = first(screen.getWindow().getDecorView(), View.class, step);
        // Climbs from a matched text to its nearest clickable ancestor, such as the row holding
        // it. With none, it ends at the root and clicks that.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (view != null) {
            view.performClick();
            return;
        }
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            // "#id" steps never match a menu item; only the titles of visible items do.
            if (id == null && menu.getItem(i).isVisible() && step.equals(menu.getItem(i).getTitle().toString())) {
                screen.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        out.println("(nothing shows \"" + step + "\")");
    }

    // the first shown view of that type, with that text or "#id" (any when null)
    <T extends View> T first(View view, Class<T> type, String step) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A null step matches any view. "#name" compares the view's id with the id resource of
        // that name, so a view without an id never matches. Other steps compare a TextView's
        // trimmed text.
        boolean match = step == null
                || (step.startsWith("#") ? view.getId() != View.NO_ID && view.getId() == screen.getResources().getIdentifier(step.substring(1), "id", screen.getPackageName())
                : view instanceof TextView && step.equals(((TextView) view).getText().toString().trim()));
        if (type.isInstance(view) && match) {
            return type.cast(view);
        }
        // A ListView is searched only through freshly built rows, never through its own children,
        // which matches what print shows.
        if (view instanceof ListView) {
            // the rows as print shows them, on the screen or not
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
                T found = first(list.getAdapter().getView(i, null, list), type, step);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type, step);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

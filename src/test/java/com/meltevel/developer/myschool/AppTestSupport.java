/*
 * Each test gets a local HTTP server on a free loopback port, and its address becomes the app's
 * "spath". Every page the app posts under /Shop/Attendance/SchoolApp/ therefore reaches one
 * handler. The handler files the decoded form under the page's file name in posted and answers
 * with that page's entry in replies, or with status 500 and no body. AsyncTasks are held on a
 * paused executor until settle runs them, and the server stops after each test.
 */
package com.meltevel.developer.myschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * What the tests share: a school server on this machine that answers each page with the reply
 * a test gives it (a page without one fails) and records what was posted; child rows; the
 * screens' background tasks run to the end; their menus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Keyed by file name, such as "gethm.php"; the value is the JSON body sent back.
     */
    final Map<String, String> replies = new HashMap<>();
    /**
     * Only the latest form per page is kept; a second post to a page replaces the first.
     */
    final Map<String, Map<String, String>> posted = new HashMap<>();
    final PausedExecutorService background = new PausedExecutorService();
    HttpServer server;
    Context app;
    DBAdapter db;

    @Before
    public void startSchool() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when "spath" is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Shop/Attendance/SchoolApp/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // "/Shop/Attendance/SchoolApp/gethm.php" gives "gethm.php".
            String page = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                // Split at the first "=" only, so values holding "=" stay whole. Only values are
                // URL-decoded, and an empty body yields one empty key.
                String[] kv = pair.split("=", 2);
                form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            posted.put(page, form);
            byte[] body = replies.containsKey(page) ? replies.get(page).getBytes(StandardCharsets.UTF_8) : null;
            // Length -1 sends no body. A missing reply is 500 with no body, and a reply of "" is
            // 200 with no body, which the app reads as an empty string.
            exchange.sendResponseHeaders(body == null ? 500 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Mypath", Context.MODE_PRIVATE).edit()
                .putString("spath", "http://127.0.0.1:" + server.getAddress().getPort()).apply();
        db = new DBAdapter(app);
        // The screens' AsyncTasks wait here until settle.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopSchool() {
        server.stop(0);
    }

    /** A Child row as CheckUser saves it: pid, roll no, name, class, section, -, phone, tracking, type, photo. */
    void child(String pid, String rno, String name, String cls, String sec, String phone, String track, String type) {
        // Column 6 and the photo are empty in every row made here.
        db.insertChild(pid, rno, name, cls, sec, "", phone, track, type, "");
    }

    void oneChild() {
        child("101", "12", "Asha", "5", "A", "9876543210", "No", "Student");
    }

    /**
     * Both rows allow tracking and share a phone; Asha is a Student and Ravi is Kids.
     */
    void twoChildren() {
        child("101", "12", "Asha", "5", "A", "9876543210", "Yes", "Student");
        child("102", "7", "Ravi", "3", "B", "9876543210", "Yes", "Kids");
    }

    /**
     * rows("{a}", "{b}") gives {"server_response":[{a},{b}]}; no arguments give an empty array.
     */
    static String rows(String... objects) {
        return "{\"server_response\":[" + String.join(",", objects) + "]}";
    }

    <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the background tasks and what they post back to the screen, until none is left. */
    void settle() {
        // Tasks post back to the main looper and may start more tasks, so this loops until a pass
        // runs none.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    Class<?> nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Takes one started intent off the queue. Returns null when none was started or when the
        // intent names no screen, as with a call.
        return next == null || next.getComponent() == null ? null : classOf(next);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static RoboMenu menu(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        // The boolean result is ignored, and the menu is returned as filled.
        screen.onCreateOptionsMenu(menu);
        return menu;
    }
}

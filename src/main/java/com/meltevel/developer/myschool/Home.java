/*
 * Shows the layout that layout() names, reads the first child row to decide whether the tracking
 * menu item appears and which number the call item dials, and wires four buttons before show()
 * wires the screen's own tiles. MapHome overrides layout() and show() and keeps the rest. Every
 * tile, button and menu item except settings and call starts its screen and finishes this one.
 */
package com.meltevel.developer.myschool;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * The hub after registration: tiles for Profile and Fees, the bottom bar and the menu. MapHome
 * shares its bar and menu.
 */
public class Home extends AppCompatActivity {
    DBAdapter mydb;
    String parentPhone = "";
    /**
     * 1 only when the first child row's column 8 is exactly "Yes"; with no rows it stays 0 and the
     * tracking item is hidden.
     */
    int trackingEnabled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id wired below must exist in the layout that layout() returns, since findViewById
        // would give null and setOnClickListener would throw.
        setContentView(layout());
        mydb = new DBAdapter(this);
        // Only the first child row decides the tracking item and the number that "call" dials.
        Cursor child = mydb.getChild();
        if (child.moveToFirst()) {
            if (child.getString(8).equals("Yes")) {
                trackingEnabled = 1;
            }
            // Stays empty when there is no child row, so call then dials "tel:" with no number.
            parentPhone = child.getString(7);
        }
        child.close();
        openOnClick(R.id.button1, Result.class);
        openOnClick(R.id.button2, Timetable.class);
        openOnClick(R.id.button3, Hm.class);
        openOnClick(R.id.button4, Msg.class);
        // Runs last, so an overriding show() sees mydb and the fields already set.
        show();
    }

    int layout() {
        return R.layout.home;
    }

    // What this screen shows above the bottom bar.
    void show() {
        openOnClick(R.id.profile, Profile.class);
        openOnClick(R.id.fees, Fees.class);
    }

    void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(screen);
            }
        });
    }

    void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // Finishing keeps one of these screens at a time, so Back does not return here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Menu creation comes after onCreate, so the flag has already been read.
        if (trackingEnabled == 0) {
            menu.findItem(R.id.tra).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.call) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + parentPhone));
            startActivity(intent);
        }
        if (id == R.id.att) {
            open(Attendance.class);
        }
        if (id == R.id.calender) {
            open(Calendar.class);
        }
        if (id == R.id.req) {
            open(Req.class);
        }
        if (id == R.id.gallery) {
            open(Gallery.class);
        }
        if (id == R.id.tra) {
            open(MapHome.class);
        }
        if (id == R.id.home) {
            open(Home.class);
        }
        return super.onOptionsItemSelected(item);
    }
}

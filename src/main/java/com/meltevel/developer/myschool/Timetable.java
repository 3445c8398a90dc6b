/*
 * Shows a school timetable web page for a child stored in the local database, and acts as a hub
 * that opens the app's other screens. onCreate reads the child rows once. It sets the tracking
 * flag and phone number from the first row. Then it either loads the page for the single row
 * directly or asks the user to pick a name first. onCreateOptionsMenu later reads the tracking
 * flag, and onOptionsItemSelected reads the phone number. Navigation buttons and most menu items
 * start another activity and finish this one. myWebClient keeps link clicks inside the WebView and
 * replaces failed loads with a short message.
 */
package com.meltevel.developer.myschool;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Timetable extends AppCompatActivity {


    WebView webView;

    TextView timetableButton;
    TextView resultButton;
    TextView homeworkButton;
    TextView messageButton;
    DBAdapter mydb;
    /**
     * Parallel with typeList and with the dialog entries: index i holds column 1 (pid) and column
     * 9 (type) of the i-th cursor row.
     */
    ArrayList<String> pidList = new ArrayList<String>();

    ArrayList<String> typeList = new ArrayList<String>();


    /**
     * Filled from column 7 of the first cursor row only, and used by the call menu item to build a
     * tel: URI.
     */
    String phoneNumber = "";

    /**
     * Set to 1 when column 8 of the first child row equals "Yes", otherwise 0; a value of 0 hides
     * the tracking menu item.
     */
    int trackingEnabled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable);

        timetableButton = (TextView) findViewById(R.id.button2);

        resultButton = (TextView) findViewById(R.id.button1);

        homeworkButton = (TextView) findViewById(R.id.button3);

        messageButton = (TextView) findViewById(R.id.button4);

        mydb = new DBAdapter(this);


        webView = (WebView) findViewById(R.id.webview1);
        // JavaScript is turned on for the timetable page loaded below.
        webView.getSettings().setJavaScriptEnabled(true);


        try {
            Cursor child = mydb.getChild();

            // Only the first row decides tracking, even when several children exist.
            if (child.moveToFirst()) {

                if (child.getString(8).equals("Yes")) {
                    trackingEnabled = 1;
                } else {
                    trackingEnabled = 0;
                }

            }

            // With two or more rows the page is not loaded until the user taps a name, so the
            // WebView stays blank while the dialog is open.
            if (child.getCount() > 1) {

                pidList.clear();

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(Timetable.this);
                builderSingle.setIcon(R.drawable.cal);
                builderSingle.setTitle("Select One Name:-");


                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Timetable.this, android.R.layout.select_dialog_singlechoice);

                if (child.moveToFirst()) {

                    arrayAdapter.add(child.getString(3));
                    pidList.add(child.getString(1));
                    typeList.add(child.getString(9));
                    // Taken before the loop, so the phone number always comes from the first row.
                    phoneNumber = child.getString(7);

                    while (child.moveToNext()) {


                        arrayAdapter.add(child.getString(3));
                        pidList.add(child.getString(1));
                        typeList.add(child.getString(9));

                    }


                }
                child.close();



                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // which is the tapped position; the adapter and both lists were filled in
                        // the same order, so it indexes all three. Example: tapping the third name
                        // gives which = 2, and the URL uses pidList.get(2) and typeList.get(2)
                        // plus the school id resource.
                        webView.loadUrl("http://203.0.113.10:56456/School/Parent/timetable1.php?pid=" + pidList.get(which) + "&type=" + typeList.get(which) + "&sid=" + getString(R.string.schoolid));


                    }
                });

                builderSingle.show();


            } else {


                // Covers zero or one row. With zero rows nothing is added, so pidList.get(0) below
                // throws, and the catch shows that exception's message as a toast.
                pidList.clear();

                if (child.moveToFirst()) {
                    pidList.add(child.getString(1));
                    typeList.add(child.getString(9));
                    phoneNumber = child.getString(7);
                }
                child.close();
                webView.loadUrl("http://203.0.113.10:56456/School/Parent/timetable1.php?pid=" + pidList.get(0) + "&type=" + typeList.get(0) + "&sid=" + getString(R.string.schoolid));

            }


            // Installed for every case that reaches this point without an exception.
            webView.setWebViewClient(new myWebClient());


        } catch (Exception e) {
            // Any failure in the database read or URL building ends up here. The button listeners
            // after the try are still registered.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restarting this same activity re-runs onCreate, so the database is read again
                // and the name dialog reappears when there are several children.
                Intent t = new Intent(Timetable.this, Timetable.class);
                startActivity(t);
                finish();

            }
        });


        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Timetable.this, Msg.class);
                startActivity(i);
                finish();

            }
        });

        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent t = new Intent(Timetable.this, Hm.class);
                startActivity(t);
                finish();

            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent t = new Intent(Timetable.this, Result.class);
                startActivity(t);
                finish();

            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main, menu);

        // The options menu is built after onCreate has run, so trackingEnabled already holds the
        // database value here.
        MenuItem tracking = menu.findItem(R.id.tra);
        if (trackingEnabled == 0) {
            tracking.setVisible(false);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Settings is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.req) {
            Intent reqIntent = new Intent(Timetable.this, Req.class);
            startActivity(reqIntent);
            finish();
        }
        if (id == R.id.att) {
            Intent g = new Intent(Timetable.this, Attendance.class);
            startActivity(g);
            finish();
        }


        if (id == R.id.calender) {
            Intent g = new Intent(Timetable.this, Calendar.class);
            startActivity(g);
            finish();
        }
        if (id == R.id.call) {


            // ACTION_CALL places the call directly and needs the CALL_PHONE permission; this
            // activity is not finished, so the user returns to it.
            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + phoneNumber));


            startActivity(intent);


        }
        if (id == R.id.tra) {

            startActivity(new Intent(Timetable.this, MapHome.class));
            finish();

        }

        if (id == R.id.gallery) {
            Intent g = new Intent(Timetable.this, Gallery.class);
            startActivity(g);
            finish();
        }

        if (id == R.id.home) {
            Intent g = new Intent(Timetable.this, Home.class);
            startActivity(g);
            finish();
        }

        // Matched items other than settings also fall through to this super call, because no
        // branch returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps link navigation inside the WebView and shows fixed text instead of the browser's error
     * page.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true stops the system from handing
            // the link to an external browser.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with an inline HTML message; a null encoding leaves the
            // data unencoded.
            view.loadData("<html><body><b>Please Check your Internet Connection..</b></body></html>", "text/html", null);
        }

    }


}

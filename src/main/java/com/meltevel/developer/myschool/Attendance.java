/*
 * Shows a school web page for one of the parent's registered children inside a WebView and moves
 * the parent between the app's other screens. onCreate reads the stored child rows from
 * DBAdapter.getChild. With more than one row it shows a single-choice dialog of names and loads
 * the page for the tapped name; otherwise it loads the page for the first row at once. The first
 * row's column 8 sets trackingEnabled, which onCreateOptionsMenu reads later to hide the tracking
 * item. Each bottom button, and most menu items, start another activity and finish this one.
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

public class Attendance extends AppCompatActivity {
    TextView timetableButton, messageButton, homeworkButton, resultButton;
    DBAdapter mydb;
    WebView webView;
    /**
     * pidList and typeList are parallel lists filled from the same cursor rows, so index i in each
     * belongs to one child. In the dialog path, index i also matches the i-th name in the adapter.
     */
    ArrayList<String> pidList = new ArrayList<String>();
    ArrayList<String> typeList = new ArrayList<String>();
    /**
     * Taken from column 7 of the first child row only, and later dialled by the call menu item.
     */
    String parentPhone = "";
    /**
     * Set to 1 only when column 8 of the first child row equals "Yes" exactly; the comparison is
     * case-sensitive. Otherwise it is 0.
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
        try {
            Cursor child = mydb.getChild();
            // Only the first row decides tracking, even when several children are stored.
            if (child.moveToFirst())
            {
                if(child.getString(8).equals("Yes")) {
                    trackingEnabled = 1;
                } else {
                    trackingEnabled = 0;
                }
            }

                // The cursor is still open here, so its row count chooses between the picker
                // dialog and a direct load.
                if (child.getCount() > 1) {
                    pidList.clear();
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(R.drawable.cal);
                    builder.setTitle("Select One Name:-");
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
                    // Rewinds so the loop reads from the first row. Names enter the adapter in
                    // cursor order, so rows A, B, C become dialog positions 0, 1, 2, matching
                    // indexes 0, 1, 2 in pidList and typeList.
                    if (child.moveToFirst()) {
                        arrayAdapter.add(child.getString(3));
                        pidList.add(child.getString(1));
                        typeList.add(child.getString(9));
                        parentPhone = child.getString(7);
                        while (child.moveToNext()) {
                            arrayAdapter.add(child.getString(3));
                            pidList.add(child.getString(1));
                            typeList.add(child.getString(9));
                        }
                    }
                    // The cursor is closed before the dialog appears, so the click listener reads
                    // only from the lists.
                    child.close();

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped dialog position. It picks that child's id and
                            // type, which are joined with page() and the schoolid string resource
                            // into the query.
                            webView.loadUrl("http://203.0.113.10:56456/School/Parent/" + page() + "?pid=" + pidList.get(which) + "&type=" + typeList.get(which) + "&sid=" + getString(R.string.schoolid));

                        }
                    });
                    builder.show();


                } else {
                    // With one row, the child's values go into index 0 of both lists, and the page
                    // loads without asking.
                    pidList.clear();
                    if (child.moveToFirst()) {
                        pidList.add(child.getString(1));
                        typeList.add(child.getString(9));
                        parentPhone = child.getString(7);
                    }
                    child.close();
                    webView.loadUrl("http://203.0.113.10:56456/School/Parent/" + page() + "?pid=" + pidList.get(0) + "&type=" + typeList.get(0) + "&sid=" + getString(R.string.schoolid));

                }


        } catch (Exception e) {
            // Any exception during this setup only shows its message; the button listeners below
            // are still registered.
            Toast.makeText(Attendance.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Attendance.this, Timetable.class);
                startActivity(intent);
                finish();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Attendance.this, Msg.class);
                startActivity(intent);
                finish();
            }
        });
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Attendance.this, Hm.class);
                startActivity(intent);
                finish();
            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Attendance.this, Result.class);
                startActivity(intent);
                finish();
            }
        });


        // In the dialog path the page loads only after a tap, so these settings are already in
        // place by then.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new myWebClient());



    }

    // The school's page for the picked child; Result, Calendar, Req and Gallery show their own.
    String page() {
        return "attendance.php";
    }

    /**
     * Keeps link navigation inside this WebView and replaces a failed load with a fixed notice.
     */
    public class myWebClient extends WebViewClient {
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Loading the link in the same view and returning true keeps the page in the app rather
         * than handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Swaps the failed page for a short inline HTML message, so the view never stays on an
         * error page.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            String summary = "<html><body><b>Please Check your Internet Connection..</b></body></html>";
            view.loadData(summary, "text/html", null);
        }

    }

    /**
     * Hides the tracking item when trackingEnabled is 0. This relies on onCreate having already
     * read the child rows.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.tra);
        if(trackingEnabled==0) {
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matched id starts its screen and finishes this one, with these exceptions:
        // action_settings returns true at once; call keeps this screen open; att restarts this
        // same activity. The ids are tested one after another, so all other handled ids still fall
        // through to super.
        int id = item.getItemId();

//noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.calender) {
            Intent myIntent = new Intent(
                    Attendance.this,
                    Calendar.class);
            startActivity(myIntent);
            finish();
        }
        if (id == R.id.req) {
            Intent myIntent = new Intent(
                    Attendance.this,
                    Req.class);
            startActivity(myIntent);
            finish();

        }
        if (id == R.id.att) {
            Intent myIntent = new Intent(
                    Attendance.this,
                    Attendance.class);
            startActivity(myIntent);
            finish();
        }
        if (id == R.id.call) {
            // ACTION_CALL places the call directly to parentPhone, not through the dialler.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+parentPhone));
            startActivity(callIntent);
        }
        if (id == R.id.tra) {
            Intent myIntent = new Intent(
                    Attendance.this,
                    MapHome.class);
            startActivity(myIntent);
            finish();
        }
        if (id == R.id.gallery) {
            Intent myIntent = new Intent(
                    Attendance.this,
                    Gallery.class);
            startActivity(myIntent);
            finish();
        }

        if (id == R.id.home) {
            Intent myIntent = new Intent(
                    Attendance.this,
                    Home.class);
            startActivity(myIntent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows one student's fee rows fetched from the server, plus a total-due figure. onCreate reads
 * the local Child rows. If there is more than one row it asks the user to pick a name; otherwise
 * it takes the only row. It then starts newBackgroundTask with that row's values. The task posts
 * to a URL built from stored preferences and parses the JSON reply. On the UI thread it fills the
 * list and tdue. The buttons and menu items open other screens and usually finish this one.
 */
package com.meltevel.developer.myschool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fees extends AppCompatActivity {

    TextView timetableButton, resultButton, homeworkButton, messageButton, tdue;
    Cursor cur1;
    ArrayList<String> clsList=new ArrayList<>();
    ArrayList<String> secList=new ArrayList<>();
    ArrayList<String> rnoList=new ArrayList<>();
    ArrayList<String> typeList=new ArrayList<>();
    ArrayList<String> idList=new ArrayList<>();
    String cls="",sec="",rno="",type="";
    String id="";

    JSONObject jsonobject;
    JSONArray jsonArray;

    String JSON_STRING;
    DBAdapter mydb;
    SharedPreferences sharedpreferences;
    SharedPreferences serverpath;
    /**
     * Set to the largest Messages c7 for the chosen child when any matching message exists;
     * otherwise it stays "0".
     */
    String lastMessageNo="0";
    String phoneNumber="";
    /**
     * 1 when the first Child row's c8 equals "Yes". onCreateOptionsMenu uses it to show or hide
     * the tracking item.
     */
    int trackEnabled=0;

    ArrayList<FeeDataModel> dataModels;
    ListView listView;
    /**
     * Replaced with a new adapter each time a server reply is parsed.
     */
    private static FeeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fee);

        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        serverpath = getSharedPreferences("Mypath", Context.MODE_PRIVATE);
        mydb = new DBAdapter(this);
        dataModels= new ArrayList<>();

        timetableButton = (TextView) findViewById(R.id.button2);
        resultButton = (TextView) findViewById(R.id.button1);
        homeworkButton = (TextView) findViewById(R.id.button3);
        messageButton = (TextView) findViewById(R.id.button4);
        tdue = (TextView) findViewById(R.id.tdue);
        listView=(ListView)findViewById(R.id.list);

        // Child cursor indices map to columns: 2 is c2 (rno), 3 is c3 (the name shown), 4 is c4
        // (cls), 5 is c5 (sec), 7 is c7 (phone), 8 is c8 (track flag) and 9 is c9 (type).
        try {
            Cursor child = mydb.getChild();
            if (child.moveToFirst()) {
                // Only the first Child row decides trackEnabled. A null c8 throws here, and the
                // catch at the end shows that as a toast.
                String track = child.getString(8);

                if (track.equals("Yes")) {
                    trackEnabled=1;
                } else {
                    trackEnabled=0;
                }

            }

            // With two or more children the user picks one from a dialog. Index which lines up
            // with every list because all four lists were filled in the same loop.
            if (child.getCount() > 1) {

                clsList.clear();
                secList.clear();
                rnoList.clear();
                typeList.clear();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.cal);
                builder.setTitle("Select One Name:-");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
                if (child.moveToFirst()) {

                    arrayAdapter.add(child.getString(3));
                    clsList.add(child.getString(4));
                    secList.add(child.getString(5));
                    rnoList.add(child.getString(2));
                    typeList.add(child.getString(9));
                    // The phone number is taken from the first row only, even when a later child
                    // is picked.
                    phoneNumber = child.getString(7);

                    while (child.moveToNext()) {


                        arrayAdapter.add(child.getString(3));
                        clsList.add(child.getString(4));
                        secList.add(child.getString(5));
                        rnoList.add(child.getString(2));
                        typeList.add(child.getString(9));

                    }
                }
                // The cursor can be closed before the dialog appears because the click handler
                // reads only the lists copied from it.
                child.close();

                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Matches Messages c1 to the child's c4 and Messages c9 to the child's c2.
                        // The max query runs only when at least one message matches.
                        cur1 = mydb.getMsgByCls(clsList.get(which), rnoList.get(which));
                        if (cur1.getCount() > 0) {
                                Cursor curmax = mydb.getMaxMsg(clsList.get(which), rnoList.get(which));
                                // max() returns exactly one row, and it is not null here because
                                // matches exist, so lastMessageNo ends up as that maximum as text,
                                // for example "17".
                                if (curmax.moveToFirst()) {
                                    do {
                                        lastMessageNo = curmax.getString(0);
                                    } while (curmax.moveToNext());
                                }
                                curmax.close();
                            }
                        cur1.close();
                        newBackgroundTask bt=new newBackgroundTask();
                        bt.execute(clsList.get(which),secList.get(which),rnoList.get(which),typeList.get(which));



                    }
                });
                builder.show();
            } else {
                // With zero or one child the first row is used directly. When there are no Child
                // rows the lists stay empty, so get(0) below throws and the catch shows the
                // message.
                clsList.clear();
                secList.clear();
                rnoList.clear();
                typeList.clear();

                if (child.moveToFirst()) {
                    phoneNumber = child.getString(7);

                    clsList.add(child.getString(4));
                    secList.add(child.getString(5));
                    rnoList.add(child.getString(2));
                    typeList.add(child.getString(9));
                }
                child.close();

                cur1 = mydb.getMsgByCls(clsList.get(0), rnoList.get(0));
                if (cur1.getCount() > 0) {
                    Cursor curmax = mydb.getMaxMsg(clsList.get(0), rnoList.get(0));
                    if (curmax.moveToFirst()) {
                        do {
                            lastMessageNo = curmax.getString(0);
                        } while (curmax.moveToNext());
                    }
                    curmax.close();
                }
                cur1.close();
                newBackgroundTask bt=new newBackgroundTask();
                bt.execute(clsList.get(0),secList.get(0),rnoList.get(0),typeList.get(0));

            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Each navigation button starts its screen and calls finish, so this screen is not left
        // behind on the back stack.
        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Fees.this, Timetable.class);
                startActivity(i);
                finish();
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Fees.this, Msg.class);
                startActivity(i);
                finish();
            }
        });

        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Fees.this, Hm.class);
                startActivity(i);
                finish();
            }
        });

        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Fees.this, Result.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Shows msg as a long toast.
     */
    public void btrlyclick(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The tracking item is hidden unless onCreate found "Yes" in the first child's c8.
        MenuItem item=menu.findItem(R.id.tra);
        if(trackEnabled==0)
        {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == R.id.req) {
            Intent in = new Intent(this, Req.class);
            startActivity(in);
            finish();
        }

        if (id == R.id.calender) {
            Intent in = new Intent(this, Calendar.class);
            startActivity(in);
            finish();
        }

        if (id == R.id.att) {
            Intent in = new Intent(this, Attendance.class);
            startActivity(in);
            finish();
        }

        // Dials the number read from the first Child row's c7. Unlike the other items, it does not
        // finish this screen.
        if (id == R.id.call) {
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(i);

        }

        if (id == R.id.tra) {
            Intent in = new Intent(this, MapHome.class);
            startActivity(in);
            finish();
        }
        if (id == R.id.gallery) {
            Intent in = new Intent(this, Gallery.class);
            startActivity(in);
            finish();
        }
        if (id == R.id.home) {
            Intent in = new Intent(this, Home.class);
            startActivity(in);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Performs the network fetch off the main thread and then fills the list on the UI thread. It
     * expects four arguments: cls, sec, rno and type.
     */
    class newBackgroundTask extends AsyncTask<String, Void, String> {
        String json_url;

        newBackgroundTask() {
            // The server base comes from the "spath" key of the Mypath preferences and is read
            // once, when the task is built. If the key is absent the URL is just the fixed path.
            json_url = serverpath.getString("spath", "") + "/Shop/Attendance/SchoolApp/getfee.php";
        }

        @Override
        protected String doInBackground(String... params) {

            StringBuilder report= new StringBuilder();
            // These assignments write the activity's fields from the background thread.
            cls = params[0];
            sec = params[1];
            rno=params[2];
            type=params[3];

            try {

                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The form body carries only the school id string resource and rno. cls, sec and
                // type are not sent.
                String post_data = URLEncoder.encode("sid", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.schoolid), "UTF-8")+ "&"
                        + URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(rno, "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                // Each line of the reply is appended with a newline, and trim removes the trailing
                // one.
                while ((JSON_STRING = bufferedReader.readLine()) != null) {

                    report.append(JSON_STRING + "\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

                return report.toString().trim();
            } catch (Exception e) {

                // On any I/O or URL error the task returns null. In onPostExecute, null.equals
                // then throws into the empty catch, so the screen stays as it was.
                return null;

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPostExecute(String report) {
            FeeDataModel model;

            try {
                // The reply must be a JSON object whose "server_response" array holds objects with
                // date, due, paid and duet strings. An empty reply leaves the list untouched.
                if (!report.equals("")) {

                    jsonobject = new JSONObject(report);

                    jsonArray = jsonobject.getJSONArray("server_response");

                        for (int i = 0;i<jsonArray.length();i++) {

                            JSONObject jo = jsonArray.getJSONObject(i);
                            // tdue is overwritten once per element, so it ends up showing the duet
                            // of the last element.
                            tdue.setText(jo.getString("duet"));

                            model= new FeeDataModel(jo.getString("date"),jo.getString("due"),jo.getString("paid"));
                            dataModels.add(model);
                        }

                    // A new adapter is built over dataModels, which now holds every parsed row,
                    // and is attached to the list.
                    adapter= new FeeAdapter(dataModels,getApplicationContext());
                    listView.setAdapter(adapter);
                }
            } catch (Exception e) {

            }
        }
    }

}

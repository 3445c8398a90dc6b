/*
 * Shows a list of entries with subject, message, date, url and stype for a child row stored
 * through DBAdapter, merging a server download with the locally cached rows. onCreate reads the
 * child rows. With more than one row it asks the user to pick a name, otherwise it uses the single
 * row. For the chosen class it opens the cached cursor cur1 and reads maxHmId, then, for type
 * "Student", starts newBackgroundTask. That task posts the class, section, maxHmId and school id.
 * Its onPostExecute stores any returned rows, builds dataModels and closes cur1, so cur1 must be
 * opened before the task runs. Other types only show the empty-message view.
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

/**
 * Activity state is shared between onCreate, the selection dialog and the background task, so
 * fields rather than locals carry cls, sec, maxHmId and cur1 across threads and callbacks.
 */
public class Hm extends AppCompatActivity
{

    /**
     * Used by the download loop as the current response line, and ends as null once the stream is
     * exhausted.
     */
    String JSON_STRING;
    TextView timetableButton;
    TextView homeworkButton;
    TextView messageButton;
    TextView resultButton;
    ListView listView;
    TextView noMessageView;
    SharedPreferences serverpath;
    JSONObject jsonobject;
    JSONArray jsonArray;

    /**
     * Cached rows for the chosen class; opened in onCreate or the dialog click, then read and
     * closed in onPostExecute, or closed at once for non-student rows.
     */
    Cursor cur1;

    SharedPreferences sharedpreferences;
    DBAdapter mydb;
    /**
     * These lists are filled in cursor order alongside the dialog adapter, so the dialog's which
     * index selects matching class, section and type entries.
     */
    ArrayList<String> clsList = new ArrayList<>();
    ArrayList<String> secList = new ArrayList<>();
    ArrayList<String> typeList = new ArrayList<>();
    String cls="";
    String sec="";
    /**
     * Stays "0" when no cached rows exist for the class; otherwise it holds column 0 of
     * mydb.getMaxHm and is sent as hmc.
     */
    String maxHmId="0";
    /**
     * Taken from column 7 of the first child row only, even when a later name is picked in the
     * dialog; used by the call menu item.
     */
    String phoneNumber="";
    // 1 when the child record has tracking enabled ("Yes"), which shows the map menu item
    int mapEnabled=0;
    /**
     * Static, so the adapter reference outlives this activity instance and is replaced on each
     * result.
     */
    private static CustomAdapter adapter;
    /**
     * Filled once per task run; onCreate creates it fresh, so relaunching Hm starts with an empty
     * list.
     */
    ArrayList<DataModel> dataModels;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hm);

        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        serverpath=getSharedPreferences("Mypath", Context.MODE_PRIVATE);
        dataModels= new ArrayList<>();
        mydb = new DBAdapter(this);
        noMessageView=(TextView)findViewById(R.id.msg);
        timetableButton=(TextView)findViewById(R.id.button2);
        resultButton=(TextView)findViewById(R.id.button1);
        homeworkButton=(TextView)findViewById(R.id.button3);
        messageButton=(TextView)findViewById(R.id.button4);
        listView = (ListView) findViewById(R.id.list);
        // Any failure here, such as clsList.get(0) on an empty child table, is caught and shown as
        // a toast, leaving the list empty.
        try {
            Cursor cur = mydb.getChild();

            // Column 8 holds the tracking flag; an empty cursor skips this and mapEnabled stays 0.
            if (cur.moveToFirst()) {
                if (cur.getString(8).equals("Yes"))
                    mapEnabled = 1;
                else
                    mapEnabled = 0;
            }

            // Several child rows need a choice before any download; one or zero rows go straight
            // to the else branch.
            if (cur.getCount() > 1) {
                clsList.clear();
                secList.clear();
                AlertDialog.Builder builder = new AlertDialog.Builder(Hm.this);
                builder.setIcon(R.drawable.cal);
                builder.setTitle("Select One Name:-");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Hm.this, android.R.layout.select_dialog_singlechoice);
                // Each row adds its name (column 3) to the dialog and its class, section and type
                // (columns 4, 5 and 9) to the lists at the same index.
                if (cur.moveToFirst()) {
                    arrayAdapter.add(cur.getString(3));
                    clsList.add(cur.getString(4));
                    secList.add(cur.getString(5));
                    typeList.add(cur.getString(9));
                    phoneNumber = cur.getString(7);
                    while (cur.moveToNext()) {
                        arrayAdapter.add(cur.getString(3));
                        clsList.add(cur.getString(4));
                        secList.add(cur.getString(5));
                        typeList.add(cur.getString(9));
                    }
                }
                // The child cursor is closed before the dialog appears; the click handler relies
                // only on the copied lists.
                cur.close();
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // cur1 is opened before the task starts because onPostExecute appends its
                        // rows and then closes it.
                        cur1=mydb.getHmByCls(clsList.get(which));
                        if(cur1.getCount()>0)
                        {
                            Cursor curmax=mydb.getMaxHm(clsList.get(which));
                            if(curmax.moveToFirst())
                            {
                                maxHmId=curmax.getString(0);
                            }
                            curmax.close();
                        }
                        // Only "Student" rows download; for example, a row of another type shows
                        // noMessageView and never builds a list.
                        if (typeList.get(which).equals("Student"))
                        {
                            newBackgroundTask backgroundTask = new newBackgroundTask();
                            backgroundTask.execute(clsList.get(which),secList.get(which));
                        }
                        else
                        {
                            listView.setVisibility(View.GONE);
                            noMessageView.setVisibility(View.VISIBLE);
                            cur1.close();
                        }
                    }
                });
                builder.show();
            } else
            {
                clsList.clear();
                secList.clear();
                if (cur.moveToFirst()) {
                    clsList.add(cur.getString(4));
                    secList.add(cur.getString(5));
                    typeList.add(cur.getString(9));
                    phoneNumber = cur.getString(7);
                }
                cur.close();
                // The same steps as the dialog click, with index 0 as the only choice.
                cur1=mydb.getHmByCls(clsList.get(0));
                if(cur1.getCount()>0)
                {
                    Cursor curmax=mydb.getMaxHm(clsList.get(0));
                    if(curmax.moveToFirst())
                    {
                        maxHmId=curmax.getString(0);
                    }
                    curmax.close();
                }

                if (typeList.get(0).equals("Student"))
                {
                    newBackgroundTask backgroundTask = new newBackgroundTask();
                    backgroundTask.execute(clsList.get(0), secList.get(0));
                }
                else
                {
                    listView.setVisibility(View.GONE);
                    noMessageView.setVisibility(View.VISIBLE);
                    cur1.close();
                }
            }
        }catch (Exception e)
        {
            Toast.makeText(this, "hello error "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Each bottom button starts its screen and finishes this one, so the back stack does not
        // grow while switching tabs.
        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Hm.this, Timetable.class);
                startActivity(intent);
                finish();

            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Hm.this, Msg.class);
                startActivity(intent);
                finish();

            }
        });
        // Restarting Hm itself runs onCreate again, which repeats the child lookup and the
        // download.
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Hm.this, Hm.class);
                startActivity(intent);
                finish();

            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Hm.this, Result.class);
                startActivity(intent);
                finish();

            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // mapEnabled is set during onCreate; when it is 0 the tracking item is hidden.
        MenuItem item = menu.findItem(R.id.tra);
        if(mapEnabled==0)
            item.setVisible(false);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Settings is consumed with no action; the other branches start their screen and then fall
        // through to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.req)
        {
            Intent intent = new Intent(this, Req.class);
            startActivity(intent);
            finish();
        }
        if (id == R.id.calender)
        {
            Intent intent = new Intent(this, Calendar.class);
            startActivity(intent);
            finish();
        }
        if (id == R.id.att)
        {
            Intent intent = new Intent(this, Attendance.class);
            startActivity(intent);
            finish();
        }
        if (id == R.id.call)
        {
            // ACTION_CALL dials phoneNumber directly rather than opening the dialer.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:"+phoneNumber));
            startActivity(intent);
        }
        if(id== R.id.tra)
        {

            Intent intent = new Intent(this, MapHome.class);
            startActivity(intent);
            finish();

        }
        if(id==R.id.gallery)
        {

            Intent intent = new Intent(this, Gallery.class);
            startActivity(intent);
            finish();
        }
        if(id==R.id.home)
        {
            Intent intent = new Intent(this, Home.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs the POST off the main thread; doInBackground returns the trimmed body, or null on any
     * exception, and onPostExecute handles both cases.
     */
    class newBackgroundTask extends AsyncTask<String, Void, String>
    {
        /**
         * Built when the task object is created, from the "spath" value in the Mypath preferences.
         */
        String json_url=serverpath.getString("spath","")+"/Shop/Attendance/SchoolApp/gethm.php";
        @Override
        protected String doInBackground(String... params)
        {
            // Writes the activity fields from the worker thread; onPostExecute later reads cls and
            // sec when storing rows.
            cls=params[0];
            sec=params[1];

            try {
                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // Form-encoded body; maxHmId is sent as hmc and the school id string resource as
                // sid.
                String data = URLEncoder.encode("cls", "UTF-8") + "=" + URLEncoder.encode(cls, "UTF-8") + "&"
                        + URLEncoder.encode("sec", "UTF-8") + "=" + URLEncoder.encode(sec, "UTF-8")+ "&"
                        + URLEncoder.encode("hmc", "UTF-8") + "=" + URLEncoder.encode(maxHmId, "UTF-8")+ "&"
                        + URLEncoder.encode("sid", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.schoolid), "UTF-8");
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined with newlines, and the trailing newline is removed by trim, so
                // an empty body becomes "".
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
                    stringBuilder.append(JSON_STRING + "\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                // A null result makes s.equals throw NullPointerException, which lands in the
                // catch below and shows the cached rows only.
                if (s.equals(""))
                {
                    if (cur1.getCount() > 0)
                    {
                        if (cur1.moveToFirst())
                        {
                            dataModels.add(new DataModel(cur1.getString(3), cur1.getString(4), cur1.getString(5),cur1.getString(8),cur1.getString(9)));
                            while (cur1.moveToNext())
                            {
                                dataModels.add(new DataModel(cur1.getString(3),cur1.getString(4),cur1.getString(5),cur1.getString(8),cur1.getString(9)));
                            }
                        }
                    }
                    adapter = new CustomAdapter(dataModels, getApplicationContext());
                    listView.setAdapter(adapter);
                }
                else
                {
                    // Expects an object whose "server_response" array holds items with sub, msg,
                    // dt, dt2, id, url and stype keys.
                    jsonobject=new JSONObject(s);
                    jsonArray=jsonobject.getJSONArray("server_response");
                    JSONObject jo;
                    String deltoken="";
                    for(int c=0;c<jsonArray.length();c++)
                    {
                        jo = jsonArray.getJSONObject(c);
                        // Only the first item's "dtb" value is kept as the delete token; an empty
                        // array leaves deltoken as "".
                        if(c==0)
                        {
                            deltoken=jo.getString("dtb");
                        }
                        // Each server item is stored with the request's cls and sec, and id must
                        // parse as an int or the catch takes over.
                        mydb.insertHm(jo.getString("sub"),jo.getString("msg"),jo.getString("dt"),cls,sec,jo.getString("dt2"),Integer.parseInt(jo.getString("id")),jo.getString("url"),jo.getString("stype"));
                        dataModels.add(new DataModel(jo.getString("sub"),jo.getString("msg"),jo.getString("dt"),jo.getString("url"),jo.getString("stype")));
                    }
                    // Runs after every insert, with the token from the first item.
                    mydb.DeleteHm(deltoken);

                    // Locally cached entries are listed after the new ones from the server
                    if (cur1.getCount() > 0)
                    {
                        if (cur1.moveToFirst())
                        {
                            dataModels.add(new DataModel(cur1.getString(3), cur1.getString(4), cur1.getString(5),cur1.getString(8),cur1.getString(9)));
                            while (cur1.moveToNext())
                            {
                                dataModels.add(new DataModel(cur1.getString(3),cur1.getString(4),cur1.getString(5),cur1.getString(8),cur1.getString(9)));
                            }
                        }
                    }
                    adapter = new CustomAdapter(dataModels, getApplicationContext());
                    listView.setAdapter(adapter);

                }

            }

            catch (Exception e)
            {
                // Reached on a null body, bad JSON or a failed parse. Rows added before the
                // failure stay in the list. For example, if the second of three items fails, the
                // list holds item one followed by all cached rows.
                if (cur1.getCount() > 0)
                {
                    if (cur1.moveToFirst())
                    {
                        dataModels.add(new DataModel(cur1.getString(3), cur1.getString(4), cur1.getString(5),cur1.getString(8),cur1.getString(9)));
                        while (cur1.moveToNext())
                        {
                            dataModels.add(new DataModel(cur1.getString(3),cur1.getString(4),cur1.getString(5),cur1.getString(8),cur1.getString(9)));
                        }
                    }
                }
                adapter = new CustomAdapter(dataModels, getApplicationContext());
                listView.setAdapter(adapter);

            }
            // Every onPostExecute path ends here, so cur1 is closed after its rows are copied,
            // including after a failure.
            cur1.close();

        }
    }


}

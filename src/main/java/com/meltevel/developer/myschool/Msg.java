/*
 * Shows the school messages for one child. It reads the child rows from the local database and
 * asks the user to pick one when there are several. It then posts that child's class, section,
 * roll number, type and highest stored message id to the server in a background task. The task
 * stores each returned message locally and lists server messages above the stored ones. On an
 * empty reply it lists only the stored rows, and on any failure it appends them to whatever was
 * already added. cur1 and maxMsgId must be set before the task starts, the task closes cur1 when
 * it ends, and every navigation path first stops sound playing from the shared adapter.
 */
package com.meltevel.developer.myschool;

import android.app.AlertDialog;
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

public class Msg extends AppCompatActivity {
/**
 * These four TextViews act as tabs: each one opens another screen and finishes this one.
 */
TextView timetableButton,resultButton,homeworkButton,messageButton;
    /**
     * Holds each response line while doInBackground reads the reply; only the joined StringBuilder
     * text is used afterwards.
     */
    String JSON_STRING;
    JSONObject jsonobject;
    JSONArray jsonArray;
    /**
     * serverpath supplies the "spath" base address that the task appends its script path to.
     */
    SharedPreferences sharedpreferences,serverpath;
    ListView listView;
    /**
     * Static, so the adapter built by the last opened screen is shared; the navigation handlers
     * stop its media player, if a list has been built yet.
     */
    private static CustomAdapter adapter;
    ArrayList<DataModel> dataModels;
    DBAdapter mydb;
    /**
     * The lists are parallel: index i in clsList, secList, rnoList and typeList describes the same
     * child row, in the order the dialog lists the names.
     */
    ArrayList<String> clsList=new ArrayList<String>();
    ArrayList<String> secList=new ArrayList<String>();
    ArrayList<String> rnoList=new ArrayList<String>();
    ArrayList<String> typeList=new ArrayList<String>();
    ArrayList<String> idList=new ArrayList<String>();
    /**
     * Stored messages for the chosen class and roll number. It is opened on the UI thread before
     * the task starts and closed at the end of onPostExecute.
     */
    Cursor cur1;
    /**
     * maxMsgId stays "0" unless the chosen child already has stored messages; mapEnabled 1 keeps
     * the tra menu item visible; parentPhone is the number the call item dials.
     */
    String cls="",sec="",rno="",type="",id="";  String maxMsgId="0"; String parentPhone="";int mapEnabled=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg);
        sharedpreferences = getSharedPreferences("MyPREFERENCES",MODE_PRIVATE);
        serverpath= getSharedPreferences("Mypath",MODE_PRIVATE);
        mydb = new DBAdapter(this);
        dataModels= new ArrayList<>();
        timetableButton=(TextView)findViewById(R.id.button2);
        resultButton=(TextView)findViewById(R.id.button1);
        homeworkButton=(TextView)findViewById(R.id.button3);
        messageButton=(TextView)findViewById(R.id.button4);
        listView = (ListView) findViewById(R.id.list);
try {
    // Child columns used here: 3 is the name shown in the dialog, 4, 5, 2 and 9 feed clsList,
    // secList, rnoList and typeList, 7 is the phone and 8 is the map flag.
    Cursor child = mydb.getChild();
    if (child.moveToFirst()) {
        // Only the first row's column 8 decides the map item; exactly "Yes" enables it and any
        // other text disables it.
        if (child.getString(8).equals("Yes")) mapEnabled = 1;
        else mapEnabled = 0;
    }
    // With two or more rows the user must choose; with one row the else branch loads that child
    // directly.
    if (child.getCount() > 1) {
        clsList.clear();
        secList.clear();
        rnoList.clear();
        typeList.clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(Msg.this);
        builder.setIcon(R.drawable.cal);
        builder.setTitle("Select One Name:-");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Msg.this, android.R.layout.select_dialog_singlechoice);
        if (child.moveToFirst()) {
            arrayAdapter.add(child.getString(3));
            clsList.add(child.getString(4));
            secList.add(child.getString(5));
            rnoList.add(child.getString(2));
            typeList.add(child.getString(9));
            // parentPhone is taken from the first row only, even if the user later picks another
            // name.
            parentPhone = child.getString(7);
            while (child.moveToNext()) {
                arrayAdapter.add(child.getString(3));
                clsList.add(child.getString(4));
                secList.add(child.getString(5));
                rnoList.add(child.getString(2));
                typeList.add(child.getString(9));
            }
        }
        child.close();
        // which is the index of the tapped name; the lists were filled in the same loop order, so
        // that index picks the matching child. For example, tapping the second name uses
        // clsList.get(1), secList.get(1) and rnoList.get(1).
        builder.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cur1 must be assigned before execute because onPostExecute reads it; the
                        // highest stored id is fetched only when stored rows exist.
                        cur1 = mydb.getMsgByCls(clsList.get(which), rnoList.get(which));
                        if (cur1.getCount() > 0) {
                            Cursor curmax = mydb.getMaxMsg(clsList.get(which), rnoList.get(which));
                            if (curmax.moveToFirst()) maxMsgId = curmax.getString(0);
                            curmax.close();
                        }
                        new newBackgroundTask().execute(clsList.get(which), secList.get(which), rnoList.get(which), typeList.get(which));
                    }
                });
        // Dismissing the dialog without a choice starts no task, so the list stays empty.
        builder.show();
    } else {
        clsList.clear();
        secList.clear();
        rnoList.clear();
        typeList.clear();
        // If the child table is empty the lists stay empty, so get(0) below throws; the catch then
        // shows the message in a toast and nothing is loaded.
        if (child.moveToFirst()) {
            parentPhone = child.getString(7);
            clsList.add(child.getString(4));
            secList.add(child.getString(5));
            rnoList.add(child.getString(2));
            typeList.add(child.getString(9));
        }
        child.close();
        cur1 = mydb.getMsgByCls(clsList.get(0), rnoList.get(0));
        if (cur1.getCount() > 0) {
            Cursor curmax = mydb.getMaxMsg(clsList.get(0), rnoList.get(0));
            if (curmax.moveToFirst()) maxMsgId = curmax.getString(0);
            curmax.close();
        }
        new newBackgroundTask().execute(clsList.get(0), secList.get(0), rnoList.get(0), typeList.get(0));
    }
}catch (Exception e){Toast.makeText(Msg.this,e.getMessage(),Toast.LENGTH_SHORT).show();}

        // Each tab handler stops the static adapter's sound, opens its screen and finishes this
        // activity, so Back does not return here.
        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is null until a task finishes, which the list may not have done yet.
                if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
                Intent intent = new Intent(Msg.this, Timetable.class);
                startActivity(intent);
                finish();

            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
                // Restarting Msg itself rebuilds the list and repeats the server request.
                Intent iq = new Intent(Msg.this, Msg.class);
                startActivity(iq);
                finish();
            }
        });
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
                Intent intent = new Intent(Msg.this, Hm.class);

                startActivity(intent);
                finish();
            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
                Intent intent = new Intent(Msg.this, Result.class);
                startActivity(intent);
                finish();

            }
        });
    }
    public void btrlyclick(String a){
        Toast.makeText(this,a,Toast.LENGTH_LONG).show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item=menu.findItem(R.id.tra);
        // mapEnabled is already set in onCreate from the child row; when it is 0 the tra item is
        // hidden.
        if(mapEnabled==0){item.setVisible(false);}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are checked one after another. Every match except call finishes this activity. All
        // paths fall through to super, except action_settings, which returns true at once.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.req) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            Intent iq = new Intent(Msg.this, Req.class);
            startActivity(iq);
            finish();
        }
        if (id == R.id.calender) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            Intent iq = new Intent(Msg.this, com.meltevel.developer.myschool.Calendar.class);
            startActivity(iq);
            finish();
        }
        if (id == R.id.att) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            Intent i = new Intent(Msg.this, Attendance.class);
            startActivity(i);
            finish();
        }
        if (id == R.id.call) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            // ACTION_CALL dials parentPhone straight away, which needs the CALL_PHONE permission;
            // this screen stays open.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:"+parentPhone));
            startActivity(callIntent);
        }
        if (id == R.id.tra) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            Intent iq = new Intent(Msg.this, MapHome.class);
            startActivity(iq);
            finish();
        }

        if (id == R.id.gallery) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            Intent iq = new Intent(Msg.this, Gallery.class);
            startActivity(iq);
            finish();
        }
        if (id == R.id.home) {
            if(adapter!=null&&adapter.mediaplayer.isPlaying())adapter.mediaplayer.stop();
            Intent ih = new Intent(Msg.this, Home.class);
            startActivity(ih);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Posts the chosen child's keys and maxMsgId, then merges the reply with cur1 on the UI
     * thread. It writes the outer cls, sec, rno and type fields so that onPostExecute stores rows
     * under them.
     */
    class newBackgroundTask extends AsyncTask<String,Void,String> {

        /**
         * Built when the task object is created on the UI thread, from the saved "spath" base
         * address.
         */
        String json_url = serverpath.getString("spath","") + "/Shop/Attendance/SchoolApp/getmsg1.php";

        @Override
        protected String doInBackground(String ... params) {
            // The params order is class, section, roll number, type, matching both execute calls.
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
                // hmc carries maxMsgId and sid carries the school id from resources; every name
                // and value is URL-encoded as UTF-8.
                String post_data = URLEncoder.encode("cls", "UTF-8") + "=" + URLEncoder.encode(cls, "UTF-8") + "&"
                        + URLEncoder.encode("sec", "UTF-8") + "=" + URLEncoder.encode(sec, "UTF-8") + "&"
                        + URLEncoder.encode("hmc", "UTF-8") + "=" + URLEncoder.encode(maxMsgId, "UTF-8") + "&"
                        + URLEncoder.encode("sid", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.schoolid), "UTF-8") + "&"
                        + URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(rno, "UTF-8") + "&"
                        + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined with newlines and the result is trimmed, so a reply holding
                // only whitespace becomes empty and selects the stored-only branch.
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
                    stringBuilder.append(JSON_STRING + "\n");
                }

                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();

            } catch (Exception e) {
                // A null here makes result.equals throw in onPostExecute, which lands in its catch
                // and lists the stored rows.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.equals("")) {
                   if (cur1.getCount() > 0) {
                        if (cur1.moveToFirst()) {
                            // The argument order matches the server branch: column 8 fills the url
                            // slot, 7 the id slot, 13 sound and 14 stype, and 11 and 12 fill the
                            // two slots that server rows leave empty.
                            DataModel model=new DataModel(
                                    cur1.getString(3),
                                    cur1.getString(4),
                                    cur1.getString(5),
                                    cur1.getString(8),
                                    cur1.getString(7),
                                    cur1.getString(11),
                                    cur1.getString(12),
                                    cur1.getString(13),
                                    cur1.getString(14)
                            );
                            dataModels.add(model);
                            while (cur1.moveToNext()) {
                                DataModel nextModel=new DataModel(
                                        cur1.getString(3),
                                        cur1.getString(4),
                                        cur1.getString(5),
                                        cur1.getString(8),
                                        cur1.getString(7),
                                        cur1.getString(11),
                                        cur1.getString(12),
                                        cur1.getString(13),
                                        cur1.getString(14)
                                );
                                dataModels.add(nextModel);
                            }
                        }
                    }
                    // The new adapter replaces the static field, so the navigation handlers stop
                    // this list's player.
                    adapter = new CustomAdapter(dataModels, getApplicationContext());
                    listView.setAdapter(adapter);
                } else {
                    // The reply must be an object with a "server_response" array whose elements
                    // each hold sub, msg, dt, dt2, url, id, sound and stype. A missing key or a
                    // non-numeric id throws into the catch below, and rows added before the
                    // failure stay in the list.
                    jsonobject = new JSONObject(result);
                    jsonArray = jsonobject.getJSONArray("server_response");
                       String dtb="";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject JO = jsonArray.getJSONObject(i);
                        // dtb is read only from the first element and is used once all messages
                        // are stored.
                        if(i==0) {
                         dtb=JO.getString("dtb");
                        }
                        // Each server message is saved under the outer cls, sec, rno and type set
                        // in doInBackground, with its id parsed to an int.
                        mydb.insertMsg( JO.getString("sub"),
                                JO.getString("msg"), JO.getString("dt"), cls, sec,JO.getString("dt2"),JO.getString("url"),Integer.parseInt(JO.getString("id")),rno,type,JO.getString("sound"),JO.getString("stype"));
                        // Server rows are added first, so they appear above the stored rows
                        // appended next.
                        DataModel serverModel=new DataModel(
                                JO.getString("sub"),
                                 JO.getString("msg"),
                                 JO.getString("dt"),
                                JO.getString("url"),
                                 JO.getString("id"),
                                "",
                                "",
                                JO.getString("sound"),
                                JO.getString("stype")
                        );
                        dataModels.add(serverModel);

                    }
                    mydb.DeleteMsg(dtb);
                    // cur1 was queried before this method's inserts began, in onCreate or the
                    // dialog handler.
                    if (cur1.getCount() > 0) {
                       if (cur1.moveToFirst()) {
                            DataModel model=new DataModel(
                                    cur1.getString(3),
                                    cur1.getString(4),
                                    cur1.getString(5),
                                    cur1.getString(8),
                                    cur1.getString(7),
                                    cur1.getString(11),
                                    cur1.getString(12),
                                    cur1.getString(13),
                                    cur1.getString(14)
                            );
                        dataModels.add(model);
                            while (cur1.moveToNext()) {
                                DataModel nextModel=new DataModel(
                                        cur1.getString(3), cur1.getString(4), cur1.getString(5), cur1.getString(8), cur1.getString(7), cur1.getString(11), cur1.getString(12), cur1.getString(13), cur1.getString(14)
                                );
                                dataModels.add(nextModel);
                            }
                        }
                    }
                    adapter = new CustomAdapter(dataModels, getApplicationContext());
                    listView.setAdapter(adapter);
                }
            } catch (Exception e) {

                // Any failure above, including a null result, ends here. The stored rows are
                // appended to whatever dataModels already holds, and the list is shown.
                if (cur1.getCount() > 0) {
                    if (cur1.moveToFirst()) {
                        DataModel model=new DataModel(
                                cur1.getString(3),
                                cur1.getString(4),
                                cur1.getString(5),
                                cur1.getString(8),
                                cur1.getString(7),
                                cur1.getString(11),
                                cur1.getString(12),
                                cur1.getString(13),
                                cur1.getString(14)
                        );
                        dataModels.add(model);
                        while (cur1.moveToNext()) {
                            DataModel nextModel=new DataModel(
                                    cur1.getString(3),
                                    cur1.getString(4),
                                    cur1.getString(5),
                                    cur1.getString(8),
                                    cur1.getString(7),
                                    cur1.getString(11),
                                    cur1.getString(12),
                                    cur1.getString(13),
                                    cur1.getString(14)
                            );
                            dataModels.add(nextModel);
                        }
                    }
                }
                adapter = new CustomAdapter(dataModels, getApplicationContext());
                listView.setAdapter(adapter);
            }
            // The cursor is closed on every path, so a fresh one must be assigned before another
            // task runs.
            cur1.close();
        }
    }

}

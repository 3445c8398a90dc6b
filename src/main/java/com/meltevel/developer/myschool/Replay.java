/*
 * Shows one message, chosen by an "id" intent extra, and sends the user's reply to the server.
 * onCreate reads the first child row for the tracking flag and parent phone, then loads the
 * message row for its text, roll number and type. The submit button stores the reply text and a
 * timestamp in fields and runs the inner task. The task posts the reply. When the server answers
 * "add", onPostExecute records the reply through DBAdapter.UpdateMsg and opens the message list.
 */
package com.meltevel.developer.myschool;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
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
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Replay extends AppCompatActivity {
    String JSON_STRING;
    TextView messageView;
    TextView homeworkButton;
    TextView timetableButton;
    TextView messageButton;
    TextView resultButton;
    EditText reply;
    Button submitButton;
    JSONObject jsonobject;
    JSONArray jsonArray;
    DBAdapter mydb;
    SharedPreferences sharedpreferences;
    SharedPreferences serverpath;
    String cls = "";
    /**
     * rollNo and typ come from columns 9 and 10 of the message row and are posted as rno and type.
     */
    String rollNo = "";
    String typ = "";
    String sec = "";
    String maxMsgId = "0";
    String parentPhone="";
    /**
     * id is set from the intent extra at the end of onCreate. date and rlymsg are set on each
     * submit click and read back in onPostExecute.
     */
    String id="";
    String date="";
    String rlymsg="";
    Cursor cursor;
    int trackingEnabled=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replay);
        sharedpreferences = getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        serverpath = getSharedPreferences("Mypath", Context.MODE_PRIVATE);
        mydb = new DBAdapter(this);
        messageView = (TextView) findViewById(R.id.msg);
        timetableButton = (TextView) findViewById(R.id.button2);
        resultButton = (TextView) findViewById(R.id.button1);
        homeworkButton = (TextView) findViewById(R.id.button3);
        messageButton = (TextView) findViewById(R.id.button4);
        reply=(EditText)findViewById(R.id.rly);
        submitButton=(Button)findViewById(R.id.submit);
        // Both the tracking flag and the phone number come from the first child row only; the
        // cursor is closed before the message lookup begins.
        Cursor child=mydb.getChild();
        if(child.moveToFirst()){
            String tracking=child.getString(8);
            parentPhone=child.getString(7);
            if(tracking.equals("Yes")){
                trackingEnabled=1;
            }else{
                trackingEnabled=0;
            }
        }
        child.close();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    // This pattern gives a two-digit day, month, hour and minute, a four-digit
                    // year and a 24-hour clock.
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    date = simpleDateFormat.format(calendar.getTime());
                    // Captured in fields so that onPostExecute stores exactly what was sent. A
                    // second click before the reply arrives overwrites both date and rlymsg.
                    rlymsg=reply.getText().toString();
                    newBackgroundTask backgroundTask=new newBackgroundTask();
                    // The argument order of id, text and roll number matches args[0], args[1] and
                    // args[2] in doInBackground.
                    backgroundTask.execute(id,rlymsg,rollNo);
                }catch(Exception ex){
                    Toast.makeText(Replay.this, "hello"+ex.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        });
        // Each navigation button opens its screen and finishes this one.
        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Replay.this, Timetable.class);
                startActivity(intent);
                Replay.this.finish();

            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Replay.this, Msg.class);
                startActivity(intent);
                Replay.this.finish();

            }
        });
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Replay.this, Hm.class);
                startActivity(intent);
                Replay.this.finish();

            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Replay.this, Result.class);
                startActivity(intent);
                Replay.this.finish();

            }
        });
        // The launching intent must carry an "id" extra; getExtras returns null when the intent
        // has no extras at all.
        Bundle extras = getIntent().getExtras();
        id = extras.getString("id");
        // This runs after the listeners are registered, but they read id, rollNo and typ only on a
        // click, which comes later.
        cursor = mydb.getMsgByid(id);
        if (cursor.moveToFirst()) {
            messageView.setText(cursor.getString(4));
            rollNo=cursor.getString(9);
            typ=cursor.getString(10);
        } else {
            // With no matching row the text is blank, and rollNo and typ keep "", which is what
            // gets posted.
            messageView.setText("");
        }
        cursor.close();
    }
    // Set Menu in Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The tracking item is hidden unless the first child row's column 8 was "Yes".
        MenuItem item = menu.findItem(R.id.tra);
        if(trackingEnabled==0) {
            item.setVisible(false);
        }
        return true;
    }
    // Click Menu In Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.calender) {
            Intent intent = new Intent(Replay.this, Calendar.class);
            startActivity(intent);
            Replay.this.finish();
        }
        if (id == R.id.att) {
            Intent intent = new Intent(Replay.this, Attendance.class);
            startActivity(intent);
            Replay.this.finish();
        }
        if (id == R.id.req) {
            Intent intent = new Intent(Replay.this, Req.class);
            startActivity(intent);
            Replay.this.finish();
        }
        // The call goes to the phone read from the first child row. The activity is not finished,
        // so the draft reply stays on screen.
        if (id == R.id.call) {
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:"+parentPhone));
            startActivity(in);
        }
        if (id == R.id.tra) {
            Intent intent = new Intent(Replay.this, MapHome.class);
            startActivity(intent);
            Replay.this.finish();
        }
        if (id == R.id.gallery) {
            Intent intent = new Intent(Replay.this, Gallery.class);
            startActivity(intent);
            Replay.this.finish();
        }
        if (id == R.id.home) {
            Intent intent = new Intent(Replay.this, Home.class);
            startActivity(intent);
            Replay.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class newBackgroundTask extends AsyncTask<String,Void,String>{
        String json_url;
        newBackgroundTask(){
            // The endpoint is built from the "spath" preference. An unset preference gives a URL
            // with no scheme, and doInBackground returns null.
            json_url = serverpath.getString("spath","") + "/Shop/Attendance/SchoolApp/addinbox.php";
        }
        @Override
        protected String doInBackground(String... args) {
            String id=args[0];
            String rsp=args[1];
            String rno=args[2];
            try {
                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // typ is read from the activity field, not from args, so it reflects whatever the
                // message lookup in onCreate found.
                String post_data = URLEncoder.encode("msgid","UTF-8")+"="+URLEncoder.encode(id,"UTF-8")+"&"
                        +URLEncoder.encode("msg","UTF-8")+"="+URLEncoder.encode(rsp,"UTF-8")+"&"
                        +URLEncoder.encode("rno","UTF-8")+"="+URLEncoder.encode(rno,"UTF-8")+"&"
                        +URLEncoder.encode("sid","UTF-8")+"="+URLEncoder.encode(getString(R.string.schoolid),"UTF-8")+"&"
                        +URLEncoder.encode("type","UTF-8")+"="+URLEncoder.encode(typ,"UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                while((JSON_STRING = bufferedReader.readLine())!= null){
                    stringBuilder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                // Trimming makes a reply such as "add\n" match the exact comparison in
                // onPostExecute.
                return  stringBuilder.toString().trim();
            } catch (Exception e) {
                // A null result makes result.equals throw in onPostExecute, and the catch there
                // shows the error toast.
                return null;
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                // Only an exact "add" counts as success. The reply is then recorded locally with
                // the captured date and text, and the user goes back to the message list.
                if(result.equals("add")){
                    mydb.UpdateMsg(date,rlymsg,id, Replay.this);
                    Intent intent = new Intent(Replay.this, Msg.class);
                    startActivity(intent);
                    Replay.this.finish();
                }else{
                    // Any other reply keeps this screen open with the typed text intact, so the
                    // user can submit again.
                    Toast.makeText(Replay.this, "Error Adding Reply", Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                Toast.makeText(Replay.this, "Error Adding Reply..."+e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

    }

}

/*
 * Shows a child's profile from the local database and offers the app's navigation buttons and
 * menu. onCreate reads the child rows: one child fills the header directly, and several children
 * open a name picker whose choice fills it. Row data sits in parallel lists that share one index.
 * The first row's column 8 sets trackingEnabled, which the options menu reads later to show or
 * hide the tracking entry. The inner task posts class and section to a server, stores the returned
 * items through DBAdapter and builds list rows from them plus the field cursor's rows.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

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

public class Profile extends AppCompatActivity {
    String JSON_STRING;
    ImageView photo;
    TextView messageView;
    TextView name;
    TextView rno;
    TextView classSection;
    TextView resultButton;
    TextView timetableButton;
    TextView messageButton;
    TextView homeworkButton;
    JSONObject jsonobject;
    JSONArray jsonArray;
    /**
     * These five lists run in parallel: index i in clsList, secList, nameList, rnoList and urlList
     * comes from the same child row, in cursor order.
     */
    ArrayList<String> clsList= new ArrayList<String>();
    ArrayList<String> secList= new ArrayList<String>();
    ArrayList<String> nameList= new ArrayList<String>();
    ArrayList<String> rnoList= new ArrayList<String>();
    ArrayList<String> urlList= new ArrayList<String>();

    DBAdapter mydb;
    SharedPreferences sharedpreferences;
    SharedPreferences serverpath;
    String cls = "";
    String sec = "";
    String maxMsgId = "0";
    /**
     * Filled from column 7 of the first child row only; the call menu item dials it.
     */
    String parentPhone="";
    Cursor cursor;
    ListView listView;
    //Array List for Binding Data from JSON to this List
    ArrayList<DataModel> dataModels;
    private static CustomAdapter adapter;
    /**
     * Set to 1 only when column 8 of the first child row is exactly "Yes"; onCreateOptionsMenu
     * reads it to hide the tracking item.
     */
    int trackingEnabled=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);
        mydb = new DBAdapter(this);
        serverpath = getSharedPreferences("Mypath", MODE_PRIVATE);
        messageView = (TextView) findViewById(R.id.msg);
        timetableButton = (TextView) findViewById(R.id.button2);
        resultButton = (TextView) findViewById(R.id.button1);
        homeworkButton = (TextView) findViewById(R.id.button3);
        messageButton = (TextView) findViewById(R.id.button4);
        name=(TextView)findViewById(R.id.name);
        rno=(TextView)findViewById(R.id.rno);
        photo=(ImageView)findViewById(R.id.urlimg);
        classSection=(TextView)findViewById(R.id.cs);

        try {
            // This local cursor is a different object from the cursor field that newBackgroundTask
            // reads.
            Cursor cursor=mydb.getChild();
            if(cursor.moveToFirst()){
                // A null in column 8 makes equals throw, and the catch at the end skips all of the
                // header setup.
                String tracking=cursor.getString(8);
                if(tracking.equals("Yes")){
                    trackingEnabled=1;
                }else{
                    trackingEnabled=0;
                }
            }
            // More than one child row opens the picker dialog; one row, or none, takes the else
            // branch.
            if(cursor.getCount()>1) {
                clsList.clear();
                secList.clear();
                AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
                builder.setIcon(R.drawable.cal);
                builder.setTitle("Select One Name:-");
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Profile.this, android.R.layout.select_dialog_singlechoice);
                // Rows are appended in cursor order, so the dialog position `which` picks the same
                // child from every list.
                if(cursor.moveToFirst()){
                    arrayAdapter.add(cursor.getString(3));
                    rnoList.add(cursor.getString(2));
                    nameList.add(cursor.getString(3));
                    clsList.add(cursor.getString(4));
                    secList.add(cursor.getString(5));
                    urlList.add(cursor.getString(10));
                    // Only the first row sets the phone; choosing another child in the dialog does
                    // not change it.
                    parentPhone=cursor.getString(7);
                    while(cursor.moveToNext()){
                        arrayAdapter.add(cursor.getString(3));
                        rnoList.add(cursor.getString(2));
                        nameList.add(cursor.getString(3));
                        clsList.add(cursor.getString(4));
                        secList.add(cursor.getString(5));
                        urlList.add(cursor.getString(10));
                    }
                }
                cursor.close();
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        name.setText(nameList.get(which));
                        rno.setText(rnoList.get(which));
                        classSection.setText(clsList.get(which)+" - "+secList.get(which));
                        // After trimming, URLs of three characters or fewer skip the image load
                        // and leave whatever image the layout sets.
                        if (urlList.get(which).trim().length() > 3) {
                            // This builder adds a failure listener that swaps in
                            // R.drawable.profile when the load fails. A new Picasso instance is
                            // built on each selection.
                            Picasso.Builder builder = new Picasso.Builder(Profile.this);
                            builder.listener(new Picasso.Listener() {
                                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                                    photo.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                                }
                            });
                            // Spaces are percent-encoded before loading, so "a b.jpg" becomes
                            // "a%20b.jpg".
                            builder.build().load(urlList.get(which).replace(" ","%20")).into(photo);
                        }

                    }

                });
                // The dialog does not block. Name, roll number and class stay unset until a name
                // is picked, and cancelling without a pick leaves them unset.
                builder.show();
            }else{
                clsList.clear();
                secList.clear();
                // If the cursor is empty the lists stay empty, so nameList.get(0) below throws
                // IndexOutOfBoundsException and the catch shows a toast.
                if(cursor.moveToFirst()){
                    rnoList.add(cursor.getString(2));
                    nameList.add(cursor.getString(3));
                    clsList.add(cursor.getString(4));
                    secList.add(cursor.getString(5));
                    urlList.add(cursor.getString(10));
                    parentPhone=cursor.getString(7);
                }
                cursor.close();
                name.setText(nameList.get(0));
                rno.setText(rnoList.get(0));
                classSection.setText(clsList.get(0)+" - "+secList.get(0));
                if (urlList.get(0).trim().length() > 3) {
                    Toast.makeText(getApplicationContext(), "Came2:"+urlList.get(0).replace(" ","%20"), Toast.LENGTH_SHORT).show();
                    // The single-child path uses the default Picasso instance, which has no
                    // failure listener, so a failed load leaves the view unchanged.
                    Picasso.with(this).load(urlList.get(0).replace(" ","%20")).into(photo);
                }
            }
        } catch (Exception ex) {
            // The button listeners below sit outside this try, so navigation still works after any
            // failure here.
            Toast.makeText(this, "hello error "+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Each navigation button starts its screen and finishes this one, so Back does not return
        // here.
        timetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, Timetable.class);
                startActivity(intent);
                Profile.this.finish();

            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, Msg.class);
                startActivity(intent);
                Profile.this.finish();

            }
        });
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, Hm.class);
                startActivity(intent);
                Profile.this.finish();

            }
        });
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, Result.class);
                startActivity(intent);
                Profile.this.finish();

            }
        });


    }
    // Set Menu in Toolbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The tracking item appears only when onCreate found "Yes"; this relies on trackingEnabled
        // being set before the menu is built.
        MenuItem item = menu.findItem(R.id.tra);
        if(trackingEnabled==0) {
            item.setVisible(false);
        }
        return true;
    }
    // Click Menu In Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ifs are independent, and at most one matches an id. All cases except action_settings
        // fall through to super.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.req) {
            Intent intent = new Intent(Profile.this, Req.class);
            startActivity(intent);
            Profile.this.finish();
        }
        if (id == R.id.calender) {
            Intent intent = new Intent(Profile.this, Calendar.class);
            startActivity(intent);
            Profile.this.finish();
        }
        if (id == R.id.att) {
            Intent intent = new Intent(Profile.this, Attendance.class);
            startActivity(intent);
            Profile.this.finish();
        }
        // ACTION_CALL dials at once and needs the CALL_PHONE permission. This activity is not
        // finished, so the user comes back to it after the call.
        if (id == R.id.call) {
            Intent in = new Intent(Intent.ACTION_CALL);
            in.setData(Uri.parse("tel:"+parentPhone));
            startActivity(in);
        }
        if (id == R.id.tra) {
            Intent intent = new Intent(Profile.this, MapHome.class);
            startActivity(intent);
            Profile.this.finish();
        }
        if (id == R.id.gallery) {
            Intent intent = new Intent(Profile.this, Gallery.class);
            startActivity(intent);
            Profile.this.finish();
        }
        if (id == R.id.home) {
            Intent intent = new Intent(Profile.this, Home.class);
            startActivity(intent);
            Profile.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    class newBackgroundTask extends AsyncTask<String,Void,String>{
        String json_url;
        newBackgroundTask(){
            // The URL is fixed at construction from the "spath" preference. If that preference is
            // unset the URL has no scheme, new URL throws, and doInBackground returns null.
            json_url = serverpath.getString("spath","") + "/Shop/Attendance/SchoolApp/gethm.php";
        }
        @Override
        protected String doInBackground(String... args) {
            // Kept in fields so that onPostExecute can tag the rows it inserts with this class and
            // section.
            cls=args[0];
            sec=args[1];
            try {
                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // With cls "5" and sec "A" the body reads cls=5&sec=A&hmc=0&sid= followed by the
                // URL-encoded schoolid string resource.
                String post_data = URLEncoder.encode("cls","UTF-8")+"="+URLEncoder.encode(cls,"UTF-8")+"&"
                        +URLEncoder.encode("sec","UTF-8")+"="+URLEncoder.encode(sec,"UTF-8")+"&"
                        +URLEncoder.encode("hmc","UTF-8")+"="+URLEncoder.encode(maxMsgId,"UTF-8")+"&"
                        +URLEncoder.encode("sid","UTF-8")+"="+URLEncoder.encode(getString(R.string.schoolid),"UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are rejoined with newlines and the result is trimmed, so a reply made only
                // of whitespace compares equal to "" in onPostExecute.
                while((JSON_STRING = bufferedReader.readLine())!= null){
                    stringBuilder.append(JSON_STRING+"\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return  stringBuilder.toString().trim();
            } catch (Exception e) {
                // Any failure returns null. In onPostExecute, result.equals then throws, and the
                // catch branch shows the local cursor rows.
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
                // An empty reply means nothing new, so only the cursor's rows are listed.
                if(result.equals("")) {
                    // Cursor columns 3, 4, 5, 8 and 9 fill the same DataModel slots that sub, msg,
                    // dt, url and stype fill for server entries.
                    if ( cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // The Cursor is now set to the right position
                            dataModels.add(new DataModel( cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(8), cursor.getString(9)));
                            while (cursor.moveToNext()) {
                                dataModels.add(new DataModel( cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(8), cursor.getString(9)));
                            }

                        }
                    }

                    adapter = new CustomAdapter(dataModels, getApplicationContext());

                    listView.setAdapter(adapter);

                }else{
                    String dtb="";
                    // The reply must be an object with a "server_response" array whose entries
                    // carry sub, msg, dt, dt2, id, url and stype; the first entry must also carry
                    // dtb.
                    jsonobject=new JSONObject(result);
                    jsonArray= jsonobject.getJSONArray("server_response");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject JO = jsonArray.getJSONObject(i);
                        if(i==0){
                            // dtb is taken from the first entry only. With an empty array it stays
                            // "" and is still passed to DeleteHm.
                            dtb=JO.getString("dtb");
                        }
                        // id must parse as an int. If it does not, the method jumps to the catch,
                        // and entries added before that point stay in dataModels.
                        mydb.insertHm(JO.getString("sub"),JO.getString("msg"),JO.getString("dt"),cls,sec,JO.getString("dt2"),Integer.parseInt(JO.getString("id")),JO.getString("url"),JO.getString("stype"));
                        dataModels.add(new DataModel(JO.getString("sub"), JO.getString("msg"),JO.getString("dt"),JO.getString("url"),JO.getString("stype")));
                    }
                    // Runs only after every entry has been inserted, using the dtb value from the
                    // first entry.
                    mydb.DeleteHm(dtb);
                    // Cursor rows are appended after the server entries, so new items come first
                    // in the list.
                    if ( cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            // The Cursor is now set to the right position
                            dataModels.add(new DataModel( cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(8), cursor.getString(9)));
                            while (cursor.moveToNext()) {
                                dataModels.add(new DataModel( cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(8), cursor.getString(9)));
                            }
                        }
                    }

                    adapter = new CustomAdapter(dataModels, getApplicationContext());

                    listView.setAdapter(adapter);

                }

            }catch(Exception e){
                // Any failure, such as a null result, malformed JSON or a missing key, falls back
                // to listing the cursor rows after whatever entries were already added.
                if ( cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // The Cursor is now set to the right position
                        dataModels.add(new DataModel( cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(8), cursor.getString(9)));
                        while (cursor.moveToNext()) {
                            dataModels.add(new DataModel( cursor.getString(3), cursor.getString(4), cursor.getString(5),cursor.getString(8), cursor.getString(9)));
                        }

                    }
                }

                adapter = new CustomAdapter(dataModels, getApplicationContext());

                listView.setAdapter(adapter);
            }

        }

    }
}

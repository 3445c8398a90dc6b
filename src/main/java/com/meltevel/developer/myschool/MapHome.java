package com.meltevel.developer.myschool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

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
 * Bus tracking: the school's buses as cards, one map marker each; tapping a card highlights its
 * marker.
 */
public class MapHome extends AppCompatActivity implements OnMapReadyCallback {
    String JSON_STRING;
    JSONObject jsonobject;
    JSONArray jsonArray;
    SharedPreferences serverpath;
    DBAdapter mydb;
    GoogleMap mMap;
    RecyclerView recyclerView;
    ArrayList<DataObject> results = new ArrayList<>();
    ArrayList<Marker> markers = new ArrayList<>();
    String parentPhone = "";
    int trackingEnabled = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maphome);
        serverpath = getSharedPreferences("Mypath", MODE_PRIVATE);
        mydb = new DBAdapter(this);
        Cursor child = mydb.getChild();
        if (child.moveToFirst()) {
            if (child.getString(8).equals("Yes")) {
                trackingEnabled = 1;
            }
            parentPhone = child.getString(7);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        openOnClick(R.id.button1, Result.class);
        openOnClick(R.id.button2, Timetable.class);
        openOnClick(R.id.button3, Hm.class);
        openOnClick(R.id.button4, Msg.class);
        // The buses are fetched once the map is there to take their markers.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        new newBackgroundTask().execute(getString(R.string.schoolid));
    }

    // Shows the marker of the bus whose card was tapped, and moves the map to it.
    public void highlightmarker(int position) {
        Marker marker = markers.get(position);
        marker.showInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    void openOnClick(int viewId, final Class<?> screen) {
        ((TextView) findViewById(viewId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(screen);
            }
        });
    }

    void open(Class<?> screen) {
        startActivity(new Intent(MapHome.this, screen));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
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

    class newBackgroundTask extends AsyncTask<String, Void, String> {
        String json_url = serverpath.getString("spath", "") + "/Shop/Attendance/SchoolApp/getbus.php";

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(URLEncoder.encode("sid", "UTF-8") + "=" + URLEncoder.encode(params[0], "UTF-8"));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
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
        protected void onPostExecute(String result) {
            // No reply, an empty one or one that can't be read leaves the list empty.
            try {
                jsonobject = new JSONObject(result);
                jsonArray = jsonobject.getJSONArray("server_response");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    results.add(new DataObject(jo.getString("name"), jo.getString("time"), jo.getString("driver"), jo.getString("phone"), jo.getString("vehicle"), jo.getString("photo")));
                    LatLng position = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
                    markers.add(mMap.addMarker(new MarkerOptions().position(position).title(jo.getString("name"))));
                }
            } catch (Exception e) {
            }
            recyclerView.setAdapter(new MyRecyclerViewAdapter(results, "sbus", MapHome.this));
        }
    }
}

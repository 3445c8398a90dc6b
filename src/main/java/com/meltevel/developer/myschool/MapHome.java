/*
 * Lists the school's buses as cards with one map marker each, and reuses Home's buttons, bar and
 * menu through the layout() and show() overrides. show() only asks for the map. Once the map is
 * ready, onMapReady stores it and starts a task that posts the school id to getbus.php off the
 * main thread. Back on the main thread, each reply entry appends a DataObject to results and a
 * marker to markers, so both lists share positions. The adapter gets this screen, so a tapped card
 * can call highlightmarker with its position.
 */
package com.meltevel.developer.myschool;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
 * marker. The bottom bar and the menu are Home's.
 */
public class MapHome extends Home implements OnMapReadyCallback {
    String JSON_STRING;
    JSONObject jsonobject;
    JSONArray jsonArray;
    SharedPreferences serverpath;
    GoogleMap mMap;
    RecyclerView recyclerView;
    /**
     * Index i here and in markers is the same bus; highlightmarker depends on that pairing.
     */
    ArrayList<DataObject> results = new ArrayList<>();
    ArrayList<Marker> markers = new ArrayList<>();

    @Override
    int layout() {
        return R.layout.maphome;
    }

    @Override
    void show() {
        // Must be set before onMapReady, because the task's URL field is built from it when the
        // task is created.
        serverpath = getSharedPreferences("Mypath", MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The buses are fetched once the map is there to take their markers.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // The school id resource becomes params[0], which is posted as "sid".
        new newBackgroundTask().execute(getString(R.string.schoolid));
    }

    // Shows the marker of the bus whose card was tapped, and moves the map to it.
    public void highlightmarker(int position) {
        Marker marker = markers.get(position);
        marker.showInfoWindow();
        mMap.moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    class newBackgroundTask extends AsyncTask<String, Void, String> {
        /**
         * Built when the task object is made. An empty "spath" gives a URL without a scheme, so
         * the URL constructor throws and the task returns null.
         */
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
                // readLine drops line ends; the appended "\n" restores them, and trim removes the
                // last one.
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
                    // Each entry needs name, time, driver, phone, vehicle, photo, lat and lng. A
                    // missing key throws and ends the loop, keeping the entries already added.
                    results.add(new DataObject(jo.getString("name"), jo.getString("time"), jo.getString("driver"), jo.getString("phone"), jo.getString("vehicle"), jo.getString("photo")));
                    LatLng position = new LatLng(jo.getDouble("lat"), jo.getDouble("lng"));
                    // The marker's title is the bus name, which showInfoWindow in highlightmarker
                    // displays.
                    markers.add(mMap.addMarker(new MarkerOptions().position(position).title(jo.getString("name"))));
                }
            } catch (Exception e) {
            }
            // Runs even after a failed reply, so the list then shows zero cards or only the
            // entries read before the failure.
            recyclerView.setAdapter(new MyRecyclerViewAdapter(results, "sbus", MapHome.this));
        }
    }
}

/*
 * Registers this device with the school server and, on success, refreshes the locally stored child
 * list before opening Home. onCreate opens the "Mypath" preferences and calls addusers. addusers
 * reads the saved token and phone from the setup row, checks connectivity, reads the device id,
 * and starts newBackgroundTask. The task posts phone, school id, token and device id as a form to
 * checkstudent.php under the stored "spath" base path, then hands the raw reply to onPostExecute.
 * There the "server_response" array is parsed into child rows, and the setup row is rewritten with
 * "Yes".
 */
package com.meltevel.developer.myschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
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
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUser extends Activity {
    JSONObject jsonobject;
    JSONArray jsonArray;
    DBAdapter mydb;
    String JSON_STRING;
    SharedPreferences serverpath;
    /**
     * Filled from the setup row in addusers; onPostExecute writes token and phone back unchanged.
     */
    String token = "", imei = "", phone = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);

        mydb = new DBAdapter(this);
        try {
            // Must be set before addusers, because the background task reads the server base path
            // from it.
            serverpath = getSharedPreferences("Mypath", MODE_PRIVATE);
            addusers();
        } catch (Exception e) {
            Toast.makeText(CheckUser.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void addusers() {
        Cursor setup = mydb.getSetup();
        // Only the first setup row is read: column 1 as token, column 2 as phone. With no row,
        // both keep their initial values.
        if (setup.moveToFirst()) {
            token = setup.getString(1);
            phone = setup.getString(2);
        }
        setup.close();
        if (Intconnection()) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date currentDate = new Date();
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String uid = tManager.getSubscriberId();
            imei = tManager.getDeviceId();
            newBackgroundTask bt = new newBackgroundTask();
            // The argument order must match doInBackground, which reads params[0] as phone,
            // params[1] as token and params[2] as device id.
            bt.execute(phone, token, imei);

        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Check your internet connectivity", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Returns true only when an active network exists and is both available and connected.
     */
    public boolean Intconnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
            return false;
        }
        return true;
    }

    class newBackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String login_URL = serverpath.getString("spath", "") + "/Shop/Attendance/SchoolApp/checkstudent.php";
            String phone1 = params[0];
            String token1 = params[1];
            String imei1 = params[2];
            String result = null;

            try {
                URL url = new URL(login_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream outputStream = conn.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                // Builds an application/x-www-form-urlencoded body with each name and value UTF-8
                // encoded, in the order phone, sid, token, imei, joined by "&".
                String post_data = URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone1, "UTF-8") + "&" + URLEncoder.encode("sid", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.schoolid), "UTF-8") + "&" +
                        URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token1, "UTF-8") + "&" + URLEncoder.encode("imei", "UTF-8") + "=" + URLEncoder.encode(imei1, "UTF-8");
                bufferedWriter.write(post_data);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                InputStream inputStream = conn.getInputStream();
                // The reply is decoded as ISO-8859-1. readLine strips line breaks and the lines
                // are concatenated, so a multi-line JSON reply becomes one string.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
                String line;
                result = "";
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }

                bufferedReader.close();
                inputStream.close();

                conn.disconnect();


            } catch (Exception e) {
                // Any network or I/O failure gives null. In onPostExecute, result.trim() then
                // throws, and that method's catch shows the message as a toast.
                result = null;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {

        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // A blank reply does nothing: no toast, no database change, no navigation.
                if (result.trim().length() != 0) {
                    jsonobject = new JSONObject(result);
                    jsonArray = jsonobject.getJSONArray("server_response");
                    // Existing child rows are deleted first, so the table holds only the server's
                    // current list.
                    mydb.DeleteChild();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // Each array element must carry all ten keys; a missing key throws, and
                        // the setup row and navigation below are skipped.
                        mydb.insertChild(jo.getString("pid"), jo.getString("rno"), jo.getString("name"), jo.getString("cls"), jo.getString("sec"), jo.getString("school"), jo.getString("contact"), jo.getString("track"), jo.getString("type"), jo.getString("photo"));
                    }
                    Toast toast = Toast.makeText(getApplicationContext(), "Successfully registered...!!", Toast.LENGTH_LONG);
                    toast.show();
                    // The setup row is replaced with the same token and phone plus "Yes". This is
                    // written only after every child row has been inserted.
                    mydb.DeleteSetup();

                    mydb.insertSetup(token, phone, "Yes");

                    Intent intent = new Intent(getApplicationContext(), Home.class);
                    // NEW_TASK is needed because the start comes from the application context, not
                    // from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent);
                }


            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    }


}

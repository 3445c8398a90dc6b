package com.meltevel.developer.myschool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * The launcher: a registered parent goes straight to Home; anyone else types the phone number
 * that the school knows and CheckUser registers it.
 */
public class Login extends Activity {
    DBAdapter mydb;
    SharedPreferences serverpath;
    EditText phone;
    Button register;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverpath = getSharedPreferences("Mypath", MODE_PRIVATE);
        // The built-in path is written only when none is stored, so a path set beforehand, as the
        // tests do, wins.
        if (!serverpath.contains("spath")) {
            serverpath.edit().putString("spath", getString(R.string.spath)).apply();
        }
        mydb = new DBAdapter(this);
        Cursor setup = mydb.getSetup();
        // The parent counts as registered only when a setup row exists and its column 3 reads
        // exactly "Yes".
        boolean registered = setup.moveToFirst() && setup.getString(3).equals("Yes");
        setup.close();
        if (registered) {
            startActivity(new Intent(this, Home.class));
            finish();
            // Returning here keeps the login layout from being set on a screen that is already
            // closing.
            return;
        }
        setContentView(R.layout.login);
        phone = (EditText) findViewById(R.id.phone);
        register = (Button) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No push service here, so the token is empty.
                mydb.DeleteSetup();
                mydb.insertSetup("", phone.getText().toString(), "No");
                // Login is not finished, so back from CheckUser returns to the typed number.
                startActivity(new Intent(Login.this, CheckUser.class));
            }
        });
    }
}

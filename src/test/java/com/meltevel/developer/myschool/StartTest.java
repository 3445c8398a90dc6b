package com.meltevel.developer.myschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launcher, and CheckUser registering the parent's phone. */
public class StartTest extends AppTestSupport {

    @Before
    public void phoneHasImei() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    Login register(String phone) {
        app.getSharedPreferences("Mypath", Context.MODE_PRIVATE).edit().clear().apply();
        Login login = open(Login.class);
        assertEquals(app.getString(R.string.spath), app.getSharedPreferences("Mypath", Context.MODE_PRIVATE).getString("spath", ""));
        // the tests' server stands where the string resource points on a phone
        app.getSharedPreferences("Mypath", Context.MODE_PRIVATE).edit()
                .putString("spath", "http://127.0.0.1:" + server.getAddress().getPort()).apply();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.register).performClick();
        assertEquals(CheckUser.class, nextScreen());
        return login;
    }

    @Test
    public void newParentRegistersAndTheirChildrenAreSaved() {
        replies.put("checkstudent.php", rows(
                "{\"pid\":\"101\",\"rno\":\"12\",\"name\":\"Asha\",\"cls\":\"5\",\"sec\":\"A\",\"school\":\"GPS\",\"contact\":\"044\",\"track\":\"Yes\",\"type\":\"Student\",\"photo\":\"p.png\"}",
                "{\"pid\":\"102\",\"rno\":\"7\",\"name\":\"Ravi\",\"cls\":\"3\",\"sec\":\"B\",\"school\":\"GPS\",\"contact\":\"044\",\"track\":\"No\",\"type\":\"Kids\",\"photo\":\"\"}"));
        register("9876543210");
        open(CheckUser.class);

        assertEquals("9876543210", posted.get("checkstudent.php").get("phone"));
        assertEquals("1", posted.get("checkstudent.php").get("sid"));
        assertEquals("356938035643809", posted.get("checkstudent.php").get("imei"));
        Cursor child = db.getChild();
        assertEquals(2, child.getCount());
        child.moveToFirst();
        String[] first = {"101", "12", "Asha", "5", "A", "GPS", "044", "Yes", "Student", "p.png"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], child.getString(i + 1));
        }
        Cursor setup = db.getSetup();
        setup.moveToFirst();
        assertEquals("9876543210", setup.getString(2));
        assertEquals("Yes", setup.getString(3));
        assertEquals(Home.class, nextScreen());
    }

    @Test
    public void unknownPhoneRegistersNothing() {
        replies.put("checkstudent.php", "");
        register("111");
        open(CheckUser.class);

        assertEquals(0, db.getChild().getCount());
        Cursor setup = db.getSetup();
        setup.moveToFirst();
        assertEquals("No", setup.getString(3));
        assertNull(nextScreen());
    }

    @Test
    public void registeredParentGoesStraightHome() {
        db.insertSetup("", "9876543210", "Yes");
        Login login = open(Login.class);

        assertEquals(Home.class, nextScreen());
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutNetworkCheckUserSaysSo() {
        db.insertSetup("", "9876543210", "No");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(CheckUser.class);

        assertEquals("Check your internet connectivity", ShadowToast.getTextOfLatestToast());
        assertFalse(posted.containsKey("checkstudent.php"));
    }
}

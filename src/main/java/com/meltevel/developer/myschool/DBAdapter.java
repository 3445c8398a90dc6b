/*
 * Keeps the app's local data in one SQLite database of four tables (Setup, Child, Homework,
 * Messages), each with an integer id and twenty generic columns c1 to c20. Insert methods write
 * the named columns and put an empty string in the rest, so later reads get "" rather than null.
 * Query methods return open cursors that the caller must close. Delete methods close the database
 * afterwards, and the next get...Database call on this helper opens it again. Columns are read
 * back by position, so cursor index n is column cn.
 */
package com.meltevel.developer.myschool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class DBAdapter extends SQLiteOpenHelper {


    /**
     * File name of the single database that holds all four tables; SQLiteOpenHelper creates it on
     * the first open.
     */
    public static final String DATABASE_NAME ="msa.db";
    private HashMap hashMap;

    public DBAdapter(Context context)
    {
        // Schema version 1. Raising this number makes onUpgrade run on the next open.
        super(context, DATABASE_NAME , null, 1);

    }


    // Called when no database exists in disk and the helper class needs
    // to create a new one.
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every table has the same shape, an integer primary key id followed by c1 to c20. With
        // select * the id sits at cursor index 0 and column cn sits at index n.
        db.execSQL("create table Setup (id integer primary key, c1 text,c2 text,c3 text,c4 text,c5 text,c6 text,c7 text,c8 text,c9 text,c10 text,c11 text,c12 text,c13 text,c14 text,c15 text,c16 text,c17 text,c18 text,c19 text,c20 text)");
        db.execSQL("create table Child (id integer primary key, c1 text,c2 text,c3 text,c4 text,c5 text,c6 text,c7 text,c8 text,c9 text,c10 text,c11 text,c12 text,c13 text,c14 text,c15 text,c16 text,c17 text,c18 text,c19 text,c20 text)");
        // Homework and Messages declare c7 as int, so max(c7) and order by c7 compare numbers
        // there. Every other c column is text and compares as a string.
        db.execSQL("create table Homework (id integer primary key, c1 text,c2 text,c3 text,c4 text,c5 text,c6 text,c7 int,c8 text,c9 text,c10 text,c11 text,c12 text,c13 text,c14 text,c15 text,c16 text,c17 text,c18 text,c19 text,c20 text)");
        db.execSQL("create table Messages (id integer primary key, c1 text,c2 text,c3 text,c4 text,c5 text,c6 text,c7 int,c8 text,c9 text,c10 text,c11 text,c12 text,c13 text,c14 text,c15 text,c16 text,c17 text,c18 text,c19 text,c20 text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all four tables and rebuilds them empty through onCreate, so
        // stored rows are discarded rather than carried over.
        db.execSQL("DROP TABLE IF EXISTS Setup");
        db.execSQL("DROP TABLE IF EXISTS Child");
        db.execSQL("DROP TABLE IF EXISTS Homework");
        db.execSQL("DROP TABLE IF EXISTS Messages");
        onCreate(db);
    }

/**
 * Returns every Setup row with the same query as getSetup. The caller owns the returned cursor and
 * must close it.
 */
public Cursor getAllUser(){

    SQLiteDatabase db = this.getReadableDatabase();
    Cursor res =  db.rawQuery( "select * from Setup", null );
    return res;
}

/**
 * Stores the three arguments in c1 to c3 and "" in c4 to c20. Returns true whatever db.insert
 * returns, because the row id it produces is dropped.
 */
public boolean insertSetup  (String c1,String c2,String c3)
{
    SQLiteDatabase db = this.getWritableDatabase();
    ContentValues contentValues = new ContentValues();
    contentValues.put("c1", c1);
    contentValues.put("c2", c2);
    contentValues.put("c3",c3);
    contentValues.put("c4", "");
    contentValues.put("c5", "");
    contentValues.put("c6","");
    contentValues.put("c7", "");
    contentValues.put("c8", "");
    contentValues.put("c9","");
    contentValues.put("c10","");
    contentValues.put("c11","");
    contentValues.put("c12","");
    contentValues.put("c13","");
    contentValues.put("c14","");
    contentValues.put("c15","");
    contentValues.put("c16","");
    contentValues.put("c17","");
    contentValues.put("c18","");
    contentValues.put("c19","");
    contentValues.put("c20","");
    db.insert("Setup", null, contentValues);
    return true;
}


    /**
     * Writes the argument into column c4. No where clause is given, so every Setup row changes.
     * Returns how many rows were changed, which is 0 when the table is empty.
     */
    public int UpdateSetup (String c1)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c4", c1);
        int id=db.update("Setup", contentValues, null,null);
        return id;
    }

    /**
     * Same as UpdateSetup but targets column c1: it overwrites c1 in every Setup row and returns
     * the count of rows changed.
     */
    public int UpdateSetup2 (String c1)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c1", c1);
        int id=db.update("Setup", contentValues, null,null);
        return id;
    }

    /**
     * Sets c11 and c12 on the Messages rows whose c7 equals sid. Because c7 has integer affinity,
     * a numeric string such as "42" matches a stored 42. Returns the number of rows updated.
     */
    public int UpdateMsg (String msgId,String userid,String sid,Context context)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c11", msgId);
        contentValues.put("c12", userid);
        int id=db.update("Messages", contentValues, "c7 = ?",new String[] {sid });
        return id;
    }

    /**
     * Removes all Setup rows and then closes the database. Returns true in every case.
     */
    public boolean DeleteSetup()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("Setup",null,null);
        db.close();
        return true;
    }

    public Cursor getSetup(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Setup" , null );
        return res;
    }


    /**
     * Writes the ten arguments into c1 to c10 and "" into c11 to c20. Fees reads these back by
     * index: c2 at 2, c3 at 3, c4 at 4, c5 at 5, c7 at 7, c8 at 8 and c9 at 9.
     */
    public boolean insertChild  (String c1,String c2,String c3,String c4,String c5,String c6,String c7,String c8,String c9,String c10)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c1", c1);
        contentValues.put("c2", c2);
        contentValues.put("c3",c3);
        contentValues.put("c4", c4);
        contentValues.put("c5", c5);
        contentValues.put("c6",c6);
        contentValues.put("c7", c7);
        contentValues.put("c8", c8);
        contentValues.put("c9",c9);
        contentValues.put("c10",c10);
        contentValues.put("c11","");
        contentValues.put("c12","");
        contentValues.put("c13","");
        contentValues.put("c14","");
        contentValues.put("c15","");
        contentValues.put("c16","");
        contentValues.put("c17","");
        contentValues.put("c18","");
        contentValues.put("c19","");
        contentValues.put("c20","");
        db.insert("Child", null, contentValues);
        return true;
    }

    /**
     * Returns all Child rows in table order. The caller must close the cursor.
     */
    public Cursor getChild(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Child", null );
        return res;
    }


    /**
     * Removes every Child row, closes the database and returns true.
     */
    public boolean DeleteChild()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("Child",null,null);
        db.close();
        return true;
    }

    /**
     * The parameters are declared in the order c3, c4, c5, c1, c2, c6, c7, c8, c9, so callers must
     * pass arguments in that order. Each value is still stored under the column of its own name.
     * c7 is an int and goes into the int column.
     */
    public boolean insertHm  (String c3,String c4,String c5,String c1,String c2,String c6,int c7,String c8,String c9)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c1", c1);
        contentValues.put("c2", c2);
        contentValues.put("c3",c3);
        contentValues.put("c4", c4);
        contentValues.put("c5", c5);
        contentValues.put("c6",c6);
        contentValues.put("c7", c7);
        contentValues.put("c8", c8);
        contentValues.put("c9",c9);
        contentValues.put("c10","");
        contentValues.put("c11","");
        contentValues.put("c12","");
        contentValues.put("c13","");
        contentValues.put("c14","");
        contentValues.put("c15","");
        contentValues.put("c16","");
        contentValues.put("c17","");
        contentValues.put("c18","");
        contentValues.put("c19","");
        contentValues.put("c20","");
        db.insert("Homework", null, contentValues);
        return true;
    }

    /**
     * c6 is a text column, so descending order compares strings: "9" sorts above "10".
     */
    public Cursor getHm(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Homework order by c6 desc", null );
        return res;
    }

    /**
     * Same as getHm but keeps only the rows whose c1 equals cls.
     */
    public Cursor getHmByCls(String cls){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Homework where c1=? order by c6 desc", new String[]{String.valueOf(cls)} );
        return res;
    }

    /**
     * Returns a one-row cursor whose column 0 is the largest c7 among the rows with c1 = cls. That
     * value is null when no row matches.
     */
    public Cursor getMaxHm(String cls){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select max(c7) from Homework where c1=?", new String[]{String.valueOf(cls)} );
        return res;
    }

    /**
     * Deletes the Homework rows whose c6 is less than hid in string order, then closes the
     * database. For example, hid "5" removes a row with c6 "40" because "4" sorts before "5".
     */
    public boolean DeleteHm(String hid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("Homework","c6<?",new String[]{hid});
        db.close();
        return true;
    }

    /**
     * The parameters are declared as c3, c4, c5, c1, c2, c6, c8, c7, c9, c10, c13, c14, so callers
     * must follow that order. c11 and c12 start as "" and are later filled by UpdateMsg.
     */
    public boolean insertMsg  (String c3,String c4,String c5,String c1,String c2,String c6,String c8,int c7,String c9,String c10,String c13,String c14)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("c1", c1);
        contentValues.put("c2", c2);
        contentValues.put("c3",c3);
        contentValues.put("c4", c4);
        contentValues.put("c5", c5);
        contentValues.put("c6",c6);
        contentValues.put("c7", c7);
        contentValues.put("c8", c8);
        contentValues.put("c9",c9);
        contentValues.put("c10",c10);
        contentValues.put("c11","");
        contentValues.put("c12","");
        contentValues.put("c13",c13);
        contentValues.put("c14",c14);
        contentValues.put("c15","");
        contentValues.put("c16","");
        contentValues.put("c17","");
        contentValues.put("c18","");
        contentValues.put("c19","");
        contentValues.put("c20","");
        db.insert("Messages", null, contentValues);
        return true;
    }

    /**
     * Returns the rows whose c1 equals cls and whose c9 equals type, with the largest c7 first.
     */
    public Cursor getMsgByCls(String cls,String type){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Messages where c1=? and c9=? order by c7 desc", new String[]{String.valueOf(cls), String.valueOf(type)} );
        return res;
    }

    /**
     * Matches on c7, not on the primary key id. A numeric string such as "42" matches the stored
     * integer 42.
     */
    public Cursor getMsgByid(String id){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Messages where c7=? order by c7 desc", new String[]{String.valueOf(id)} );
        return res;
    }

    /**
     * Returns every Messages row in descending numeric c7 order.
     */
    public Cursor getMsg(){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from Messages order by c7 desc", null );
        return res;
    }

    /**
     * Deletes the Messages rows whose text c6 sorts below hid, then closes the database.
     */
    public boolean DeleteMsg(String hid)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("Messages","c6<?",new String[]{hid});
        db.close();
        return true;
    }

    /**
     * Returns a one-row cursor with max(c7) for the rows matching both c1 and c9. Column 0 is null
     * when none match. Fees reads it with getString(0).
     */
    public Cursor getMaxMsg(String cls,String type){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select max(c7) from Messages where c1=? and c9=?", new String[]{String.valueOf(cls), String.valueOf(type)} );
        return res;
    }


}

/*
 * Holds the strings for one list item. Each constructor fills a different subset of fields, and
 * the getters return the fields unchanged.
 */
package com.meltevel.developer.myschool;

public class DataModel  {

    String title;
    String msg;
    String time;
    String url;
    /**
     * id, rd, rly, sound and stype default to "", so constructors that skip them leave empty
     * strings. title, msg, time and url have no default, and url stays null after the
     * three-argument constructor.
     */
    String id="";
    String rd="";
    String rly="";
    String sound="";
    String stype="";

    public DataModel(String title, String msg, String time) {
        this.title=title;
        this.msg=msg;
        this.time=time;
    }

    public DataModel(String title, String msg, String time, String url) {
        this.title=title;
        this.msg=msg;
        this.time=time;
        this.url=url;
    }

    /**
     * Sets stype from type. id, rd, rly and sound keep their "" defaults.
     */
    public DataModel(String title, String msg, String time, String url, String type) {
        this.title=title;
        this.msg=msg;
        this.time=time;
        this.url=url;
        this.stype=type;
    }
    public DataModel(String title, String msg, String time, String url,String id,String rd,String rly) {
        this.title=title;
        this.msg=msg;
        this.time=time;
        this.url=url;
        this.id=id;
        this.rd=rd;
        this.rly=rly;
    }

    /**
     * The only constructor that sets every field.
     */
    public DataModel(String title, String msg, String time, String url,String id,String rd,String rly,String sound,String stype) {
        this.title=title;
        this.msg=msg;
        this.time=time;
        this.url=url;
        this.id=id;
        this.rd=rd;
        this.rly=rly;
        this.sound=sound;
        this.stype=stype;
    }

    public String gettitle() {
        return title;
    }
    public String getmsg() {
        return msg;
    }
    public String gettime() {
        return time;
    }
    public String geturl() {
        return url;
    }
    public String getid() {
        return id;
    }
    public String getrd() {
        return rd;
    }
    public String getrly() {
        return rly;
    }
    public String getsound() {
        return sound;
    }
    public String getstype() {
        return stype;
    }



}

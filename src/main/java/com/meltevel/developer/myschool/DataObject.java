package com.meltevel.developer.myschool;

/**
 * One card of MyRecyclerViewAdapter: for a bus, its name, time, driver, the phone that the call
 * icon dials, the vehicle and a photo URL.
 */
public class DataObject {
    private String mText1;
    private String mText2;
    private String mText3;
    private String mText4;
    private String cmodel;
    private String dp;

    public DataObject(String text1, String text2, String text3, String text4, String cmodel, String dp) {
        mText1 = text1;
        mText2 = text2;
        mText3 = text3;
        mText4 = text4;
        this.cmodel = cmodel;
        this.dp = dp;
    }

    public String getmText1() {
        return mText1;
    }

    public String getmText2() {
        return mText2;
    }

    public String getmText3() {
        return mText3;
    }

    public String getmText4() {
        return mText4;
    }

    public String getcmodel() {
        return cmodel;
    }

    public String getdp() {
        return dp;
    }
}

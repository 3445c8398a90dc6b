/*
 * Immutable holder for one row's date, due and paid strings. The constructor takes them in that
 * order.
 */
package com.meltevel.developer.myschool;

public class FeeDataModel {

    String due;
    String paid;
    String date;

    public FeeDataModel(String date, String due, String paid) {

        this.date=date;
        this.due=due;
        this.paid=paid;
    }

    public String getdate() {
        return date;
    }

    public String getDue() {
        return due;
    }

    public String getPaid() {
        return paid;
    }


}

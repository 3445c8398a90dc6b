package com.meltevel.developer.myschool;

/**
 * One card of MyRecyclerViewAdapter: for a bus, its name, time, driver, the phone that the call
 * icon dials, the vehicle and a photo URL.
 */
public class DataObject {
    private String name;
    private String time;
    private String driver;
    private String phone;
    private String vehicle;
    private String photo;

    /**
     * The argument order is the getter order. MapHome passes the reply's keys in this same order,
     * so swapping two arguments swaps the card's fields.
     */
    public DataObject(String name, String time, String driver, String phone, String vehicle, String photo) {
        this.name = name;
        this.time = time;
        this.driver = driver;
        this.phone = phone;
        this.vehicle = vehicle;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getDriver() {
        return driver;
    }

    public String getPhone() {
        return phone;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getPhoto() {
        return photo;
    }
}

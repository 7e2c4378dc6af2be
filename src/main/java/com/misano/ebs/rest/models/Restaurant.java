package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The lower-case keys drive the home tab and the order flow. The capitalised keys (and behoerde,
 * ustid, Strasse, plz) have no getters: MainActivity serializes the whole object with Gson for
 * ImpressumActivity, and PagerAdapter reads them from that JSON.
 */
public class Restaurant {

    /**
     * "Open" or "Closed".
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Today's hours, e.g. "11:00 - 14:00->17:00 - 22:00"; "00:00->00:00" on a rest day.
     */
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("lat")
    @Expose
    private String lat;
    @SerializedName("lng")
    @Expose
    private String lng;
    /**
     * active and preorder are "1" or "0".
     */
    @SerializedName("active")
    @Expose
    private String active;
    @SerializedName("preorder")
    @Expose
    private String preorder;
    @SerializedName("timings")
    @Expose
    private Timings timings;
    @SerializedName("Title")
    @Expose
    private String title;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("No")
    @Expose
    private String no;
    @SerializedName("Pcode")
    @Expose
    private String pcode;
    @SerializedName("City")
    @Expose
    private String city;
    @SerializedName("Phone")
    @Expose
    private String impressumPhone;
    @SerializedName("Fax")
    @Expose
    private String fax;
    @SerializedName("Email")
    @Expose
    private String impressumEmail;
    @SerializedName("Domain")
    @Expose
    private String domain;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("behoerde")
    @Expose
    private String behoerde;
    @SerializedName("ustid")
    @Expose
    private String ustid;
    @SerializedName("Strasse")
    @Expose
    private String strasse;
    @SerializedName("plz")
    @Expose
    private String plz;

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getActive() {
        return active;
    }

    public String getPreorder() {
        return preorder;
    }

    public Timings getTimings() {
        return timings;
    }

}

package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Opening hours per day, e.g. "11:00 - 14:00->17:00 - 22:00". Only serialized back to JSON,
 * which PagerAdapter reads by these keys.
 */
public class Timings {

    @SerializedName("Mon")
    @Expose
    private String mon;
    @SerializedName("Tue")
    @Expose
    private String tue;
    @SerializedName("Wed")
    @Expose
    private String wed;
    @SerializedName("Thu")
    @Expose
    private String thu;
    @SerializedName("Fri")
    @Expose
    private String fri;
    @SerializedName("Sat")
    @Expose
    private String sat;
    @SerializedName("Sun")
    @Expose
    private String sun;
    @SerializedName("FeierTag")
    @Expose
    private String feierTag;

}

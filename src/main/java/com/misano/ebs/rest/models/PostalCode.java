package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostalCode {

    /**
     * 0 for the pickup row, whose area is "Abholen".
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("pcode")
    @Expose
    private String pcode;
    @SerializedName("area")
    @Expose
    private String area;
    /**
     * Minimum order value in whole euros, as text.
     */
    @SerializedName("min")
    @Expose
    private String min;

    public int getId() {
        return id;
    }

    public String getPcode() {
        return pcode;
    }

    public String getArea() {
        return area;
    }

    public String getMin() {
        return min;
    }

}

/*
 * Gson model of a reply holding a postal-code list under "PostalCodes" and a restaurant list under
 * "Restaurant". Gson leaves either list null when its key is absent.
 */
package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostalCodeModel {

    @SerializedName("PostalCodes")
    @Expose
    private List<PostalCode> postalCodes;
    @SerializedName("Restaurant")
    @Expose
    private List<Restaurant> restaurant;

    public List<PostalCode> getPostalCodes() {
        return postalCodes;
    }

    public List<Restaurant> getRestaurant() {
        return restaurant;
    }

}

/*
 * Gson model of a token reply: the JSON "access_token" and "error" fields, read through two
 * getters, each null when the reply leaves it out.
 */
package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {

    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("access_token")
    @Expose
    private String accessToken;

    public String getError() {
        return error;
    }

    public String getAccessToken() {
        return accessToken;
    }

}

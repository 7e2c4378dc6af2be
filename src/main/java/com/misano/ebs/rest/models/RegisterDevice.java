/*
 * Gson model of the registerDevice reply. SplashActivity accepts only the error value "false" as
 * success.
 */
package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterDevice {

    @SerializedName("error")
    @Expose
    private String error;

    public String getError() {
        return error;
    }

}

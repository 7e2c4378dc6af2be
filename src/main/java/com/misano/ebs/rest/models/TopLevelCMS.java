/*
 * Gson model of a reply holding an error text and, under "pages", a list of CMS entries; either
 * field stays null when the JSON omits it.
 */
package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopLevelCMS {

    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("pages")
    @Expose
    private List<CMS> pages;

    public String getError() {
        return error;
    }

    public List<CMS> getPages() {
        return pages;
    }

}

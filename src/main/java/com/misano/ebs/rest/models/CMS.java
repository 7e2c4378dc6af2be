/*
 * Gson model of one CMS page from the pages list that SplashActivity loads. It holds a title and
 * the page content from the JSON key "desc". Both fields are read only through getters.
 */
package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CMS {

    @SerializedName("title")
    @Expose
    private String pageTitle;
    /**
     * The page's HTML.
     */
    @SerializedName("desc")
    @Expose
    private String pageDesc;

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageDesc() {
        return pageDesc;
    }

}

package com.misano.ebs.application;

import android.app.Application;

import com.misano.ebs.rest.models.CMS;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the CMS pages the launcher loads for MainActivity's tabs, and whether the user has picked
 * pickup or delivery.
 */
public class MyApplication extends Application {

    private List<CMS> data = new ArrayList<>();
    private boolean hasUserInteracted;

    public List<CMS> getData() {
        return data;
    }

    public void setData(List<CMS> data) {
        this.data = data;
    }

    public boolean isHasUserInteracted() {
        return hasUserInteracted;
    }

    public void setHasUserInteracted(boolean hasUserInteracted) {
        this.hasUserInteracted = hasUserInteracted;
    }
}

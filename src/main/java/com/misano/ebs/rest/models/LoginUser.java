/*
 * Holds the parsed login response: an error value and message, plus the user's id, PcodeId, area
 * and Level_min. Each field is bound by its JSON key through SerializedName.
 */
package com.misano.ebs.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginUser {


    /**
     * Kept as text rather than a boolean, so callers compare the returned string.
     */
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * As an int, this stays 0 when the key is absent from the response.
     */
    @SerializedName("UserId")
    @Expose
    private int userId;
    /**
     * Stored as a string, even though UserId is numeric in the response.
     */
    @SerializedName("PcodeId")
    @Expose
    private String pcodeId;
    @SerializedName("area")
    @Expose
    private String area;
    /**
     * The JSON key differs from the Java name, so renaming the annotation breaks parsing.
     */
    @SerializedName("Level_min")
    @Expose
    private int levelMin;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPcodeId() {
        return pcodeId;
    }

    public void setPcodeId(String pcodeId) {
        this.pcodeId = pcodeId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getLevelMin() {
        return levelMin;
    }

    public void setLevelMin(int levelMin) {
        this.levelMin = levelMin;
    }

}

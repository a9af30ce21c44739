package com.solmelin.f45powerandroid.model.f45fm;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer to liking a track: the operation done ("add") and the record it made.
 */
public class TrackLikeResponseModel {

    /**
     * Null when the answer has no errors key.
     */
    @SerializedName("errors")
    private List<String> errors;

    @SerializedName("operation")
    private String operation;

    @SerializedName("rec_id")
    private String recId;

    public List<String> getErrors() {
        return errors;
    }

    public String getOperation() {
        return operation;
    }

    public String getRecId() {
        return recId;
    }
}

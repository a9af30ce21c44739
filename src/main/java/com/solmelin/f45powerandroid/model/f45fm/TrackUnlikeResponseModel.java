package com.solmelin.f45powerandroid.model.f45fm;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to unliking a track.
 */
public class TrackUnlikeResponseModel {

    /**
     * Boxed, so it stays null when the answer lacks the success key.
     */
    @SerializedName("success")
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}

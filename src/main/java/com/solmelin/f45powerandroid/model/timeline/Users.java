/*
 * Describes one person entry read by Gson, with Java names differing from keys: userId from id,
 * username from name, userDesc from description.
 */
package com.solmelin.f45powerandroid.model.timeline;

import com.google.gson.annotations.SerializedName;

public class Users {

    @SerializedName("id")
    public int userId;

    @SerializedName("name")
    public String username;

    @SerializedName("description")
    public String userDesc;

    @SerializedName("quote")
    public String quote;

    @SerializedName("large_image")
    public String largeImage;

    @SerializedName("qualification")
    public String qualification;

    /**
     * An int flag; a missing key leaves 0.
     */
    @SerializedName("is_show_billboard")
    public int isShowBillboard;

    @SerializedName("playoffs_score")
    public String playoffsScore;
}

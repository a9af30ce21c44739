package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

/**
 * One compliance entry of a studio.
 */
public class ComplianceItemModel {

    /**
     * A string as the JSON gives it; parse it before doing arithmetic.
     */
    @SerializedName("number_of_issues")
    public String number_of_issues;
}

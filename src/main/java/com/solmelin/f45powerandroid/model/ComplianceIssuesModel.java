/*
 * Gson maps a compliance response envelope onto this class, with its success flag, an array of
 * ComplianceItemModel entries, error strings, untyped userData and an operation name. toString
 * prints every field by reflection.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ComplianceIssuesModel implements Serializable {

    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public ComplianceItemModel[] data;
    @SerializedName("errors")
    public String[] errors;
    @SerializedName("userData")
    public Object userData;
    /**
     * The blank line does not separate this annotation from its field. It still binds to
     * operation.
     */
    @SerializedName("operation")

    public String operation;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}

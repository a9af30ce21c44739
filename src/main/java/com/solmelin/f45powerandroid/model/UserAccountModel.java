/*
 * Gson model of the logged-in account. It is Serializable, so Java serialization can carry it
 * between components.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in studio account, as the login answer's "data" gives it.
 */
public class UserAccountModel implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("phone_code")
    public String phoneCode;

    @SerializedName("contact_num")
    public String contactNum;

    @SerializedName("gym_access_code")
    public String gymAccessCode;

    @SerializedName("franchisee_id")
    public String franchiseeId;

    @Override
    public String toString() {
        // Leaves out phoneCode and contactNum.
        return "UserAccountModel{name=" + name + ", email=" + email + ", gymAccessCode=" + gymAccessCode
                + ", franchiseeId=" + franchiseeId + "}";
    }
}

/*
 * Login request body. Gson writes email and password under those keys, and doLogin also reads them
 * for the Basic header.
 */
package com.solmelin.f45powerandroid.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the login request.
 */
public class UserLogin {

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public UserLogin(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}

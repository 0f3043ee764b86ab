package com.calnerel.entity;

import org.json.JSONObject;

/**
 * The signed-in user; both fields are "" until the user signs in.
 */
public class User {

    private String email = "";
    private String password = "";

    public User() {
    }

    public User(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public User(JSONObject json) {
        // Built from JSON, the password stays "", and only the email is read.
        email = json.optString("Email");
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}

/*
 * Copies a stored account's id, phone, password and token into a Serializable object so it can
 * ride an Intent extra between screens; loginType and time are not copied.
 */
package com.alritra.gamesdk.login.model.data;

import com.alritra.gamesdk.login.model.LocalLoginData;

import java.io.Serializable;

/**
 * A stored account handed between the login screens.
 */
public class LocalLoginDataWrapper implements Serializable {
    private String id;
    private String phone;
    private String pwd;
    private String token;

    public void read(LocalLoginData data) {
        id = data.id;
        phone = data.phone;
        pwd = data.pwd;
        token = data.token;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Phone is the only field that can change after read.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }
}

package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;

import java.io.Serializable;

public class ViewEventData {

    /**
     * What a login screen sends: the phone (account), password, SMS code and the kind of code
     * asked for ("register", "set_password").
     */
    public static class LoginClick implements Serializable {
        public String account;
        public String password;
        public String smsCode;
        public String typeVerifyCode;
        public String type;
        public LocalLoginDataWrapper localLoginData;
    }
}

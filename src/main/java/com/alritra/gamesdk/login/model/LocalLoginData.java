package com.alritra.gamesdk.login.model;

import io.realm.RealmObject;

/**
 * An account that logged in on this device, as LocalDataManager keeps it.
 */
public class LocalLoginData extends RealmObject {
    public String id;
    public String phone;
    public String pwd;
    public String token;
    public String loginType;
    public long time;
}

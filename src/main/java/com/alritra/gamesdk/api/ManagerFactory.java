package com.alritra.gamesdk.api;

import com.alritra.gamesdk.login.LoginManager;

/**
 * Makes the LoginManager of an SDKAPI (SDKAPI.factory()).
 */
public interface ManagerFactory {
    LoginManager create();
}

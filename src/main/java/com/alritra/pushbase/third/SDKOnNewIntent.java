package com.alritra.pushbase.third;

/**
 * A plug-in kept in OnNewIntentRegister.
 */
public interface SDKOnNewIntent {
}

package com.alritra.pushbase;

/**
 * Base of PushSDKManager: the push SDK's public contract, which PushSDKManager implements.
 */
public abstract class PushImp implements PushInterface {
}

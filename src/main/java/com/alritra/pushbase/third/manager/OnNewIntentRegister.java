/*
 * Keeps SDKOnNewIntent handlers in a list in registration order, duplicates included. getAllSDK
 * returns that live list, so handlers added through the inherited named regist are not in it.
 */
package com.alritra.pushbase.third.manager;

import com.alritra.pushbase.third.SDKOnNewIntent;

import java.util.ArrayList;
import java.util.List;

public class OnNewIntentRegister extends SDKRegister<SDKOnNewIntent> {

    private static OnNewIntentRegister ins;
    private List<SDKOnNewIntent> intentLists = null;

    public OnNewIntentRegister() {
        this.intentLists = new ArrayList<>();
    }

    public static OnNewIntentRegister getIns() {
        if (ins == null) {
            ins = new OnNewIntentRegister();
        }
        return ins;
    }

    public void regist(SDKOnNewIntent sdk) {
        intentLists.add(sdk);
    }

    @Override
    public List<SDKOnNewIntent> getAllSDK() {
        return intentLists;
    }
}

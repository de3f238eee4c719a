/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), which is not served: the answer of the OAID
 * permission request.
 */
package com.bun.miitmdid.interfaces;

import java.util.List;

public interface IPermissionCallbackListener {
    void onGranted(String[] ids);

    void onDenied(List<String> permissions);

    void onAskAgain(List<String> permissions);
}

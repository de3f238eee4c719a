/*
 * Receives an order id and reports a role id back through RoleCallback.
 */
package com.alritra.gamesdk.pay;

public interface OutsideRwdListener {
    void notifyOutsideRwd(String orderId, RoleCallback callback);

    interface RoleCallback {
        void onRoleId(String roleId);
    }
}

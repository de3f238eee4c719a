/*
 * Stand-in for the Douyin open SDK (sign-in; not served here): the authorization request (scope,
 * state, where to answer) and the Douyin app's answer (an auth code for that state, or an error).
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String state;
        public String callerPackage;
        public String callerLocalEntry;

        public Request() {
        }

        public Request(Bundle bundle) {
            scope = bundle.getString("douyin_open_scope");
            state = bundle.getString("douyin_open_state");
            callerPackage = bundle.getString("douyin_open_caller_package");
            callerLocalEntry = bundle.getString("douyin_open_caller_entry");
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_open_scope", scope);
            bundle.putString("douyin_open_state", state);
            bundle.putString("douyin_open_caller_package", callerPackage);
            bundle.putString("douyin_open_caller_entry", callerLocalEntry);
        }
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;

        public Response() {
        }

        public Response(Bundle bundle) {
            super(bundle);
            authCode = bundle.getString("douyin_open_auth_code");
            state = bundle.getString("douyin_open_state");
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("douyin_open_auth_code", authCode);
            bundle.putString("douyin_open_state", state);
        }
    }
}

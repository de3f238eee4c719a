/*
 * Logs in again with the token saved from the last login. login() fetches the last record from
 * mService; with none it calls onFail with force set to true and stops. Otherwise loginByToken
 * tags the extras, reports the start, and calls LoginManager.loginByToken. Code 0 saves the record
 * when the parsed result is valid, reports success, forwards to the global login listener and
 * calls onSucc; any other code clears the stored record unless the message is the network error
 * string, then calls onFail with force set to false.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.Application;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.api.SDKCallBacks;
import com.alritra.gamesdk.event.data.LoginEventData;
import com.alritra.gamesdk.login.LoginManager;
import com.alritra.gamesdk.login.model.LoginResult;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

public class TokenLoginController extends BaseLoginController {

	private final static String TAG = "TokenLoginController";

	public void login(LoginEventData.Login loginData, LoginListener listener) {
		SDKLog.d(TAG, "login, start");
		// 获取最后一次登录记录
		LoginRecordEntity userInf = getLoginRecordEntity(listener);
		SDKLog.d(TAG, "login, userInf:" + userInf);
		// The listener was already told about the failure inside getLoginRecordEntity, so this
		// only stops.
		if (userInf == null) {
			return;
		}
		loginByToken(loginData, userInf, listener);
	}

	public void logout() {
		mService.clearLastLoginRecord();
	}
	
	@Override
	public void onApplicationCreate(Application application) {

	}

	@Override
	public void onActivityCreate(Activity activity) {

	}

	/**
	 * 获取最后一次登录记录
	 */
	private LoginRecordEntity getLoginRecordEntity(LoginListener listener) {
		LoginRecordEntity lastLoginRecord = mService.getLastLoginRecord();
		SDKLog.d("getLoginRecordEntity, lastLoginRecord:" + lastLoginRecord);
		if (lastLoginRecord == null) {
			listener.onFail(true, "without last login info");
			lastLoginRecord = null;
		}
		return lastLoginRecord;
	}

	private void loginByToken(LoginEventData.Login loginData, final LoginRecordEntity userInfo, final LoginListener result) {
		HashMap<String, String> extras = loginData.extras;
		if (extras == null) {
			extras = new HashMap<>();
		}
		// One map object is passed to the report calls and to loginByToken, so the channel tag put
		// here travels with all of them.
		final HashMap<String, String> extra = extras;
		extra.put("sdk_login_channel_type", "yidunlogin");
		YDLoginGAReport.getInstance().reportLoginByTokenStart(extras, "yidunlogin");
		SDKLog.d(TAG, "loginByToken, start.");
		LoginManager.getInstance().loginByToken(userInfo.token, new SDKCallBack.Login() {
			@Override
			public void callback(int code, String msg) {
				SDKLog.d(TAG, "loginByToken, end. code:" + code + ",msg:" + msg);
				if (code == 0) {
					LoginResult ret = new LoginResult().parse(msg);
					// The record is saved only when the parsed body has code 0 and login info;
					// success is reported either way.
					if (ret.getCode() == 0 && ret.loginInfo != null) {
						saveLoginEntity(userInfo, msg);
					}
					YDLoginGAReport.getInstance().reportLoginByTokenSucc(extra, "yidunlogin");
					SDKCallBacks.getIns().getLoginListener().callback(1, msg);
					result.onSucc();
				} else {
					// A network failure keeps the stored record so a later token login can retry;
					// any other failure removes it.
					if (!isNetWorkError(msg)) {
						mService.clearLastLoginRecord();
					}
					result.onFail(false, msg);
				}
			}
		}, extras, true);
	}
	
	private boolean isNetWorkError(String resultData) {
		// Compares the whole message with the string resource "ty_sdk_net_error_3"; only an exact
		// match counts as a network error.
		return ThirdSDKManager.getString("ty_sdk_net_error_3").equals(resultData);
	}
	
	public interface LoginListener {
		void onSucc();

		void onFail(boolean force, String error);
	}
}

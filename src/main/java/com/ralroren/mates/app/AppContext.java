/*
 * Holds process-wide state: the Application instance and its context, a login flag kept only in
 * memory, and user details saved through SharedPreUtil in one private preferences file named by
 * USER_INFO. onCreate must have run before any user getter or setter, because each one passes
 * mContext to SharedPreUtil. Every value is stored as a string except the remember-password flag,
 * which is saved as a boolean under its own key.
 */
package com.ralroren.mates.app;

import android.app.Application;
import android.content.Context;

import com.ralroren.mates.utils.SharedPreUtil;

public class AppContext extends Application {

	private static final String USER_INFO = "user_info";
	
	private static final String KEY_USER_ID_INFO = "user_id";
	private static final String KEY_USER_LOGIN_INFO = "user_login_info";
	private static final String KEY_USER_ACCOUNT = "user_account";
	private static final String KEY_USER_PASSWORD = "user_password";
	private static final String KEY_USER_RECORD = "user_record_password";
	
	/**
	 * Lives only in memory, so it is false again whenever the process restarts, unlike the values
	 * saved in preferences below.
	 */
	private static boolean loginstate = false;
	
	public static AppContext instance;
	public static Context mContext;
	public static  int screenW = 0;
	
	public static int  type = 1;
	
	public static AppContext getInstance(){
		if(instance == null)
			instance = new AppContext();
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Setting both statics here lets code without a Context, such as PhoneUtils, reach the
		// application context through AppContext.
		instance = this;
		mContext = getApplicationContext();
	}

	public static boolean isLogin() {
		return loginstate;
	}

	public static void setLogin(boolean isLogin) {
		AppContext.loginstate = isLogin;
	}
	
	public static void setUserId(int UID) {
		SharedPreUtil.saveString(mContext, USER_INFO, Context.MODE_PRIVATE, KEY_USER_ID_INFO, String.valueOf(UID));
	}

	/**
	 * The id is saved as text and parsed back; setUserId(42) stores "42" and this returns 42,
	 * while an unset key falls back to "-1" and yields -1.
	 */
	public static int getUserId() {
		return Integer.valueOf(SharedPreUtil.getString(mContext, USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_ID_INFO, "-1"));
	}
	
	public static void setUserInfo(String userinfo) {
		SharedPreUtil.saveString(mContext, USER_INFO, Context.MODE_PRIVATE, KEY_USER_LOGIN_INFO, userinfo);
	}

	public static String getUserInfo() {
		return SharedPreUtil.getString(mContext, USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_LOGIN_INFO, "");
	}
	
	public static void setUserAccount(String account) {
		SharedPreUtil.saveString(mContext, USER_INFO, Context.MODE_PRIVATE, KEY_USER_ACCOUNT, account);
	}

	public static String getUserAccount() {
		return SharedPreUtil.getString(mContext, USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_ACCOUNT, "");
	}
	
	public static void setUserPassword(String password) {
		SharedPreUtil.saveString(mContext, USER_INFO, Context.MODE_PRIVATE, KEY_USER_PASSWORD, password);
	}

	public static String getUserPassword() {
		return SharedPreUtil.getString(mContext, USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_PASSWORD, "");
	}
	
	/**
	 * Saved as a boolean under its own key; isRecordPassword returns false until this has been
	 * called.
	 */
	public static void setRecordPassword(boolean isRecord) {
		SharedPreUtil.saveBoolean(mContext, USER_INFO, Context.MODE_PRIVATE, KEY_USER_RECORD, isRecord);
	}

	public static boolean isRecordPassword() {
		return SharedPreUtil.getBoolean(mContext, USER_INFO,
				Context.MODE_PRIVATE, KEY_USER_RECORD, false);
	}
}

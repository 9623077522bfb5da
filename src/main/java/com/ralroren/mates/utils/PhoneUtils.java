/*
 * Returns the device id from the telephony service, reached through AppContext.mContext, so the
 * application's onCreate must have run first.
 */
package com.ralroren.mates.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralroren.mates.app.AppContext;

public class PhoneUtils {

	public static String getPhoneUUID() {
		TelephonyManager tm = (TelephonyManager) AppContext.mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}

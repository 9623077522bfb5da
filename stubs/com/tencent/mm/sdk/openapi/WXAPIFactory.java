// Stand-in for the WeChat SDK, which no registry serves: it only lets the app's calls run.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				// Always true here. The SDK returns false when WeChat is missing.
				return true;
			}
		};
	}
}

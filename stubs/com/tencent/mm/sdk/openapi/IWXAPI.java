// Stand-in for the WeChat SDK, which no registry serves: it only lets the app's calls run.
package com.tencent.mm.sdk.openapi;

/**
 * Only registerApp is declared here, while the SDK's interface has many more methods.
 */
public interface IWXAPI {
	boolean registerApp(String appId);
}

/*
 * Routes every HTTP call in the app through one shared asynchronous client, which the static block
 * sets up once with a keep-alive header and a fixed user agent. The overloads without params pass
 * null. downLoadPic is a plain GET that hands the body to a binary handler. Results arrive only
 * through the handler callbacks, never as return values.
 */
package com.ralroren.mates.app;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AppClient {

	private static String mUserAgent = null;
	/**
	 * A single client for the whole process, so the headers added below apply to every request
	 * made through this class.
	 */
	private static AsyncHttpClient mHttpClient = new AsyncHttpClient();
	static {
		mHttpClient.addHeader("Connection", "Keep-Alive");
		mHttpClient.setUserAgent("laidian-waimai-android-app");
	}

	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		post(url, null, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mHttpClient.post(url, params, responseHandler);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(url, null, responseHandler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mHttpClient.get(url, params, responseHandler);
	}

	public static void downLoadPic(String url, BinaryHttpResponseHandler responseHandler) {
		mHttpClient.get(url, responseHandler);
	}
}

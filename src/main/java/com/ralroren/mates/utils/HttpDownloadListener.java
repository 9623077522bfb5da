/*
 * When a web view meets a download, the link is handed to the system as an ACTION_VIEW intent, so
 * another app such as a browser fetches it.
 */
package com.ralroren.mates.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

// hands a download that the web view meets (the new version) to the system
public class HttpDownloadListener implements DownloadListener {

	private Context context;

	public HttpDownloadListener(Context context, Object tag) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Only the URL is used; the agent, disposition, MIME type and length are ignored.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

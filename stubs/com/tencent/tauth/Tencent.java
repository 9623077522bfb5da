// Stand-in for the QQ share SDK (Tencent Open API), which no registry serves: a share goes to the
// system share sheet.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
		send.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
		activity.startActivity(Intent.createChooser(send, params.getString("title")));
		// Completes at once, with null. The SDK reports only after QQ returns.
		listener.onComplete(null);
	}
}

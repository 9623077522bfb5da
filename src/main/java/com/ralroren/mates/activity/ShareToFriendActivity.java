/*
 * Offers two ways to recommend the app: a QQ share through the Tencent SDK and a prefilled SMS.
 * onCreate registers the WeChat API and creates the Tencent instance before wiring the buttons.
 * The QQ button builds a share Bundle of title, summary, target url, image url and app name, then
 * hands it to shareToQQ with a listener that ignores every result. The SMS button opens the system
 * composer with the message text filled in.
 */
package com.ralroren.mates.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralroren.mates.R;
import com.ralroren.mates.base.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class ShareToFriendActivity extends BaseActivity {

	private Button back_btn;
	private LinearLayout shareToQQ;
	private LinearLayout shareToSMS;

	private Tencent mTencent;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharetofriend);
		initViews();

		api = WXAPIFactory.createWXAPI(ShareToFriendActivity.this,
				"YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// The instance is given the application context rather than this activity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		shareToQQ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString(
						"title",
						"下载‘‘爽吧’’App,一起来爽吧！"
								+ "下载地址：http://app.example/download/app/index.html");
				params.putString(
						"summary",
						"我正在使用一个叫“爽吧”的APP应用，，推荐你也装下，一起来爽吧。http://app.example/download/app/index.html");
				params.putString("targetUrl",
						"http://app.example/download/app/index.html");
				params.putString(
						"imageUrl",
						"http://app.example/download/app/mates.png");
				params.putString("appName", "到处游");
				mTencent.shareToQQ(ShareToFriendActivity.this, params,
						new BaseUiListener());
			}
		});

		shareToSMS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An "smsto:" uri with no number opens the composer with an empty recipient, for
				// the user to fill in.
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				it.putExtra("sms_body", "下载‘‘爽吧’’App,一起来爽吧！"
						+ "下载地址：http://app.example/download/app/index.html");
				startActivity(it);
			}
		});

	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		shareToQQ = (LinearLayout) findViewById(R.id.share_to_qq);
		shareToSMS = (LinearLayout) findViewById(R.id.share_to_sms);
	}

	/**
	 * All three callbacks are empty, so completion, cancel and error from the QQ share produce no
	 * feedback.
	 */
	class BaseUiListener implements IUiListener {
		public void onComplete(Object arg0) {
		}

		public void onCancel() {
		}

		public void onError(UiError arg0) {
		}
	}
}

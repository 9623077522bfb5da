/*
 * Shows a fixed about page: a title bar whose back button closes the screen, above a web view that
 * loads an HTML page bundled in the app's assets, so it shows without a network.
 */
package com.ralroren.mates.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralroren.mates.R;
import com.ralroren.mates.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

	private Button back_btn;
	private TextView titleview;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initViews();
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleview.setText("关于我们");
		webview.loadUrl("file:///android_asset/aboutus.html");
	}

	/**
	 * Must run right after setContentView and before onCreate uses the fields, since findViewById
	 * only finds views of the inflated layout.
	 */
	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		titleview = (TextView) findViewById(R.id.title);
		webview = (WebView) findViewById(R.id.webview);
	}
}

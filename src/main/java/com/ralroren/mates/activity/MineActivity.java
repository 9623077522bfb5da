/*
 * Runs the account screen: it shows either a login prompt or the signed-in user's name, and offers
 * logout, an about screen, sharing and an update check. On every resume, the stored user info from
 * AppContext decides which layout is visible. Logout clears that info and closes the screen. The
 * update check posts an "update" request and compares the server's versioncode with the installed
 * one. When the server's is newer, a dialog's positive button loads the returned url into a hidden
 * WebView, whose HttpDownloadListener takes the download; that view is created in onCreate and
 * destroyed in onDestroy.
 */
package com.ralroren.mates.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.utils.HttpDownloadListener;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends BaseActivity {

	private Button back_btn;
	private LinearLayout func_layout, login_register, normal_login;
	private Button func_btn, login_btn;
	private TextView nicknameview;
	private LinearLayout user_gywm;
	private LinearLayout user_jcgx;
	private LinearLayout user_tjhy;

	/**
	 * Set from the latest newer-version response just before the dialog is built, and read later
	 * when the positive button is pressed.
	 */
	private String downloadurl;
	/**
	 * Holds the most recently built update dialog; each newer-version response replaces it.
	 */
	private Dialog dialog;
	
	// off-screen web view used only to trigger the update download
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		initViews();
		
		webview = new WebView(this);
		WebSettings webSettings = webview.getSettings();
		// JavaScript is on, so scripts on the page at downloadurl run when it loads.
		webSettings.setJavaScriptEnabled(true);
		
	    // The view is never added to the layout here, so this listener, which receives any
	    // download the loaded url starts, is the visible result of loadUrl.
	    webview.setDownloadListener(new HttpDownloadListener(MineActivity.this, null));
	    // Both clients only call super, so progress and page events behave as the defaults would.
	    webview.setWebChromeClient(new WebChromeClient() {
	    	@Override 
	    	public void onProgressChanged(WebView view, int newProgress) { 
	    		super.onProgressChanged(view, newProgress); 
	    	} 
	    });
	    
	    webview.setWebViewClient(new WebViewClient(){ 
	    	public void onLoadResource(WebView view, String url) { 
	    		super.onLoadResource(view, url);
	    	} 
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) { 
	    		super.onPageStarted(view, url, favicon); 
	    	} 
		});
		
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MineActivity.this, LoginActivity.class));
			}
		});

		// Setting the info to "" is exactly what onResume here and WellcomeActivity test for, so
		// the next launch goes to LoginActivity.
		func_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppContext.setLogin(false);
				AppContext.setUserInfo("");
				finish();
			}
		});

		user_gywm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MineActivity.this,
						AboutUsActivity.class));
			}
		});

		user_jcgx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkUpdate();
			}
		});

		user_tjhy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MineActivity.this,
						ShareToFriendActivity.class));
			}
		});

	}

	/**
	 * The layout is rebuilt on every resume, not only in onCreate, so returning from LoginActivity
	 * shows the newly stored account at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String info = AppContext.getUserInfo();
		if (info == null || info.equals("")) {
			login_register.setVisibility(View.VISIBLE);
			normal_login.setVisibility(View.GONE);
			// INVISIBLE keeps the logout area's space in the layout, where GONE would collapse it.
			func_layout.setVisibility(View.INVISIBLE);
		} else {
			login_register.setVisibility(View.GONE);
			normal_login.setVisibility(View.VISIBLE);
			func_layout.setVisibility(View.VISIBLE);
			try {
				// Expects info shaped like {"contents":{"username":...}}. Any parse failure is
				// swallowed, leaving the nickname text unchanged while the signed-in layout stays
				// shown.
				JSONObject jo = new JSONObject(info);
				JSONObject jsoncontents = jo.getJSONObject("contents");
				String username = jsoncontents.getString("username");
				nicknameview.setText("账号：" + username);
			} catch (Exception e) {
			}

		}
	}

	@Override
	protected void onDestroy() {
		// webview is always created in onCreate, so it is non-null here; it is released before the
		// activity tears down.
		webview.destroy();
		super.onDestroy();
	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		login_register = (LinearLayout) findViewById(R.id.login_register);
		normal_login = (LinearLayout) findViewById(R.id.normal_login);
		func_layout = (LinearLayout) findViewById(R.id.fun_layout);
		func_btn = (Button) findViewById(R.id.fun_btn);
		login_btn = (Button) findViewById(R.id.login_register_btn);
		nicknameview = (TextView) findViewById(R.id.nick_name);
		user_gywm = (LinearLayout) findViewById(R.id.user_gywm);
		user_jcgx = (LinearLayout) findViewById(R.id.user_jcgx);
		user_tjhy = (LinearLayout) findViewById(R.id.user_tjhy);
	}

	void checkUpdate() {
		// The loading indicator shown here is closed in onFinish, which runs after both success
		// and failure.
		loading.show();

		RequestParams params = new RequestParams();
		// The whole request is one fixed JSON string in the "msg" form field; the other screens
		// use the same shape with a different Func.
		params.put("msg", "{\"Func\":\"update\"}");

		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// strip a leading UTF-8 byte order mark
				if (content != null && content.startsWith("\uFEFF")) {
					content = content.substring(1);
				}
				try {
					JSONObject jo = new JSONObject(content);
					int versioncode = jo.getInt("versioncode");
					// For example, server 12 against installed 11 shows the dialog, while 11
					// against 11 shows the up-to-date toast. If getVersionCode fails it returns 0,
					// so any positive server code counts as newer.
					if (versioncode > getVersionCode()) {
						downloadurl = jo.getString("url");
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MineActivity.this);
						builder.setTitle("有新的版本，是否更新？");
						// A missing "url" or "contents" throws JSONException before the dialog is
						// built, so nothing is shown.
						builder.setMessage(jo.getString("contents"));
						builder.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										webview.loadUrl(downloadurl);
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog = builder.create();
						dialog.show();
					} else {
						Toast.makeText(AppContext.mContext, "已经是最新版本，不需要更新！",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loading.dismiss();
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);

			}
		});
	}

	/**
	 * Returns the installed package's versionCode, or 0 when the package lookup throws.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);

			versionCode = packInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

}

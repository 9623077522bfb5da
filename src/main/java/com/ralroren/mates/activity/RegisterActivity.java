/*
 * Registers a new account from a username, password and confirmation form. The form is checked on
 * the device first. A valid entry is sent as a JSON "register" request with the inputs quoted. The
 * server's "content" field then picks the toast and whether the screen closes.
 */
package com.ralroren.mates.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppClient;
import com.ralroren.mates.app.AppContext;
import com.ralroren.mates.base.BaseActivity;
import com.ralroren.mates.utils.URLs;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private Button back_btn;

	private EditText usernametv, passwordtv, repasswordtv;
	private Button reg_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		reg_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = usernametv.getText().toString();
				String password = passwordtv.getText().toString();
				String repassword = repasswordtv.getText().toString();
				// Trimming comes before the checks, so surrounding spaces neither count toward the
				// six-character minimum nor get sent.
				username = username.trim();
				password = password.trim();
				repassword = repassword.trim();
				// For example, "alice" (5 chars) is rejected, while "alice1" with matching
				// passwords "secret" passes.
				if (username.length() < 6 || password.length() < 6
						|| !password.equals(repassword)) {
					Toast.makeText(AppContext.mContext, "请检查注册信息！",
							Toast.LENGTH_LONG).show();
				} else {
					// Nickname, telephone and sex are always sent as empty strings from this form.
					userRegister(username, password, "", "", "");
				}
			}
		});
	}

	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		usernametv = (EditText) findViewById(R.id.username);
		passwordtv = (EditText) findViewById(R.id.password);
		repasswordtv = (EditText) findViewById(R.id.repassword);
		reg_btn = (Button) findViewById(R.id.reg_btn);
	}

	private void userRegister(String username, String password, String nickname,
			String telephone, String sex) {
		loading.show();

		RequestParams params = new RequestParams();
		// user input is quoted so it cannot break out of the JSON strings
		params.put("msg", "{\"data\":{\"username\":" + JSONObject.quote(username)
				+ ",\"password\":" + JSONObject.quote(password) + ", \"nickname\":"
				+ JSONObject.quote(nickname) + ", \"telephone\":" + JSONObject.quote(telephone)
				+ ", \"sex\":" + JSONObject.quote(sex) + "},\"Func\":\"register\"}");

		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// strip a leading UTF-8 byte order mark
				if (content != null && content.startsWith("\uFEFF")) {
					content = content.substring(1);
				}
				try {
					JSONObject jo = new JSONObject(content);
					// The server's answer is read from "content": "success", "exist", or anything
					// else.
					String content_type = jo.getString("content");
					if (content_type.equals("success")) {
						Toast.makeText(AppContext.mContext, "注册成功！",
								Toast.LENGTH_LONG).show();
						finish();
					} else if (content_type.equals("exist")) {
						Toast.makeText(AppContext.mContext, "该用户名已经被占用",
								Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(AppContext.mContext, "注册失败！请稍后重试...",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not the expected JSON goes through onFailure, so the user
					// sees the same failure toast as on a network error.
					onFailure(e);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either outcome, so the loading indicator always closes.
				loading.dismiss();
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				Toast.makeText(AppContext.mContext, "注册失败！请稍后重试...",
						Toast.LENGTH_LONG).show();
			}
		});
	}

}

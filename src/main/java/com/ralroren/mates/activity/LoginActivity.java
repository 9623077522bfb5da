/*
 * Collects an account and password and sends them to the server's login function. When the reply
 * carries an id other than -1, the user data is stored in AppContext and HomeActivity is opened.
 * The other buttons close the screen, open HomeActivity without logging in, or open registration.
 */
package com.ralroren.mates.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class LoginActivity extends BaseActivity {
	private Button back_btn;
	private Button login_btn;
	private Button nologin_btn;
	private Button register_btn;
	private CheckBox recordpswcb;
	private EditText usernametv;
	private EditText passwordtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initViews();
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		login_btn.setOnClickListener(new View.OnClickListener() {          
            @Override
			public void onClick(View v) {
				String useraccount = usernametv.getText().toString();
				String userpassword = passwordtv.getText().toString();
				// Both values are trimmed before the emptiness check, so input made only of spaces
				// counts as empty.
				useraccount = useraccount.trim(); 
				userpassword = userpassword.trim();
    			if(useraccount.length() > 0 && userpassword.length() > 0)
    				userLogin(useraccount, userpassword);
    			else
    				Toast.makeText(LoginActivity.this, "账号密码都不能为空哦~~", Toast.LENGTH_LONG).show();
			}
		});
		
		nologin_btn.setOnClickListener(new View.OnClickListener() {          
            @Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,HomeActivity.class));
			}
		});
		
		register_btn.setOnClickListener(new View.OnClickListener() {          
            @Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
			}
		});
		
	}
	
	// 初始化界面元素
	void initViews() {
		back_btn = (Button) findViewById(R.id.back_btn);
		usernametv = (EditText) findViewById(R.id.username);
		passwordtv = (EditText) findViewById(R.id.password);
		login_btn = (Button) findViewById(R.id.login_btn);
		nologin_btn = (Button) findViewById(R.id.nologin_btn);
		recordpswcb = (CheckBox) findViewById(R.id.record_psw);
		register_btn = (Button) findViewById(R.id.register);
	}
	
	// 用户登录，获取用户信息
	private void userLogin(final String useraccount, final String userpassword)
    {
		loading.show();
		RequestParams params = new RequestParams();
		// JSONObject.quote escapes the user text, so quotes or backslashes in it cannot break the
		// JSON message.
		params.put("msg", "{\"data\":{\"username\":" + JSONObject.quote(useraccount) + ",\"password\":"
				+ JSONObject.quote(userpassword) + "},\"Func\":\"login\"}");
		AppClient.post(new URLs().getUrl(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if(content!=null && content.startsWith("\ufeff")){
					content = content.substring(1);
				}
                try {
                    // The result sits under "contents"; its id is -1 when login is refused, and
                    // "info" then holds the text shown to the user.
                    JSONObject jsonObject = new JSONObject(content).getJSONObject("contents");
                    
                    if(jsonObject.getInt("id") != -1)
                    {
                    	// The whole reply string, after the byte-order mark is removed, is stored
                    	// as user info, not just the contents object.
                    	AppContext.setUserInfo(content);
                    	AppContext.setUserId(jsonObject.getInt("id"));
                    	AppContext.setUserAccount(useraccount);
               			AppContext.setLogin(true);
                    	AppContext.setUserPassword(userpassword);
                    	// The checkbox only sets the record-password flag; the password itself was
                    	// already stored on the line above in both cases.
                    	if(recordpswcb.isChecked())
                    		AppContext.setRecordPassword(true);
                    	else
                    		AppContext.setRecordPassword(false);
                    	startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                    	// Finishing removes the login screen, so Back from HomeActivity does not
                    	// return to it.
                    	finish();
                    }else {
                    	Toast.makeText(LoginActivity.this, jsonObject.getString("info"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is passed to onFailure, which shows the generic login-failure
                    // toast.
                    onFailure(e);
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
				Toast.makeText(LoginActivity.this, "登录失败！请稍后重试...", Toast.LENGTH_LONG).show();
			}
		});
        
	}
}

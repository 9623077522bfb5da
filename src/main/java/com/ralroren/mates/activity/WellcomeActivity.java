/*
 * Splash screen that shows the logo from assets and the installed version name, then moves on
 * after 2.5 seconds. The move goes to LoginActivity when no user info is stored, else to
 * HomeActivity. The delayed step runs through a Handler that onDestroy clears.
 */
package com.ralroren.mates.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.mates.R;
import com.ralroren.mates.app.AppContext;

import java.io.IOException;
import java.io.InputStream;

public class WellcomeActivity extends Activity {
	
	private TextView versionname;
	private ImageView logoview;
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wellcome);
		// Scheduled before the logo is decoded, so the 2500 ms wait counts from creation, not from
		// when the image is ready.
		handler.postDelayed(new DelayRunnable(), 2500);
		versionname = (TextView)findViewById(R.id.versionname);
		logoview = (ImageView)findViewById(R.id.logo);
		try {
			InputStream is = getResources().getAssets().open("logo.png");
			
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// For versionName "1.2" this shows "V1.2"; if the lookup fails it shows just "V". If
			// opening the asset throws, this line is skipped and the version text is never set.
			versionname.setText("V" + getVersionName());
			logoview.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, including DelayRunnable, so leaving during
		// the wait does not start the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	class DelayRunnable implements Runnable {
		@Override
		public void run() {
			redirectTo();
		}
	}
	
	// go to login when no user is stored, otherwise to the home screen
	private void redirectTo(){
		Intent it = new Intent();
		if(AppContext.getUserInfo().equals("")){
			it.setClass(WellcomeActivity.this, LoginActivity.class);
		} else {
			it.setClass(WellcomeActivity.this, HomeActivity.class);
		}
		
		startActivity(it);
		// Finishing takes the splash off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	private String getVersionName() {
		String versionName = "";
		try {
			PackageManager packageManager = this.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);

			versionName = packInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
}

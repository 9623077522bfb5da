/*
 * Gives every subclassing activity a LoadingDialog, created in onCreate so subclasses can use it
 * once super.onCreate has returned.
 */
package com.ralroren.mates.base;

import android.app.Activity;
import android.os.Bundle;

import com.ralroren.mates.view.LoadingDialog;

public class BaseActivity extends Activity{

	public LoadingDialog loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loading = LoadingDialog.createDialog(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}

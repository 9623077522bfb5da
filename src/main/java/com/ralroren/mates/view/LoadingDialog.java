/*
 * A plain Dialog that shows the loadingdialog layout.
 */
package com.ralroren.mates.view;

import android.app.Dialog;
import android.content.Context;

import com.ralroren.mates.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * Callers use this factory rather than the constructor, which leaves the dialog without
	 * content.
	 */
	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setContentView(R.layout.loadingdialog);
		return dialog;
	}
}

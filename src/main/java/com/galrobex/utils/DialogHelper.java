/*
 * Holds at most one ProgressDialog, shown with an empty title.
 */
package com.galrobex.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows and closes one loading dialog.
 */
public class DialogHelper {

	private ProgressDialog progressDialog;

	public void showLoadingDialog(Context context) {
		showLoadingDialog(context, "Loading...");
	}

	public void showLoadingDialog(Context context, String message) {
		// Closing first makes a second show replace the earlier dialog instead of leaving it open.
		closeLoadingDialog();
		progressDialog = ProgressDialog.show(context, "", message);
	}

	public void closeLoadingDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// the window may already be gone
		}
		// The field is cleared even when dismiss fails, so a later close does nothing.
		progressDialog = null;
	}
}

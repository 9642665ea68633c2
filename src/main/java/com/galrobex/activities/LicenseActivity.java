package com.galrobex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Base of the app's screens that runs the licence check when the screen is created. A refused
 * check tells the user the app is not licensed and offers only to close the screen.
 */
public class LicenseActivity extends Activity {

	// The app's licence key from the Google Play Developer account
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	private LicenseChecker mChecker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChecker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
		mChecker.checkAccess(new LicenseCheckerCallback() {
			public void allow(int reason) {
			}

			public void dontAllow(int reason) {
				showNotLicensedDialog();
			}

			public void applicationError(int errorCode) {
				showNotLicensedDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mChecker.onDestroy();
	}

	private void showNotLicensedDialog() {
		if (isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("Application not licensed")
				.setMessage("This application is not licensed. Please get it from the store.")
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}

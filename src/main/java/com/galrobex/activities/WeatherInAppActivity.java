/*
 * Offers the Weather Underground subscription through MyPurchaseHelper. The subscribe button stays
 * disabled until the helper reports its starting inventory. Any other success report is stored in
 * SettingsPref as a subscription and locks the button. Failures are shown in the status line and
 * as a toast.
 */
package com.galrobex.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavik.custom.util.MyPurchaseHelper;
import com.alvavik.custom.util.MyPurchaseHelper.OnPurchaseListerner;
import com.galrobex.R;
import com.galrobex.settings.SettingsPref;

/**
 * Sells the Weather Underground subscription through MyPurchaseHelper.
 */
public class WeatherInAppActivity extends Activity {

	private MyPurchaseHelper mPurchaseHelper;
	private TextView txtInAppStatus;
	private Button btnSubscribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_in_app);
		txtInAppStatus = (TextView) findViewById(R.id.txtInAppStatus);
		txtInAppStatus.setText("Connecting to the store...");
		btnSubscribe = (Button) findViewById(R.id.btnSubscribe);
		// The button is enabled only from the inventory callback, so a click reaches the helper
		// only after the helper has answered.
		btnSubscribe.setEnabled(false);
		btnSubscribe.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPurchaseHelper.onSubscriptionPurchaseClick();
			}
		});
		mPurchaseHelper = new MyPurchaseHelper(this, new OnPurchaseListerner() {
			@Override
			public void onSuccess(String message) {
				// Only the inventory message leads to the offer. Every other success message is
				// taken as a purchase, so the subscribed flag is stored and the button disabled.
				if (MyPurchaseHelper.MSG_INITIAL_INVENTORY_FINISH.equals(message)) {
					txtInAppStatus.setText("Subscribe to the 10-day forecast of Weather Underground.");
					btnSubscribe.setEnabled(true);
				} else {
					// MSG_ALREADY_PURCHASED or MSG_PURCHASE_FINISH
					SettingsPref.setSubscribedWUnderground(getApplicationContext(), true);
					txtInAppStatus.setText("You are subscribed.");
					btnSubscribe.setEnabled(false);
				}
			}

			@Override
			public void onFail(String errorMessage) {
				// The button keeps its state, so once the inventory has loaded the user can try
				// again after a failure.
				txtInAppStatus.setText(errorMessage);
				Toast.makeText(WeatherInAppActivity.this, errorMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
}

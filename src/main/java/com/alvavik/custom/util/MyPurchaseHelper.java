package com.alvavik.custom.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class MyPurchaseHelper {

	private String TAG = "log_tag";

	private Activity mActivity;
	// The helper object
	private IabHelper mHelper;

	private OnPurchaseListerner onPurchaseListerner;

	public MyPurchaseHelper(Activity activity,
			OnPurchaseListerner onPurchaseListerner) {
		super();
		this.mActivity = activity;
		this.onPurchaseListerner = onPurchaseListerner;
		init();
	}

	public static final String MSG_ALREADY_PURCHASED = "msg_already_purchased";
	public static final String MSG_INITIAL_INVENTORY_FINISH = "msg_intial_inventory_finish";
	public static final String MSG_PURCHASE_FINISH = "msg_purchase_finish";

	private void init() {

		// The app's licence key from the Google Play Developer account
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
				.trim();

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup...");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				Log.e("log_tag", "result: " + result);
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we own the Weather Underground subscription?
			Purchase weatherUnderground = inventory.getPurchase(SKU_WEATHER_UNDERGROUND);
			if (weatherUnderground != null) {
				Log.e(TAG, "weatherUnderground: " + weatherUnderground.toString());
				weather_underground_already_purchased = true;
				onPurchaseListerner.onSuccess(MSG_ALREADY_PURCHASED);
			} else {
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
				onPurchaseListerner.onSuccess(MSG_INITIAL_INVENTORY_FINISH);
			}

		}
	};

	private static final String SKU_WEATHER_UNDERGROUND = "wunderground_weather";
	private boolean weather_underground_already_purchased = false;

	public void onSubscriptionPurchaseClick() {
		if (!mHelper.subscriptionsSupported()) {
			toast("Subscriptions not supported on your device yet. Sorry!");
			complain("Subscriptions not supported on your device yet. Sorry!");
			return;
		}

		if (weather_underground_already_purchased) {
			onPurchaseListerner.onSuccess(MSG_ALREADY_PURCHASED);
			return;
		}

		// The developer payload is left empty.
		String payload = "";

		if (mHelper.mAsyncInProgress) {
			complain("Task already running!");
			return;
		}

		Log.d(TAG, "Launching purchase flow for infinite gas subscription.");
		mHelper.launchPurchaseFlow(mActivity, SKU_WEATHER_UNDERGROUND, "subs", RC_REQUEST,
				mPurchaseFinishedListener, payload);

	}

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				complain("Error purchasing: " + result);

				return;
			}

			Log.d(TAG, "Purchase successful.");

			String sku = purchase.getSku();
			if (sku.equals(SKU_WEATHER_UNDERGROUND)) {
				// bought the Weather Underground subscription
				Log.d(TAG, "Infinite gas subscription purchased.");

				onPurchaseListerner.onSuccess(MSG_PURCHASE_FINISH);

			}
		}
	};

	private void toast(String msg) {
		Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
	}

	protected void complain(String se) {
		Log.e(TAG, se);
		onPurchaseListerner.onFail(se);
	}

	public interface OnPurchaseListerner {
		public void onSuccess(String message);

		public void onFail(String errorMessage);
	}

}

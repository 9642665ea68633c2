/*
 * Drives the subscription screen under Robolectric and checks its effect on the stored
 * subscription setting and on the main screen. Each test opens the screen through open(), which
 * runs the whole lifecycle and then drains the main looper, so billing callbacks posted during
 * setup have finished before anything is asserted. The owned flag set through
 * IabHelper.setOwnedForTest is static state shared across tests, so the @After method clears it
 * after every test.
 */
package com.galrobex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alvavik.custom.util.IabHelper;
import com.galrobex.R;
import com.galrobex.TestSupport;
import com.galrobex.dao.WeatherFacade;
import com.galrobex.settings.SettingsPref;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Subscription screen through MyPurchaseHelper and the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class WeatherInAppActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs after each test, whatever its result, so an item marked owned in one test cannot make a
	 * later test start subscribed.
	 */
	@After
	public void forgetOwnedItems() {
		IabHelper.setOwnedForTest("wunderground_weather", false);
	}

	private static WeatherInAppActivity open() {
		WeatherInAppActivity a = Robolectric.buildActivity(WeatherInAppActivity.class).setup().get();
		// Setup posts work to the main looper; without idling, the subscribe button and status
		// text may not yet reflect the billing answer.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void opensReadyAndSubscribingEndsUnpaid() {
		WeatherInAppActivity a = open();
		View subscribe = a.findViewById(R.id.btnSubscribe);
		assertTrue(subscribe.isEnabled());
		subscribe.performClick();
		// The purchase result arrives through the looper, so the status is read only after it has
		// been drained.
		shadowOf(Looper.getMainLooper()).idle();
		String status = ((TextView) a.findViewById(R.id.txtInAppStatus)).getText().toString();
		assertTrue(status, status.startsWith("Error purchasing"));
		// The error message appears twice, once in the status view and once as the latest toast.
		assertEquals(status, ShadowToast.getTextOfLatestToast());
		assertFalse(SettingsPref.isSubscribedWUnderground(app));
	}

	@Test
	public void ownedSubscriptionIsSetOnAndMainScreenHidesTheInAppIcon() {
		TestSupport.startWeatherService();
		// Saves London weather for the default service, so the main screen has weather to show
		// when it opens.
		WeatherFacade.loadPremiumWorldWeather("London", null);
		ActivityController<WeatherDetailActivity> main = Robolectric.buildActivity(WeatherDetailActivity.class).setup();
		View inApp = main.get().findViewById(R.id.imgInApp);
		assertEquals(View.VISIBLE, inApp.getVisibility());
		// The order matters: mark the item owned, pause the main screen, open the subscription
		// screen so it records the subscription in settings, then resume the main screen so it
		// reads the new setting and hides the icon.
		IabHelper.setOwnedForTest("wunderground_weather", true);
		main.pause();
		open();
		assertTrue(SettingsPref.isSubscribedWUnderground(app));
		main.resume();
		assertEquals(View.GONE, inApp.getVisibility());
	}
}

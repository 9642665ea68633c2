/*
 * Checks the "Application not licensed" dialog on WeatherDetailActivity and ClockActivity2, with
 * the network removed in setUp. notLicensedDialog drains the main looper so the dialog posted by
 * the check is shown, and it asserts that the activity is still open. On the main screen, pressing
 * the dialog's positive button finishes the activity. An activity that is already finishing before
 * the looper runs gets no dialog.
 */
package com.galrobex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence check the screens run (the licence stand-in always refuses). */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

	@Before
	public void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static AlertDialog notLicensedDialog(Activity a) {
		// The check's result arrives through the main looper, so the looper has to be drained
		// before the dialog can be looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application not licensed", shadowOf(d).getTitle().toString());
		assertFalse(a.isFinishing());
		return d;
	}

	@Test
	public void mainScreenShowsTheNotLicensedDialogWhoseButtonClosesIt() {
		WeatherDetailActivity a = Robolectric.buildActivity(WeatherDetailActivity.class).setup().get();
		notLicensedDialog(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void widgetSetUpScreenShowsItToo() {
		notLicensedDialog(Robolectric.buildActivity(ClockActivity2.class).setup().get());
	}

	@Test
	public void noDialogOverAScreenAlreadyClosing() {
		// The activity is only created, then finished before idling, so the check's result meets
		// an activity that is already finishing.
		Robolectric.buildActivity(ClockActivity2.class).create().get().finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

/*
 * Exercises CameraShareActivity with the test playing the camera. It reads back the activity's
 * capture intent, writes a 40x30 PNG to that intent's EXTRA_OUTPUT path, and delivers OK or cancel
 * as the result. setUp gives each test saved London weather from the local service, mounted
 * external storage and StatFs figures for /mnt/sdcard, which the save test later shrinks and then
 * unmounts. After pressOk the framed-image panel is checked. Save and share finish off the main
 * thread, so their outcome is awaited with idleUntil on a toast or a started activity.
 */
package com.galrobex.activities;

import static com.galrobex.TestSupport.idleUntil;
import static com.galrobex.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.DeviceMediaStore;
import com.galrobex.R;
import com.galrobex.TestSupport;
import com.galrobex.dao.PremiumWeatherDAO;
import com.galrobex.dao.WeatherFacade;
import com.galrobex.weather.vo.PremiumWeather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Camera share: the photo in the weather frame, saved to the gallery or shared. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMediaStore.class)
public class CameraShareActivityTest {

	private PremiumWeather weather;

	@Before
	public void setUp() {
		TestSupport.startWeatherService();
		// The returned weather is kept, so temperature checks compare against the loaded values
		// instead of fixed numbers.
		weather = WeatherFacade.loadPremiumWorldWeather("London", "United Kingdom");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The save-space test later registers this same path again with fewer free blocks.
		ShadowStatFs.registerStats("/mnt/sdcard", 100000, 50000, 50000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Accepts the format of either the start time or now, so crossing a minute or day boundary
	 * mid-test passes; a start at 09:59:59 and a check at 10:00:00 accept both 09:59 and 10:00.
	 */
	private static void assertNow(String pattern, String actual, long before) {
		String a = new SimpleDateFormat(pattern).format(new Date(before));
		String b = new SimpleDateFormat(pattern).format(new Date());
		assertTrue(actual, actual.equals(a) || actual.equals(b));
	}

	/** Opens the screen and plays the camera: a 40x30 PNG at EXTRA_OUTPUT, then OK. */
	private static CameraShareActivity openWithPhoto() throws Exception {
		return takePhoto(Robolectric.buildActivity(CameraShareActivity.class).setup(), false).get();
	}

	private static ActivityController<CameraShareActivity> takePhoto(ActivityController<CameraShareActivity> c,
			boolean recreateMeanwhile) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each capture intent can be
		// taken only once; the recreate test relies on this.
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo where the activity asked, as the camera would, before any result is
		// delivered.
		try (FileOutputStream f = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		if (recreateMeanwhile) {
			// Recreating here mimics the activity being rebuilt while the camera is open; the
			// result then goes to the new instance through c.get().
			c.recreate();
		}
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
		return c;
	}

	private static int photoWidth(Activity a) {
		// The tests expect 40, the width takePhoto writes, so the photo must be shown at its file
		// size.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgCaptureImage)).getDrawable()).getBitmap().getWidth();
	}

	private static void pressOk(CameraShareActivity a) {
		a.findViewById(R.id.llOkBtn).performClick();
		// Every OK is followed by the check that the share panel is visible with a rendered image.
		assertSaveShareScreen(a);
	}

	private static void assertSaveShareScreen(CameraShareActivity a) {
		assertEquals(View.VISIBLE, a.findViewById(R.id.llShowImg).getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgShareImage)).getDrawable()).getBitmap());
	}

	@Test
	public void showsThePhotoWithTheWeatherAndSavesItToTheGallery() throws Exception {
		long before = System.currentTimeMillis();
		CameraShareActivity a = openWithPhoto();
		assertEquals(40, photoWidth(a));
		assertEquals("London", text(a, R.id.txtCity));
		assertEquals(weather.getCurrentCondition().getTemp_C() + "°C", text(a, R.id.txtTemperature));
		// The defaults are Celsius, day-month-year and 24-hour time split across separate hour and
		// minute views.
		assertNow("dd MMM yyyy", text(a, R.id.txtDate), before);
		assertNow("HH:mm", text(a, R.id.txtHour) + ":" + text(a, R.id.txtMinute), before);

		pressOk(a);
		a.findViewById(R.id.btnSave).performClick();
		// The save completes in the background, so the success toast is polled for before the
		// files are listed.
		idleUntil(() -> "Saved Sucessfully!".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Weather").listFiles();
		// Exactly one PNG in the Weather folder means one save wrote one file.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
	}

	@Test
	public void overlayFollowsTheChosenUnitDateAndTimeFormats() throws Exception {
		settings("weather_unit", "FARENHEIT", "date_format", "MM_DD_YYYY", "time_format", "TIME12");
		long before = System.currentTimeMillis();
		CameraShareActivity a = openWithPhoto();
		assertEquals(weather.getCurrentCondition().getTemp_F() + "°F", text(a, R.id.txtTemperature));
		assertNow("MMM dd yyyy", text(a, R.id.txtDate), before);
		// TIME12 means hh, so 15:30 must show as 03:30 across the hour and minute views.
		assertNow("hh:mm", text(a, R.id.txtHour) + ":" + text(a, R.id.txtMinute), before);
		settings("date_format", "YYYY_MM_DD");
		// A changed setting takes effect on the next open: a new activity with a new photo shows
		// the year first.
		assertNow("yyyy MMM dd", text(openWithPhoto(), R.id.txtDate), before);
	}

	@Test
	public void sharesTheFramedPhotoThroughAChooser() throws Exception {
		CameraShareActivity a = openWithPhoto();
		pressOk(a);
		a.findViewById(R.id.btnShare).performClick();
		// The chooser appears only after the image is written, so it is polled for; peek leaves it
		// queued for the next line to take.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(a.getExternalCacheDir(), "share.png");
		assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(shared.length() > 0);
	}

	@Test
	public void theCameraOpensOnceAndThePhotoAndScreenOutliveARecreate() throws Exception {
		// The activity is recreated between the camera start and its result, and again after the
		// photo; the camera must not be launched a second time, and the photo must survive.
		ActivityController<CameraShareActivity> c = takePhoto(Robolectric.buildActivity(CameraShareActivity.class).setup(), true);
		c.recreate();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertEquals(40, photoWidth(c.get()));
		pressOk(c.get());
		c.recreate();
		// Runs whatever the new instance posted to restore the share panel before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertSaveShareScreen(c.get());
	}

	@Test
	public void withoutExternalStorageThePhotoGoesToAPrivateFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// as on Android 7 and later, which refuse world-readable files
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		CameraShareActivity a = Robolectric.buildActivity(CameraShareActivity.class).setup().get();
		Uri out = shadowOf(a).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// With storage unmounted, the EXTRA_OUTPUT file's parent is the app's private "temp"
		// folder from getDir.
		assertEquals(a.getDir("temp", Context.MODE_PRIVATE), new File(out.getPath()).getParentFile());
	}

	@Test
	public void opensWithoutSavedWeatherAndACancelledCameraClosesIt() {
		// With no saved weather the screen must still open and start the camera.
		PremiumWeatherDAO.removeAll();
		CameraShareActivity a = Robolectric.buildActivity(CameraShareActivity.class).setup().get();
		// A cancelled capture result must finish the activity.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void saveNeedsMountedStorageWithMoreThanTenMegabytesFree() throws Exception {
		CameraShareActivity a = openWithPhoto();
		pressOk(a);
		// Too few free blocks make save answer with the free-space toast instead of writing.
		ShadowStatFs.registerStats("/mnt/sdcard", 100000, 2560, 2560);
		a.findViewById(R.id.btnSave).performClick();
		idleUntil(() -> "Please free up some space on SD card.".equals(ShadowToast.getTextOfLatestToast()));
		// Unmounted storage is checked separately and has its own toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.btnSave).performClick();
		idleUntil(() -> "Please mount SD card.".equals(ShadowToast.getTextOfLatestToast()));
	}
}

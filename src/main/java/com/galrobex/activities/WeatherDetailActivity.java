/*
 * Shows a weather screen with a "Now" panel of current conditions, then one page per forecast day,
 * stepped through with the previous and next arrows, and after the last day a purchase panel. On
 * resume it draws the stored weather, or loads new weather through a background task. That load
 * uses either the saved city or a fresh location lookup, and initWeather then fills the Now panel
 * from the result. Which panel is visible depends on shared fields: weatherList,
 * forecastSummaryList, curWeatherHourlyPos, isNowWeather and isRadarImage, which openCurWeather,
 * closeCurWeather and the arrow handlers read and change. A receiver registered in onCreate and
 * removed in onDestroy keeps the clock text current.
 */
package com.galrobex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.jd.utils.Utils;
import com.polites.android.GestureImageView;
import com.galrobex.R;
import com.galrobex.adapters.HourliesAdapter;
import com.galrobex.dao.PremiumWeatherDAO;
import com.galrobex.settings.SettingsPref;
import com.galrobex.settings.SettingsTime;
import com.galrobex.settings.SettingsUnit;
import com.galrobex.tasks.LoadPremiumWeatherTask2;
import com.galrobex.tasks.LoadRadarImageTask;
import com.galrobex.utils.DialogHelper;
import com.galrobex.utils.LocationUpdateHandler;
import com.galrobex.utils.LocationUtils;
import com.galrobex.weather.IconHolder;
import com.galrobex.weather.VideoHolder;
import com.galrobex.weather.vo.PremiumWeather;
import com.galrobex.weather.vo.PremiumWeather.Astronomy;
import com.galrobex.weather.vo.PremiumWeather.CurrentCondition;
import com.galrobex.weather.vo.PremiumWeather.ForecastSummary;
import com.galrobex.weather.vo.PremiumWeather.Hourly;
import com.galrobex.weather.vo.PremiumWeather.Weather;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also serves as the video player's prepared and error listener and as the click listener for the
 * bars, arrows and icons wired in initSettings.
 */
public class WeatherDetailActivity extends LicenseActivity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		OnClickListener {

	/**
	 * Static, so every instance registers the same filter; any of these three time broadcasts
	 * makes the receiver redraw the clock.
	 */
	private static IntentFilter intentFilter = new IntentFilter();
	static {
		// The platform sends this once a minute, and only to receivers registered in code, which
		// is why the filter is registered in onCreate rather than declared in the manifest.
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
	}

	private TextView txtClock;
	/**
	 * HH gives 0 to 23 and hh gives 1 to 12 with no AM/PM marker, so 14:05 shows as "14:05" or as
	 * "02:05".
	 */
	protected final SimpleDateFormat CLOCK_24 = new SimpleDateFormat("HH:mm");
	protected final SimpleDateFormat CLOCK_12 = new SimpleDateFormat("hh:mm");
	private ImageView imgPreviousArrow;
	private ImageView imgNextArrow;
	/**
	 * True while the Now panel, or the radar view opened from it, is shown; the arrow handlers
	 * branch on it before they look at curWeatherHourlyPos.
	 */
	private boolean isNowWeather = false;
	private ImageView imgBg;
	private VideoView video;
	/**
	 * Set from the current condition in initWeather and read by playVideo, setImageBg and onError,
	 * so the background always matches the last drawn weather.
	 */
	private int weatherIconId;
	/**
	 * Index of the day page shown: 0 is titled "Today" and 1 "Tomorrow". A value equal to
	 * weatherList.size() means the purchase panel is up. forecastSummaryList is read at twice this
	 * index.
	 */
	private int curWeatherHourlyPos = 0;
	private Resources mResources;

	/**
	 * The action is checked again here, although the filter already holds only these three
	 * actions, and each one simply redraws the clock.
	 */
	private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
					|| action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_TIME_TICK)) {
				initTime();
			}
		}

	};
	// Empty until weather is shown, so the arrows work on a screen that has none yet.
	private List<Weather> weatherList = new ArrayList<Weather>();
	/**
	 * Holds two entries per day, day first and night second, so day i reads indices 2i and 2i+1.
	 */
	private List<ForecastSummary> forecastSummaryList = new ArrayList<ForecastSummary>();
	/**
	 * True while a radar image or radar map takes the place of the current weather holder;
	 * openCurWeather and closeCurWeather pick their views by it.
	 */
	private boolean isRadarImage = false;
	/**
	 * Created on first use in updateLocationAndLoadWeather and reused by later location requests.
	 */
	private DialogHelper dHelper;
	/**
	 * The load in progress, or null. onPostExecute clears it, and a new load starts only when it
	 * is null or FINISHED, so two loads never overlap.
	 */
	private LoadPremiumWeatherTask2 loadPremiumWeatherTask2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById, which all the later methods rely on.
		setContentView(R.layout.view_weather_detail);
		mResources = getResources();

		video = (VideoView) findViewById(R.id.video);
		imgBg = (ImageView) findViewById(R.id.imgBg);

		// Stays registered while the activity is in the background; onDestroy removes it, so each
		// instance registers it exactly once.
		registerReceiver(timeChangedReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(timeChangedReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// initSettings assigns imgNextArrow and imgPreviousArrow, which the arrow handlers and the
		// init methods use, so it has to run on every resume before any click can arrive.
		initTime();
		initSettings();

		// Resets any radar view left open from an earlier visit before the weather is drawn again.
		// Any other view, "Now" included, stays as it was.
		if (isRadarImage)
			closeCurWeather();

		// Load saved weather first
		PremiumWeather pw = PremiumWeatherDAO
				.getPremiumWeather(SettingsPref
						.getWeatherService(getApplicationContext()));
		// Check if app need to update on every open
		boolean needUpdate = SettingsPref
				.needAppUpdateWeather(getApplicationContext());
		// Cached weather is shown when it exists and the settings do not ask for a refresh on
		// every open. Otherwise a network load is needed; without a connection only the cached
		// weather, if any, is drawn.
		if (pw != null && !needUpdate) {
			// initWeather fills only the Now panel and the two lists. The day page and
			// curWeatherHourlyPos are left as they were until an arrow is pressed.
			initWeather(pw);
		} else {
			if (Utils.Network.isOn(this)) {
				// The load is asynchronous; initWeather runs later from the task, or a settings
				// dialog appears if the load fails.
				loadWeather();
			} else {
				Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
				if (pw != null)
					initWeather(pw);
			}
		}
	}

	/**
	 * Opens the system screen for location sources.
	 */
	protected void showLocationOption() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	@Override
	public void onClick(View v) {
		// Listeners are attached in initSettings. The settings icon and both bars all open the
		// settings screen, and unknown IDs are ignored.
		final int id = v.getId();
		switch (id) {
		case R.id.imgSettings:
		case R.id.topBar:
		case R.id.bottomBar:
			startSettingsActivity();
			break;
		case R.id.imgPreviousArrow:
			showPreviousWeatherData();
			break;
		case R.id.imgNextArrow:
			showNextWeatherData();
			break;
		case R.id.imgCurWeatherIcon:
			closeCurWeather();
			break;
		case R.id.imgRadar:
			openCurWeather();
			break;
		case R.id.imgCameraShare:
			startCameraShareActivity();
			break;
		default:
			break;
		}
	}

	private void startCameraShareActivity() {
		Intent intent = new Intent(this, CameraShareActivity.class);
		startActivity(intent);
	}

	/**
	 * Shows the hourly list for the day at curWeatherHourlyPos. When that index is past the end of
	 * weatherList, for example a size of 0 before any weather was drawn, it uses a fresh Weather
	 * instead of throwing.
	 */
	private void initHourlyListView() {
		// List View Show
		ListView listHourlies = (ListView) findViewById(R.id.listHourlies);
		listHourlies.setVisibility(View.VISIBLE);
		Weather weather = null;
		// Same as curWeatherHourlyPos < weatherList.size(); with a size of 3, index 2 reads the
		// list and index 3 falls back.
		if (weatherList.size() >= curWeatherHourlyPos + 1) {
			weather = weatherList.get(curWeatherHourlyPos);
		} else {
			weather = new Weather();
		}
		HourliesAdapter hourliesAdapter = new HourliesAdapter(this,
				weather.getHourlies());
		listHourlies.setAdapter(hourliesAdapter);

		// List View Text
		TextView txtWeatherDayTitle = (TextView) findViewById(R.id.txtWeatherDayTitle);
		// Index 0 and 1 get fixed titles, and later days use the day text of the Weather entry.
		if (curWeatherHourlyPos == 0) {
			txtWeatherDayTitle.setText("Today");
		} else if (curWeatherHourlyPos == 1) {
			txtWeatherDayTitle.setText("Tomorrow");
		} else {
			txtWeatherDayTitle.setText(weather.getDay());
		}

		// On the last day only the next arrow is hidden, and as in initForecastSummary only for
		// subscribed users, so that others can step on to the in-app panel. The previous arrow is
		// set visible only in the other branch, so here it keeps its earlier state.
		if (curWeatherHourlyPos == weatherList.size() - 1) {
			if (SettingsPref.isSubscribedWUnderground(getApplicationContext()))
				imgNextArrow.setVisibility(View.INVISIBLE);
		} else {
			imgNextArrow.setVisibility(View.VISIBLE);
			imgPreviousArrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Decodes in two passes. The bounds-only pass fills outWidth and outHeight without allocating
	 * pixels. The second pass decodes at the sample size worked out from them. Callers here all
	 * ask for 200 by 200.
	 */
	private Bitmap decodeSampledBitmapFromResource(int resId, int reqWidth,
			int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources, resId, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap sourceBitmap = BitmapFactory.decodeResource(mResources, resId,
				options);
		return sourceBitmap;
	}

	/**
	 * Divides the longer side by its requested size and rounds. For a 600 by 400 image and a 200
	 * by 200 request, width is not less than height, so the result is round(600/200) = 3. For 250
	 * by 180 it is round(1.25) = 1. An image within both limits keeps 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate the ratio of the larger dimension to its requested
			// size
			if (width < height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * Draws the day and night summary page used by service "102", from the Weather at
	 * curWeatherHourlyPos and the matching pair in forecastSummaryList.
	 */
	private void initForecastSummary() {
		// Lin View Show
		ScrollView scrollForecastSummary = (ScrollView) findViewById(R.id.scrollForecastSummary);
		scrollForecastSummary.setVisibility(View.VISIBLE);
		Weather weather = null;
		if (weatherList.size() >= curWeatherHourlyPos + 1) {
			weather = weatherList.get(curWeatherHourlyPos);
		} else {
			weather = new Weather();
		}
		// List View Text
		TextView txtWeatherDayTitle = (TextView) findViewById(R.id.txtWeatherDayTitle);
		if (curWeatherHourlyPos == 0) {
			txtWeatherDayTitle.setText("Today");
		} else if (curWeatherHourlyPos == 1) {
			txtWeatherDayTitle.setText("Tomorrow");
		} else {
			txtWeatherDayTitle.setText(weather.getDay());
		}

		// Next Previous Arrows
		if (curWeatherHourlyPos == weatherList.size() - 1) {
			// Unlike the other two page builders, service "102" hides the next arrow on the last
			// day even for users who are not subscribed.
			if (SettingsPref
							.getWeatherService(getApplicationContext())
							.equals("102")
					|| SettingsPref
							.isSubscribedWUnderground(getApplicationContext()))
				imgNextArrow.setVisibility(View.INVISIBLE);
		} else {
			imgNextArrow.setVisibility(View.VISIBLE);
			imgPreviousArrow.setVisibility(View.VISIBLE);
		}

		// Day 2 reads entries 4 and 5, so it needs at least 6 entries. With fewer, the texts and
		// icons from the page shown before stay on screen.
		int tempPos = curWeatherHourlyPos * 2;
		if (tempPos + 1 < forecastSummaryList.size()) {

			// Scrolls to the top so that each new day starts at its top and not at the offset left
			// by the previous day.
			scrollForecastSummary.scrollTo(0, 0);

			ForecastSummary fc = forecastSummaryList.get(tempPos);

			// Day Part
			if (curWeatherHourlyPos == 0) {
				((TextView) findViewById(R.id.txtDay)).setText("Today");
			} else if (curWeatherHourlyPos == 1) {
				((TextView) findViewById(R.id.txtDay)).setText("Tomorrow");
			} else {
				((TextView) findViewById(R.id.txtDay)).setText(fc.getTitle());
			}

			SettingsUnit settingsUnit = SettingsPref
					.getWeatherUnit(getApplicationContext());
			// CELSIUS shows the metric text, and every other unit shows the plain text.
			if (settingsUnit == SettingsUnit.CELSIUS) {
				((TextView) findViewById(R.id.txtDayFCTText))
						.setText(fc.getFcttext_metrix());
			} else {
				((TextView) findViewById(R.id.txtDayFCTText)).setText(fc
						.getFcttext());
			}

			((ImageView) findViewById(R.id.ivDayIcon))
					.setImageBitmap(decodeSampledBitmapFromResource(
							IconHolder.INSTANCE
									.getWeatherIconForForecastSummary(
											fc.getIcon(), false), 200, 200));

			// Night Part
			fc = forecastSummaryList.get(tempPos + 1);
			if (curWeatherHourlyPos == 0) {
				((TextView) findViewById(R.id.txtNight)).setText("Today Night");
			} else if (curWeatherHourlyPos == 1) {
				((TextView) findViewById(R.id.txtNight))
						.setText("Tomorrow Night");
			} else {
				((TextView) findViewById(R.id.txtNight)).setText(fc.getTitle());
			}

			if (settingsUnit == SettingsUnit.CELSIUS) {
				((TextView) findViewById(R.id.txtNightFCTText))
						.setText(fc.getFcttext_metrix());
			} else {
				((TextView) findViewById(R.id.txtNightFCTText)).setText(fc
						.getFcttext());
			}

			((ImageView) findViewById(R.id.ivNightIcon))
					.setImageBitmap(decodeSampledBitmapFromResource(
							IconHolder.INSTANCE
									.getWeatherIconForForecastSummary(
											fc.getIcon(), true), 200, 200));
		}
	}

	/**
	 * Builds a single-panel page for one day from that day's first hourly entry: icon, temperature
	 * with description, wind, humidity, precipitation, cloud cover and pressure. The arrow
	 * handlers use it for service "103" past index 4.
	 */
	private void initForecastDayOWM() {
		// Lin View Show
		LinearLayout llForecastDayOWM = (LinearLayout) findViewById(R.id.llForecastDayOWM);
		llForecastDayOWM.setVisibility(View.VISIBLE);
		Weather weather = null;
		if (weatherList.size() >= curWeatherHourlyPos + 1) {
			weather = weatherList.get(curWeatherHourlyPos);
		} else {
			weather = new Weather();
		}

		final TextView txtWeatherDayTitle = (TextView) findViewById(R.id.txtWeatherDayTitle);
		if (curWeatherHourlyPos == 0) {
			txtWeatherDayTitle.setText("Today");
		} else if (curWeatherHourlyPos == 1) {
			txtWeatherDayTitle.setText("Tomorrow");
		} else {
			txtWeatherDayTitle.setText(weather.getDay());
		}

		if (curWeatherHourlyPos == weatherList.size() - 1) {
			if (SettingsPref.isSubscribedWUnderground(getApplicationContext()))
				imgNextArrow.setVisibility(View.INVISIBLE);
		} else {
			imgNextArrow.setVisibility(View.VISIBLE);
			imgPreviousArrow.setVisibility(View.VISIBLE);
		}

		// Only the first hourly entry is read; the body below runs only when that entry is not
		// null.
		Hourly hourly = weather.getHourlies().get(0);
		if (hourly != null) {

			((ImageView) findViewById(R.id.ivForecastOWMDayIcon))
					.setImageBitmap(decodeSampledBitmapFromResource(
							IconHolder.INSTANCE.getWeatherIcon(hourly
									.getWeatherIconUrl()), 200, 200));

			// Temp
			SettingsUnit settingsUnit = SettingsPref.getWeatherUnit(this);
			String tempStr;
			// FARENHEIT shows °F and miles per hour; any other unit, CELSIUS included, falls to
			// the Celsius and km/h branch.
			if (settingsUnit == SettingsUnit.FARENHEIT) {
				tempStr = hourly.getTemp_F() + getString(R.string.sign_degree_f) + " " + hourly.getWeatherDesc();
			} else {
				tempStr = hourly.getTemp_C() + getString(R.string.sign_degree_c) + " " + hourly.getWeatherDesc();
			}
			final TextView txtForecastOWMCondition = (TextView) findViewById(R.id.txtForecastOWMCondition);
			txtForecastOWMCondition.setText(tempStr);

			// Wind
			final StringBuilder sb = new StringBuilder();
			if (settingsUnit == SettingsUnit.FARENHEIT) {
				sb.append("Wind: " + hourly.getWinddir16Point() + " "
						+ hourly.getWindspeedMiles() + " Mph" + "\n");
			} else {
				sb.append("Wind: " + hourly.getWinddir16Point() + " "
						+ hourly.getWindspeedKmph() + " Kmh" + "\n");
			}

			// Humidity
			sb.append(getString(R.string.humidity_) + ": " + hourly.getHumidity() + "%\n");
			sb.append(getString(R.string.precipitation_) + ": " + hourly.getPrecipMM() + " mm\n");
			sb.append(getString(R.string.cloud_cover_) + ": " + hourly.getCloudcover() + "%\n");

			sb.append(getString(R.string.pressure_) + ": " + hourly.getPressure() + "mb\n");

			final TextView txtForecastText = (TextView) findViewById(R.id.txtForecastText);
			txtForecastText.setText(sb.toString());
		}
	}

	/**
	 * Moves one page forward. From Now it goes to today. From a day page it goes to the next day,
	 * and past the last day it shows the purchase panel.
	 */
	private void showNextWeatherData() {
		if (isNowWeather) {
			// Leaves the radar too, if it is open.
			closeCurWeather();
			ScrollView scrollCurWeatherHolder = (ScrollView) findViewById(R.id.scrollCurWeatherHolder);
			scrollCurWeatherHolder.setVisibility(View.GONE);
			isNowWeather = false;
			// Always resets to today when leaving Now, whatever page was shown before Now opened.
			curWeatherHourlyPos = 0;

			if (SettingsPref
					.getWeatherService(getApplicationContext())
					.equals("102"))
				initForecastSummary();
			else
				initHourlyListView();
		} else {
			// After the increment, an index equal to weatherList.size() is the purchase panel. The
			// next arrow is made invisible there, and invisible views get no clicks, so the index
			// cannot grow further.
			curWeatherHourlyPos++;
			if (curWeatherHourlyPos >= weatherList.size()) {
				// In App Purchasing
				LinearLayout llInApp = (LinearLayout) findViewById(R.id.llInApp);
				llInApp.setVisibility(View.VISIBLE);

				ListView listHourlies = (ListView) findViewById(R.id.listHourlies);
				listHourlies.setVisibility(View.GONE);
				ScrollView scrollForecastSummary = (ScrollView) findViewById(R.id.scrollForecastSummary);
				scrollForecastSummary.setVisibility(View.GONE);
				LinearLayout llForecastDayOWM = (LinearLayout) findViewById(R.id.llForecastDayOWM);
				llForecastDayOWM.setVisibility(View.GONE);

				ImageView imgInAppBig = (ImageView) findViewById(R.id.imgInAppBig);
				// A new listener is attached each time the panel is shown and replaces the earlier
				// one.
				imgInAppBig.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(WeatherDetailActivity.this,
								WeatherInAppActivity.class);
						startActivity(intent);
					}

				});

				TextView txtWeatherDayTitle = (TextView) findViewById(R.id.txtWeatherDayTitle);
				txtWeatherDayTitle.setText("10-day forecast");
				imgNextArrow.setVisibility(View.INVISIBLE);
			} else {
				if (SettingsPref
						.getWeatherService(getApplicationContext())
						.equals("102")) {
					initForecastSummary();
				} else {
					// With service "103", indices 0 to 4 use the hourly list and index 5 onward
					// use the single-panel page; for example, stepping from 4 to 5 swaps the list
					// for that panel.
					if (curWeatherHourlyPos > 4
							&& SettingsPref
									.getWeatherService(getApplicationContext())
									.equals("103")) {
						// initForecastDayOWM shows its own panel but never hides the list, so the
						// list is hidden here.
						ListView listHourlies = (ListView) findViewById(R.id.listHourlies);
						if (listHourlies.getVisibility() == View.VISIBLE) {
							listHourlies.setVisibility(View.GONE);
						}
						initForecastDayOWM();
					} else {
						initHourlyListView();
					}
				}
			}
		}
	}

	/**
	 * Moves one page back. From today it opens Now, from the purchase panel it returns to the last
	 * day, and on Now it closes the current view.
	 */
	private void showPreviousWeatherData() {
		if (!isNowWeather) {
			if (curWeatherHourlyPos == 0) {
				// is Now Weather
				isNowWeather = true;
				openCurWeather();
			} else {
				// An index at or past the list size means the purchase panel is showing, so it is
				// hidden before the index drops back onto a day.
				if (curWeatherHourlyPos >= weatherList.size()) {
					// We are in in app part
					LinearLayout llInApp = (LinearLayout) findViewById(R.id.llInApp);
					llInApp.setVisibility(View.GONE);
				}
				// For example, with 7 days, index 7 (purchase panel) becomes 6 (last day).
				curWeatherHourlyPos--;

				if (SettingsPref
						.getWeatherService(getApplicationContext())
						.equals("102"))
					initForecastSummary();
				else {
					if (curWeatherHourlyPos > 4
							&& SettingsPref
									.getWeatherService(getApplicationContext())
									.equals("103")) {
						initForecastDayOWM();
					} else {
						// Needed when stepping back from index 5 to 4 with service "103", because
						// initHourlyListView does not hide the single-panel page.
						findViewById(R.id.llForecastDayOWM).setVisibility(View.GONE);
						initHourlyListView();
					}
				}
			}
		} else {
			// Closes the radar if it is open, or otherwise hides the current weather holder;
			// isNowWeather is not changed here.
			closeCurWeather();
		}
	}

	/**
	 * Makes the background video loop. It also sets this activity as the player's error listener,
	 * so a playback error goes to onError below.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
		mp.setOnErrorListener(this);
	}

	/**
	 * Resets the player and restarts it from the same file path that playVideo uses. If that
	 * throws, it falls back to the still image. Returning true marks the error as handled.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		final String videoName = VideoHolder.INSTANCE
				.getVideoNameByWeatherIcon(weatherIconId);
		final String videoFullName = VideoHolder.INSTANCE
				.getVideoFullName(videoName);
		File videoPath = VideoHolder.INSTANCE.getVideoPath(videoFullName);
		try {
			mp.reset();
			mp.setDataSource(videoPath.getAbsolutePath());
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			setImageBg();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			setImageBg();
		} catch (IOException e) {
			e.printStackTrace();
			setImageBg();
		}
		return true;
	}

	/**
	 * Runs on every resume. It reattaches the click listeners, assigns the two arrow fields and
	 * makes the current weather icon visible. The purchase icon is shown and wired only for users
	 * who are not subscribed.
	 */
	private void initSettings() {
		final ImageView imgSettings = (ImageView) findViewById(R.id.imgSettings);
		imgSettings.setOnClickListener(this);

		final LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
		topBar.setOnClickListener(this);

		final LinearLayout bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		bottomBar.setOnClickListener(this);

		imgNextArrow = (ImageView) findViewById(R.id.imgNextArrow);
		imgNextArrow.setOnClickListener(this);

		imgPreviousArrow = (ImageView) findViewById(R.id.imgPreviousArrow);
		imgPreviousArrow.setOnClickListener(this);

		final ImageView imgRadar = (ImageView) findViewById(R.id.imgRadar);
		imgRadar.setOnClickListener(this);

		final ImageView imgCameraShare = (ImageView) findViewById(R.id.imgCameraShare);
		imgCameraShare.setOnClickListener(this);

		final ImageView imgCurWeatherIcon = (ImageView) findViewById(R.id.imgCurWeatherIcon);
		imgCurWeatherIcon.setOnClickListener(this);
		imgCurWeatherIcon.setVisibility(View.VISIBLE);

		if (!SettingsPref.isSubscribedWUnderground(getApplicationContext())) {
			ImageView imgInApp = (ImageView) findViewById(R.id.imgInApp);
			imgInApp.setVisibility(View.VISIBLE);
			imgInApp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeatherDetailActivity.this,
							WeatherInAppActivity.class);
					startActivity(intent);
				}
			});
		} else {
			ImageView imgInApp = (ImageView) findViewById(R.id.imgInApp);
			imgInApp.setVisibility(View.GONE);
		}
	}

	/**
	 * Formats the current time in the chosen 12 or 24 hour style. If the setting is neither, the
	 * text is empty.
	 */
	private void initTime() {
		final Date currentDate = new Date();
		String formattedHour = "";
		if (SettingsPref.getTimeFormat(this) == SettingsTime.TIME12) {
			formattedHour = CLOCK_12.format(currentDate);
		} else if (SettingsPref.getTimeFormat(this) == SettingsTime.TIME24) {
			formattedHour = CLOCK_24.format(currentDate);
		}
		// Looked up once and cached, since this runs on every clock tick.
		if (txtClock == null)
			txtClock = (TextView) findViewById(R.id.txtClock);
		txtClock.setText(formattedHour);
	}

	/**
	 * Fills the Now panel from the weather passed in, or from the stored weather when it is null.
	 * It replaces both lists, uses the first day for sunrise, sunset and the low and high, and
	 * finally picks the video or image background.
	 */
	private void initWeather(PremiumWeather premiumWeather) {
		if (premiumWeather == null) {
			premiumWeather = PremiumWeatherDAO
					.getPremiumWeather(SettingsPref
							.getWeatherService(getApplicationContext()));
		}
		// curWeatherHourlyPos is not reset here. If the new list is shorter, the page builders'
		// bounds checks fall back to a fresh Weather.
		weatherList = premiumWeather.getWeathers();
		forecastSummaryList = premiumWeather.getForecastSummary();
		final CurrentCondition currentCondition = premiumWeather
				.getCurrentCondition();

		Weather weather = null;
		// An empty list leaves a fresh Weather, whose astronomy may be null; the checks below then
		// show empty text.
		if (weatherList.size() >= 1) {
			weather = weatherList.get(0);
		} else {
			weather = new Weather();
		}
		final Astronomy todaysAstronomy = weather.getAstronomy();
		final TextView txtSunRise = (TextView) findViewById(R.id.txtSunRise);
		if (todaysAstronomy != null) {
			txtSunRise.setText(todaysAstronomy.getSunrise());
		} else {
			txtSunRise.setText("");
		}
		final TextView txtMoonRise = (TextView) findViewById(R.id.txtMoonRise);
		if (todaysAstronomy != null) {
			txtMoonRise.setText(todaysAstronomy.getSunset());
		} else {
			txtMoonRise.setText("");
		}

		// Temp
		final TextView txtTemp = (TextView) findViewById(R.id.txtTemp);
		final TextView txtLowTemp = (TextView) findViewById(R.id.txtLowTemp);
		final TextView txtHiTemp = (TextView) findViewById(R.id.txtHiTemp);
		final TextView txtWind = (TextView) findViewById(R.id.txtWind);

		final SettingsUnit settingsUnit = SettingsPref.getWeatherUnit(this);
		// A unit that is neither FARENHEIT nor CELSIUS leaves these four views as they were.
		if (settingsUnit == SettingsUnit.FARENHEIT) {
			txtTemp.setText(currentCondition.getTemp_F() + getString(R.string.sign_degree_f));

			txtLowTemp.setText(weather.getMintempF() + getString(R.string.sign_degree_f));
			txtHiTemp.setText(weather.getMaxtempF() + getString(R.string.sign_degree_f));

			// Wind
			txtWind.setText("Wind: " + currentCondition.getWinddir16Point()
					+ " " + currentCondition.getWindspeedMiles() + " Mph");
		} else if (settingsUnit == SettingsUnit.CELSIUS) {
			txtTemp.setText(currentCondition.getTemp_C() + getString(R.string.sign_degree_c));

			txtLowTemp.setText(weather.getMintempC() + getString(R.string.sign_degree_c));
			txtHiTemp.setText(weather.getMaxtempC() + getString(R.string.sign_degree_c));

			// Wind
			txtWind.setText("Wind: " + currentCondition.getWinddir16Point()
					+ " " + currentCondition.getWindspeedKmph() + " Kmh");
		}
		// Must be set before the background is chosen at the end of this method, because playVideo
		// and setImageBg both read it.
		weatherIconId = IconHolder.INSTANCE.getWeatherIcon(currentCondition
				.getWeatherIconUrl());
		final ImageView imgCurWeatherIcon = (ImageView) findViewById(R.id.imgCurWeatherIcon);
		imgCurWeatherIcon.setImageResource(weatherIconId);
		// City
		final TextView txtCity = (TextView) findViewById(R.id.txtCity);
		txtCity.setText(premiumWeather.getCity());

		// Condition
		final TextView txtCondition = (TextView) findViewById(R.id.txtCondition);
		txtCondition.setText(currentCondition.getWeatherDesc());

		final TextView txtHumidity = (TextView) findViewById(R.id.txtHumidity);
		txtHumidity.setText(currentCondition.getHumidity() + "%");

		final TextView txtVisibility = (TextView) findViewById(R.id.txtVisibility);
		txtVisibility.setText(currentCondition.getVisibility() + "km");

		final TextView txtPrecipitation = (TextView) findViewById(R.id.txtPrecipitation);
		txtPrecipitation
				.setText(currentCondition.getPrecipMM() + " mm");

		// Cloud Cover Or Feels Like
		final TextView txtCloudCoverTitle = (TextView) findViewById(R.id.txtCloudCoverTitle);

		final TextView txtCloudCover = (TextView) findViewById(R.id.txtCloudCover);
		// Service "102" shows the feels-like temperature in the cloud cover slot; every other
		// service shows cloud cover as a percentage.
		if (SettingsPref
				.getWeatherService(getApplicationContext())
				.equals("102")) {
			txtCloudCoverTitle.setText(getString(R.string.feelslike_));
			if (settingsUnit == SettingsUnit.FARENHEIT) {
				txtCloudCover.setText(currentCondition.getFeelslike_f() + getString(R.string.sign_degree_f));
			} else {
				txtCloudCover.setText(currentCondition.getFeelslike_c() + getString(R.string.sign_degree_c));
			}
		} else {
			txtCloudCoverTitle.setText(getString(R.string.cloud_cover_));
			txtCloudCover.setText(currentCondition.getCloudcover() + "%");
		}

		final TextView txtPressure = (TextView) findViewById(R.id.txtPressure);
		txtPressure.setText(currentCondition.getPressure() + "mb");

		// Show Radar/Satellite and MoonPhase
		if (SettingsPref
				.getWeatherService(getApplicationContext())
				.equals("102")) {
			findViewById(R.id.llRadarSatellite).setVisibility(View.VISIBLE);
			findViewById(R.id.lineRadarSatellite)
					.setVisibility(View.VISIBLE);
			// A negative value hides the moon row and its line; 0 and above picks one of five
			// images.
			final int percentIlluminated = currentCondition
					.getPercentIlluminated();
			if (percentIlluminated >= 0) {
				findViewById(R.id.llMoonPhase).setVisibility(View.VISIBLE);
				findViewById(R.id.lineMoonPhase)
						.setVisibility(View.VISIBLE);
				final TextView txtMoonPhase = (TextView) findViewById(R.id.txtMoonPhase);
				txtMoonPhase.setText(percentIlluminated + "%");

				final ImageView ivMoonPhase = (ImageView) findViewById(R.id.ivMoonPhase);
				// Each upper bound is inclusive: 10 gives moon0, 35 gives moon1, 60 gives moon2,
				// 90 gives moon3 and 95 gives moon4.
				if (percentIlluminated >= 0 && percentIlluminated <= 10) {
					ivMoonPhase.setImageResource(R.drawable.moon0);
				} else if (10 < percentIlluminated
						&& percentIlluminated <= 40) {
					ivMoonPhase.setImageResource(R.drawable.moon1);
				} else if (40 < percentIlluminated
						&& percentIlluminated <= 60) {
					ivMoonPhase.setImageResource(R.drawable.moon2);
				} else if (60 < percentIlluminated
						&& percentIlluminated <= 90) {
					ivMoonPhase.setImageResource(R.drawable.moon3);
				} else {
					ivMoonPhase.setImageResource(R.drawable.moon4);
				}
			} else {
				findViewById(R.id.llMoonPhase).setVisibility(View.GONE);
				findViewById(R.id.lineMoonPhase).setVisibility(
						View.GONE);
			}
		} else if (SettingsPref
				.getWeatherService(getApplicationContext())
				.equals("103")) {

			// show radar link for OpenWeatherMap
			findViewById(R.id.llRadarSatellite).setVisibility(View.VISIBLE);
			findViewById(R.id.lineRadarSatellite)
					.setVisibility(View.VISIBLE);

			// Hide MoonPhase
			findViewById(R.id.llMoonPhase).setVisibility(View.GONE);
			findViewById(R.id.lineMoonPhase).setVisibility(
					View.GONE);

		} else {

			// Hide MoonPhase
			findViewById(R.id.llMoonPhase).setVisibility(View.GONE);

			// Hide Radar/Satellite
			findViewById(R.id.llRadarSatellite).setVisibility(View.GONE);
			// Hide Moon Line
			findViewById(R.id.lineMoonPhase).setVisibility(
					View.GONE);
			// Hide Radar Line
			findViewById(R.id.lineRadarSatellite)
					.setVisibility(View.GONE);
		}

		// Either video or still image, never both: each path hides the other view.
		if (SettingsPref.useVideoBackground(this)) {
			imgBg.setVisibility(View.GONE);
			imgBg.setBackgroundDrawable(null);
			playVideo();
		} else {
			setImageBg();
		}
	}

	/**
	 * Service "102" fetches a radar image, and every other service opens the web radar map.
	 */
	public void onRadarSatelliteClick(View v) {
		if (SettingsPref
				.getWeatherService(getApplicationContext())
				.equals("102")) {
			loadRadarImage();
		} else {
			loadCloudRadarMap();
		}
	}

	/**
	 * Sets isRadarImage before openCurWeather so that it shows the map view instead of the current
	 * weather holder. The page then loads with JavaScript and zoom controls on.
	 */
	private void loadCloudRadarMap() {
		isRadarImage = true;
		openCurWeather();
		WebView wvRadarMap = (WebView) findViewById(R.id.wvRadarMap);
		wvRadarMap.getSettings().setBuiltInZoomControls(true);
		wvRadarMap.getSettings().setJavaScriptEnabled(true);
		// Each call installs a new client with its own DialogHelper. The loading dialog opens when
		// a page starts and closes when it finishes.
		wvRadarMap.setWebViewClient(new WebViewClient() {
			private final DialogHelper dHelper = new DialogHelper();

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dHelper.showLoadingDialog(WeatherDetailActivity.this,
						"Loading radar map..");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dHelper.closeLoadingDialog();
			}
		});
		wvRadarMap.loadUrl("http://www.openweathermap.org/help/tiles.html?opacity=0.6&l=clouds");
	}

	/**
	 * Needs a stored city; without one it shows the location settings dialog. A null bitmap from
	 * the task shows a toast and leaves the view unchanged.
	 */
	private void loadRadarImage() {
		// Load using City, Region
		final String city = SettingsPref
				.getSettingsCity(getApplicationContext());
		if (city != null && !city.equals("")) {
			LoadRadarImageTask loadRadarImageTask = new LoadRadarImageTask(this) {
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if (result != null) {
						// The flag is set before openCurWeather so that the radar panel is the one
						// made visible.
						isRadarImage = true;
						openCurWeather();
						((GestureImageView) findViewById(R.id.ivRadarImage))
								.setImageBitmap(result);
					} else {
						Toast.makeText(WeatherDetailActivity.this, "Try again!",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			loadRadarImageTask.execute();
		} else {
			showSettingsDialog(getString(R.string.cant_fin_your_location));
		}
	}

	/**
	 * Shows the still image that VideoHolder pairs with weatherIconId and hides the video view.
	 */
	private void setImageBg() {
		imgBg.setVisibility(View.VISIBLE);
		video.setVisibility(View.GONE);
		final int videoIconId = VideoHolder.INSTANCE
				.getImageNameByWeatherIcon(weatherIconId);
		imgBg.setImageResource(videoIconId);
	}

	/**
	 * Plays the video paired with weatherIconId when its file exists, and otherwise falls back to
	 * the still image. Looping and error handling are set in onPrepared.
	 */
	private void playVideo() {
		imgBg.setVisibility(View.GONE);
		imgBg.setImageDrawable(null);
		video.setVisibility(View.VISIBLE);
		final String videoName = VideoHolder.INSTANCE
				.getVideoNameByWeatherIcon(weatherIconId);
		final String videoFullName = VideoHolder.INSTANCE
				.getVideoFullName(videoName);
		File videoPath = VideoHolder.INSTANCE.getVideoPath(videoFullName);
		if (videoPath.exists()) {
			video.setVideoPath(videoPath.getAbsolutePath());
			video.setOnPreparedListener(this);
			video.start();
		} else {
			setImageBg();
		}
	}

	/**
	 * Shows the Now view. It sets isNowWeather, hides all three day panels, titles the page "Now"
	 * and shows both arrows. With isRadarImage set it shows the radar map for service "103" and
	 * the full satellite view for the others; otherwise it shows the current weather holder.
	 */
	private void openCurWeather() {
		isNowWeather = true;

		ListView listHourlies = (ListView) findViewById(R.id.listHourlies);
		listHourlies.setVisibility(View.GONE);
		ScrollView scrollForecastSummary = (ScrollView) findViewById(R.id.scrollForecastSummary);
		scrollForecastSummary.setVisibility(View.GONE);
		LinearLayout llForecastDayOWM = (LinearLayout) findViewById(R.id.llForecastDayOWM);
		llForecastDayOWM.setVisibility(View.GONE);

		TextView txtWeatherDayTitle = (TextView) findViewById(R.id.txtWeatherDayTitle);
		txtWeatherDayTitle.setText("Now");
		imgNextArrow.setVisibility(View.VISIBLE);
		imgPreviousArrow.setVisibility(View.VISIBLE);

		if (isRadarImage) {
			ScrollView scrollCurWeatherHolder = (ScrollView) findViewById(R.id.scrollCurWeatherHolder);
			scrollCurWeatherHolder.setVisibility(View.GONE);
			findViewById(R.id.llInApp).setVisibility(View.GONE);
			if (SettingsPref.getWeatherService(getApplicationContext())
					.equals("103")) {
				findViewById(R.id.llRadarMap).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.llRadarSatelliteFullView).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.llCurWeatherHolder).setVisibility(View.VISIBLE);
			ScrollView scrollCurWeatherHolder = (ScrollView) findViewById(R.id.scrollCurWeatherHolder);
			scrollCurWeatherHolder.setVisibility(View.VISIBLE);
			findViewById(R.id.llInApp).setVisibility(View.GONE);
		}
	}

	/**
	 * With the radar open, it restores the current weather holder, hides the radar view that
	 * matches the service and drops the radar bitmap. Otherwise it hides the current weather
	 * holder. isNowWeather is left as is.
	 */
	private void closeCurWeather() {
		if (isRadarImage) {
			isRadarImage = false;
			ScrollView scrollCurWeatherHolder = (ScrollView) findViewById(R.id.scrollCurWeatherHolder);
			scrollCurWeatherHolder.setVisibility(View.VISIBLE);
			if (SettingsPref.getWeatherService(getApplicationContext())
					.equals("103")) {
				findViewById(R.id.llRadarMap).setVisibility(View.GONE);
			} else {
				findViewById(R.id.llRadarSatelliteFullView).setVisibility(View.GONE);
			}

			((GestureImageView) findViewById(R.id.ivRadarImage))
					.setImageDrawable(null);
		} else {
			findViewById(R.id.llCurWeatherHolder).setVisibility(View.GONE);
			ScrollView scrollCurWeatherHolder = (ScrollView) findViewById(R.id.scrollCurWeatherHolder);
			scrollCurWeatherHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * With useCity set, it loads by the stored city straight away; otherwise it updates the
	 * location first, and that path then loads.
	 */
	private void loadWeather() {
		if (SettingsPref.useCity(getApplicationContext())) {
			loadWeatherFromApi();
		} else {
			updateLocationAndLoadWeather();
		}
	}

	/**
	 * Shows a loading dialog and asks for a location. On success it stores the city, region and
	 * useCity false, then loads. When no provider is found it offers the location settings and
	 * does not load. Any other error retries with LocationUtils and then follows the success
	 * steps.
	 */
	private void updateLocationAndLoadWeather() {
		if (dHelper == null)
			dHelper = new DialogHelper();
		dHelper.showLoadingDialog(this, "Updating location...");
		final LocationUpdateHandler locationUpdateHandler = new LocationUpdateHandler(
				this);
		locationUpdateHandler
				.setLocationUpdateListerner(new LocationUpdateHandler.LocationUpdate() {
					@Override
					public void onLocationFindSucess(final Location location) {
						final String cityName = locationUpdateHandler
								.getCityName(location);
						if (cityName != null && !cityName.equals("")) {
							SettingsPref.setSettingsCity(
									WeatherDetailActivity.this, cityName);
							SettingsPref.setSettingsRegion(
									WeatherDetailActivity.this,
									locationUpdateHandler
											.getCountryName(location));
							// The two-argument useCity stores the flag; here it is stored as false
							// after a city is found.
							SettingsPref.useCity(
									WeatherDetailActivity.this, false);
							Toast.makeText(WeatherDetailActivity.this,
									cityName, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WeatherDetailActivity.this,
									R.string.cant_fin_your_location,
									Toast.LENGTH_LONG).show();
						}
						dHelper.closeLoadingDialog();
						// Runs even when no city name was found. loadWeatherFromApi then uses any
						// city stored earlier, or shows the settings dialog when none is stored.
						loadWeatherFromApi();
					}

					@Override
					public void onLocationFindError(final String msg) {
						if (msg
								.equals(LocationUpdateHandler.ERROR_PROVIDER_NOT_FOUND)) {
							final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									WeatherDetailActivity.this);
							alertDialogBuilder
									.setTitle("Location Settings");
							alertDialogBuilder
									.setMessage(
											"This application requires enable network connection to work properly.please make sure you enable this in your device settings")
									.setCancelable(false)
									.setPositiveButton(
											"Settings",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													startActivity(new Intent(
															android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
												}
											})
									.setNegativeButton(
											"Back",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													dialog.cancel();
												}
											});
							final AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog.show();
							// Only the dialog is closed on this path; no weather load is started.
							dHelper.closeLoadingDialog();
						} else {
							// The fallback location feeds the same city, region and load steps as
							// onLocationFindSucess.
							final Location location = LocationUtils
									.getAccurateLocation(getApplicationContext());

							final String cityName = locationUpdateHandler
									.getCityName(location);
							if (cityName != null && !cityName.equals("")) {
								SettingsPref.setSettingsCity(
										WeatherDetailActivity.this, cityName);
								SettingsPref.setSettingsRegion(
										WeatherDetailActivity.this,
										locationUpdateHandler
												.getCountryName(location));
								SettingsPref.useCity(
										WeatherDetailActivity.this, false);
								Toast.makeText(WeatherDetailActivity.this,
										cityName, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WeatherDetailActivity.this,
										R.string.cant_fin_your_location,
										Toast.LENGTH_LONG).show();
							}
							dHelper.closeLoadingDialog();
							loadWeatherFromApi();
						}
					}
				});
		locationUpdateHandler.requestForLocation();
	}

	/**
	 * Starts a weather load for the stored city. With no city it shows the settings dialog
	 * instead.
	 */
	private void loadWeatherFromApi() {
		// Load using City, Region
		final String city = SettingsPref
				.getSettingsCity(getApplicationContext());
		if (city != null && !city.equals("")) {
			// Start a new load only when no other load is running
			if (loadPremiumWeatherTask2 == null
					|| loadPremiumWeatherTask2.getStatus() == AsyncTask.Status.FINISHED) {
				loadPremiumWeatherTask2 = new LoadPremiumWeatherTask2(
						this, true) {
					@Override
					protected void onPostExecute(PremiumWeather result) {
						super.onPostExecute(result);
						// Cleared first so a later call can start a fresh load, even if drawing
						// the result below fails.
						loadPremiumWeatherTask2 = null;
						if (result != null) {
							initWeather(result);
						} else {
							// Any exception from showing the failure dialog is dropped, so a
							// failed load never throws out of onPostExecute.
							try {
								showSettingsDialog(getString(R.string.weather_loading_failed_please_try_again));
							} catch (Exception e) {

							}
						}
					}
				};
				loadPremiumWeatherTask2.execute();
			}
		} else {
			showSettingsDialog(getString(R.string.cant_fin_your_location));
		}
	}

	/**
	 * "Yes" opens the settings screen through positiveListener; "No" has no listener and only
	 * closes the dialog.
	 */
	private void showSettingsDialog(String title) {
		new AlertDialog.Builder(this)
				.setIcon(0)
				.setTitle(title)
				.setMessage(
						"Please check your location settings. Want to open settings screen now?")
				.setPositiveButton("Yes", positiveListener)
				.setNegativeButton("No", null).show();
	}

	/**
	 * One listener is shared by every settings dialog this activity shows.
	 */
	private final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			startSettingsActivity();
		}
	};

	private void startSettingsActivity() {
		final Intent intent = new Intent(this, SettingsPrefActivity.class);
		startActivity(intent);
	}
}

/*
 * Lets the user pick a city for a home-screen widget, then hands off to a theme screen that
 * subclasses choose through openThemeScreen. The text field starts with the city and region stored
 * in SettingsPref. The search button looks the typed text up with LoadCitiesFromWorldWeatherTask
 * and lists the matches in a dialog. The location button works the city out from the device
 * position instead. Both paths store the city and country in SettingsPref before opening the theme
 * screen. The theme screen's result is passed on as this activity's result, carrying the widget ID
 * read from the launching intent.
 */
package com.galrobex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jd.utils.Utils;
import com.galrobex.R;
import com.galrobex.settings.SettingsPref;
import com.galrobex.tasks.LoadCitiesFromWorldWeatherTask;
import com.galrobex.utils.DialogHelper;
import com.galrobex.utils.LocationUpdateHandler;
import com.galrobex.utils.LocationUpdateHandler.LocationUpdate;
import com.galrobex.utils.LocationUtils;
import com.galrobex.weather.vo.CityDetail;

import java.util.ArrayList;

public abstract class BaseActivity extends LicenseActivity implements
		OnClickListener {
	private EditText editCity;
	/**
	 * Holds the text the field was prefilled with, so a search with unchanged text skips the
	 * lookup and reuses the stored city.
	 */
	private String savedQuery;
	/**
	 * Holds the result-list dialog so that an item click can dismiss it.
	 */
	private Dialog aDialog;
	/**
	 * Widget ID from the launching intent, or 0 if the extra is absent; it is sent back with a
	 * successful result.
	 */
	protected int widgteId;
	private final DialogHelper dHelper = new DialogHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_base);
		initView();
		getWidgetId();
		// Builds the prefill text: city "Oslo" with region "Norway" gives "Oslo, Norway", no city
		// but region "Norway" gives "Norway", and neither gives "".
		String cityName = SettingsPref.getSettingsCity(this);
		String regionName = SettingsPref.getSettingsRegion(this);
		StringBuilder sb = new StringBuilder();

		if (cityName != null) {
			sb.append(cityName);
			if (regionName != null && !regionName.equals("")) {
				sb.append(", " + regionName);
			}
		} else {
			if (regionName != null && !regionName.equals("")) {
				sb.append(regionName);
			}
		}
		// Set before the field is filled so that loadCitiesFromWorldWeather can compare the field
		// against it.
		savedQuery = sb.toString();
		editCity = (EditText) findViewById(R.id.editCity);
		editCity.setText(sb.toString());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// The soft keyboard is hidden before searching so it does not cover the result dialog
			// or the toasts.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editCity.getWindowToken(), 0);
			loadCitiesFromWorldWeather();
			break;
		case R.id.btnLocation:
			loadCityNameFromLocation();
			break;
		case R.id.btnExit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A widget configuration screen that returns RESULT_CANCELED tells the host not to place
		// the widget.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result from the launched screen ends this one with the widget ID, as the
		// app-widget configuration contract requires. Any other result cancels setup.
		if (resultCode == RESULT_OK) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgteId);
			setResult(RESULT_OK, resultValue);
			finish();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	// //////////////////////
	// private Methods
	// //////////////////////

	private void loadCitiesFromWorldWeather() {

		// The connection check comes first, so even unchanged text is refused while offline.
		if (!Utils.Network.isOn(this)) {
			Toast.makeText(this, R.string.no_internet_connection,
					Toast.LENGTH_LONG).show();
			return;
		}

		String city = editCity.getText().toString();
		// This comparison runs before the empty check, so an empty field with nothing saved also
		// goes straight to the theme screen.
		if (savedQuery.equals(city)) {
			openThemeScreen();
			return;
		}
		if (city == null || city.equals("")) {
			return;
		}

		LoadCitiesFromWorldWeatherTask task = new LoadCitiesFromWorldWeatherTask(
				BaseActivity.this) {
			@Override
			protected void onPostExecute(ArrayList<CityDetail> result) {
				super.onPostExecute(result);
				// A null or empty result list shows the "can't find" toast instead of the dialog.
				if (result != null && result.size() > 0) {
					if (result.size() > 0) {
						showSearchResultCitiesDialog(result);
					} else {
						Toast.makeText(BaseActivity.this,
								R.string.cant_fin_your_location,
								Toast.LENGTH_LONG).show();
					}
				} else {
					// SHOW TOAST HERE NO CITY FOUND.
					Toast.makeText(BaseActivity.this,
							R.string.cant_fin_your_location, Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		// The typed text is the task's first parameter; the second one is passed as an empty
		// string.
		task.execute(new String[] { city, "" });
	}

	/**
	 * Shows a loading dialog, then asks LocationUpdateHandler for a position. Every listener
	 * branch closes that dialog once it has handled the outcome.
	 */
	private void loadCityNameFromLocation() {
		// SHOW RUNNING PROGRESS DIALOG
		dHelper.showLoadingDialog(BaseActivity.this);
		final LocationUpdateHandler locationUpdateHandler = new LocationUpdateHandler(
				BaseActivity.this);

		locationUpdateHandler
				.setLocationUpdateListerner(new LocationUpdate() {
					@Override
					public void onLocationFindSucess(Location location) {

						// A position that resolves to no city name, or an empty one, only shows a
						// toast, and the user stays on this screen.
						String cityName = locationUpdateHandler
								.getCityName(location);
						if (cityName != null && !cityName.equals("")) {
							// LOCATION FOUND,
							// GO TO THE THEME SCREEN.
							SettingsPref.setSettingsCity(BaseActivity.this,
									cityName);
							SettingsPref.setSettingsRegion(BaseActivity.this,
									locationUpdateHandler
											.getCountryName(location));
							Log.e("log_tag",
									"location(base activity): "
											+ locationUpdateHandler
													.getCountryName(location));
							openThemeScreen();
							// Location-based picks set useCity to false, while a pick from the
							// search list sets it to true.
							SettingsPref.useCity(BaseActivity.this, false);
						} else {
							// SHOW TOAST HERE CITY NOT FOUND.
							Toast.makeText(BaseActivity.this,
									R.string.cant_fin_your_location,
									Toast.LENGTH_LONG).show();
						}

						// CLOSE PROGRESS DIALOG HERE.
						dHelper.closeLoadingDialog();
					}

					@Override
					public void onLocationFindError(String msg) {
						// A missing location provider gets a dialog that opens the system location
						// settings. Any other error falls back to
						// LocationUtils.getAccurateLocation.
						if (msg.equals(LocationUpdateHandler.ERROR_PROVIDER_NOT_FOUND)) {
							// no network location provider found
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									BaseActivity.this);

							// set title
							alertDialogBuilder.setTitle("Location Settings");

							// set dialog message
							alertDialogBuilder
									.setMessage(
											"This application requires enable network connection to work properly.please make sure you enable this in your device settings")
									.setCancelable(false)
									.setPositiveButton(
											"Settings",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// if this button is clicked, open
													// the location settings
													startActivity(new Intent(
															Settings.ACTION_LOCATION_SOURCE_SETTINGS));
												}
											})
									.setNegativeButton(
											"Back",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													// if this button is clicked, just close
													// the dialog box and do nothing
													dialog.cancel();
												}
											});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder
									.create();

							// show it
							alertDialog.show();

						} else {
							// fall back to the location from LocationUtils
							Location location = LocationUtils
									.getAccurateLocation(getApplicationContext());
							// The fallback path stores the result and opens the theme screen the
							// same way the success path does, and it also shows the found city
							// name in a short toast.
							String cityName = locationUpdateHandler
									.getCityName(location);
							if (cityName != null && !cityName.equals("")) {
								SettingsPref.setSettingsCity(BaseActivity.this,
										cityName);
								SettingsPref
										.setSettingsRegion(
												BaseActivity.this,
												locationUpdateHandler
														.getCountryName(location));
								openThemeScreen();
								SettingsPref.useCity(BaseActivity.this, false);
								Toast.makeText(BaseActivity.this, cityName,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BaseActivity.this,
										R.string.cant_fin_your_location,
										Toast.LENGTH_LONG).show();
							}

						}
						// CLOSE PROGRESS DIALOG HERE.
						dHelper.closeLoadingDialog();

					}
				});

		locationUpdateHandler.requestForLocation();

	}

	// //////////////////////
	// utility Methods
	// //////////////////////

	private void initView() {

		// Each of the three buttons goes to this activity's onClick, which tells them apart by
		// view ID.
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(this);

		Button btnLocation = (Button) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(this);

		Button btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
	}

	/**
	 * Shows the City List
	 * 
	 * @param result
	 *            , list of City.
	 */
	public void showSearchResultCitiesDialog(
			final ArrayList<CityDetail> result) {

		// Each list row reads "city,\ncountry", so the country appears on a second line.
		android.app.AlertDialog.Builder bDialog = new android.app.AlertDialog.Builder(
				this);

		bDialog.setTitle("Select from Result");
		bDialog.setIcon(0);
		ListView listView = new ListView(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (aDialog != null) {
					aDialog.dismiss();
				}
				// A tapped row stores that entry's city and country, marks the choice as a
				// searched city, and opens the theme screen. The dialog's positive button has no
				// listener, so it only closes the list.
				SettingsPref.useCity(BaseActivity.this, true);
				SettingsPref.setSettingsCity(BaseActivity.this,
						result.get(position).cityName);
				SettingsPref.setSettingsRegion(BaseActivity.this,
						result.get(position).countryName);
				openThemeScreen();
			}
		});

		String[] strings = new String[result.size()];
		for (int i = 0; i < result.size(); i++) {
			strings[i] = result.get(i).cityName + ",\n"
					+ result.get(i).countryName;
		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, strings);
		listView.setAdapter(adapter);
		bDialog.setView(listView);
		bDialog.setPositiveButton(getString(R.string.cancel), null);
		aDialog = bDialog.create();
		aDialog.show();
	}

	private void getWidgetId() {
		// Reads the ID into the field that onActivityResult returns; it runs in onCreate before
		// any result can arrive.
		widgteId = this.getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
	}

	// //////////////////////
	// Abstract Methods
	// //////////////////////

	protected abstract void openThemeScreen();
}

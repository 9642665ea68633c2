/*
 * Runs the WeatherFacade city search off the UI thread, with params[0] as the city and params[1]
 * as the country. A loading dialog stays up from onPreExecute until onPostExecute, both on the UI
 * thread.
 */
package com.galrobex.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galrobex.dao.WeatherFacade;
import com.galrobex.utils.DialogHelper;
import com.galrobex.weather.vo.CityDetail;

import java.util.ArrayList;

/**
 * Searches the cities matching a city and a country (the two parameters), with the loading
 * dialog.
 */
public class LoadCitiesFromWorldWeatherTask extends AsyncTask<String, Void, ArrayList<CityDetail>> {

	private final Context mContext;
	private final DialogHelper dHelper = new DialogHelper();

	public LoadCitiesFromWorldWeatherTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		dHelper.showLoadingDialog(mContext, "Searching cities..");
	}

	@Override
	protected ArrayList<CityDetail> doInBackground(String... params) {
		// Fewer than two parameters throws ArrayIndexOutOfBoundsException here.
		return WeatherFacade.loadCitiesFromWorldWeather(params[0], params[1]);
	}

	@Override
	protected void onPostExecute(ArrayList<CityDetail> result) {
		dHelper.closeLoadingDialog();
	}
}

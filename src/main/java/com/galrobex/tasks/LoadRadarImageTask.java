/*
 * Fetches the radar image for the saved city and region in the background. A loading dialog is
 * shown from the start until the task finishes.
 */
package com.galrobex.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.galrobex.dao.WeatherFacade;
import com.galrobex.settings.SettingsPref;
import com.galrobex.utils.DialogHelper;

/**
 * Loads the radar/satellite image of the saved city and region, with the loading dialog.
 */
public class LoadRadarImageTask extends AsyncTask<Void, Void, Bitmap> {

	private final Context mContext;
	private final DialogHelper dHelper = new DialogHelper();

	public LoadRadarImageTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		dHelper.showLoadingDialog(mContext, "Loading radar image..");
	}

	@Override
	protected Bitmap doInBackground(Void... voids) {
		// Both settings are read when the task runs, not when it is built. Either value is null if
		// it was never saved.
		return WeatherFacade.loadRadarImage(SettingsPref.getSettingsCity(mContext),
				SettingsPref.getSettingsRegion(mContext));
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		dHelper.closeLoadingDialog();
	}
}

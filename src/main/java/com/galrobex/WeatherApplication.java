package com.galrobex;

import android.app.Application;

import com.galrobex.db.DatabaseFacade;

/**
 * Hands the application context to the database when the app starts.
 */
public class WeatherApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		DatabaseFacade.init(this);
	}
}

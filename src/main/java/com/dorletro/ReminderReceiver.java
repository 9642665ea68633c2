/*
 * Handles the reminder broadcast by showing a notification with the current weather for the
 * weather service chosen in settings. The text is the temperature in the chosen unit followed by
 * the city, the icon comes from the condition's icon URL, and tapping it opens
 * WeatherDetailActivity. Nothing is shown when no weather data is available.
 */
package com.dorletro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galrobex.R;
import com.galrobex.activities.WeatherDetailActivity;
import com.galrobex.dao.PremiumWeatherDAO;
import com.galrobex.settings.SettingsPref;
import com.galrobex.settings.SettingsUnit;
import com.galrobex.weather.IconHolder;
import com.galrobex.weather.vo.PremiumWeather;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		showNotification(context);
	}

	public void showNotification(Context context) {

		try {
			PremiumWeather premiumWeather = PremiumWeatherDAO.getPremiumWeather(SettingsPref.getWeatherService(context));
			// A null result, meaning no weather for that service, ends the method without a
			// notification.
			if (premiumWeather != null) {
				PremiumWeather.CurrentCondition currentCondition = premiumWeather.getCurrentCondition();

				StringBuilder b = new StringBuilder();
				// For example, a Fahrenheit setting gives the Fahrenheit temperature plus the
				// degree-F sign, then " - " and the city name.
				if (SettingsPref.getWeatherUnit(context) == SettingsUnit.FARENHEIT) {
					b.append(currentCondition.getTemp_F() + context.getString(R.string.sign_degree_f));
				} else {
					b.append(currentCondition.getTemp_C() + context.getString(R.string.sign_degree_c));
				}

				b.append(" - " + premiumWeather.getCity());

				int weatherIconId = IconHolder.INSTANCE.getWeatherIcon(currentCondition.getWeatherIconUrl());

				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification not = new Notification(weatherIconId, context.getString(R.string.app_name),
						System.currentTimeMillis());

				Intent newIntent = new Intent(context, WeatherDetailActivity.class);
				PendingIntent p = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				// The weather description becomes the title and the built temperature and city
				// string the body.
				not.setLatestEventInfo(context, currentCondition.getWeatherDesc(), b.toString(), p);
				not.flags = Notification.FLAG_AUTO_CANCEL;
				// The fixed id 0 makes each new reminder replace the previous one instead of
				// stacking.
				nm.notify(0, not);
			}
			
		} catch (Exception e) {
			// Any failure while reading data or building the notification is only logged, so the
			// receiver returns normally.
			Log.e("log_tag", "Error at show notification.");
			e.printStackTrace();
		}

	}
}

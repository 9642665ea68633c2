/*
 * Shows one row per Hourly of the given list, keeping the caller's list as it is. Each row's feed
 * time goes through formatTime, and that formatted time together with the icon URL chooses the
 * icon. The temperature unit is read from SettingsPref for every row, so a changed unit shows at
 * the next redraw.
 */
package com.galrobex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrobex.R;
import com.galrobex.settings.SettingsPref;
import com.galrobex.settings.SettingsUnit;
import com.galrobex.weather.IconHolder;
import com.galrobex.weather.vo.PremiumWeather.Hourly;

import java.util.List;

/**
 * One row per hourly entry: time, icon, temperature in the chosen unit and description.
 */
public class HourliesAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Hourly> mHourlies;

	public HourliesAdapter(Context context, List<Hourly> hourlies) {
		mContext = context;
		mHourlies = hourlies;
	}

	@Override
	public int getCount() {
		return mHourlies.size();
	}

	@Override
	public Object getItem(int position) {
		return mHourlies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets every field set again below, so it never keeps another hour's
		// values.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.row_hourly, parent, false);
		}
		Hourly hourly = mHourlies.get(position);
		String time = formatTime(hourly.getTime());
		((TextView) convertView.findViewById(R.id.txtHourlyTime)).setText(time);
		((ImageView) convertView.findViewById(R.id.imgHourlyIcon)).setImageResource(
				IconHolder.INSTANCE.getWeatherIconForHourlyList(hourly.getWeatherIconUrl(), time));
		String temp;
		// The unit is read from preferences for each row. Any unit other than FARENHEIT shows
		// Celsius.
		if (SettingsPref.getWeatherUnit(mContext) == SettingsUnit.FARENHEIT) {
			temp = hourly.getTemp_F() + mContext.getString(R.string.sign_degree_f);
		} else {
			temp = hourly.getTemp_C() + mContext.getString(R.string.sign_degree_c);
		}
		((TextView) convertView.findViewById(R.id.txtHourlyTemp)).setText(temp);
		((TextView) convertView.findViewById(R.id.txtHourlyDesc)).setText(hourly.getWeatherDesc());
		return convertView;
	}

	/**
	 * Feed times such as "900", "1430" and "0" as "09:00", "14:30" and "00:00".
	 */
	static String formatTime(String feedTime) {
		// Padding on the left with four zeros and keeping the last four characters turns "900"
		// into "0000900" and then "0900". A null or blank time gives "0000", which is shown as
		// "00:00".
		String digits = "0000" + (feedTime == null ? "" : feedTime.trim());
		digits = digits.substring(digits.length() - 4);
		return digits.substring(0, 2) + ":" + digits.substring(2);
	}
}

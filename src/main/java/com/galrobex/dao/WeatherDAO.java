package com.galrobex.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.galrobex.db.DatabaseFacade;
import com.galrobex.weather.vo.Weather;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the rows of the free feeds in table_weather, told apart by their source (1 Google, 2
 * World Weather Online).
 */
public class WeatherDAO {

	private static final String TABLE = "table_weather";

	private static final String WHERE_SOURCE = "source = ?";

	/**
	 * The rows of one source in the order they were saved, so the current conditions come first
	 * when they were saved first. An empty list when there are none.
	 */
	public static List<Weather> get(int source) {
		List<Weather> weathers = new ArrayList<Weather>();
		Cursor cursor = null;
		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		try {
			cursor = dbFacade.getAllRecords(TABLE, null, WHERE_SOURCE, String.valueOf(source));

			int indexSource = cursor.getColumnIndex("source");
			int indexDate = cursor.getColumnIndex("date");
			int indexDay = cursor.getColumnIndex("day");
			int indexCondition = cursor.getColumnIndex("condition");
			int indexIcon = cursor.getColumnIndex("icon");
			int indexTempC = cursor.getColumnIndex("temp_c");
			int indexTempF = cursor.getColumnIndex("temp_f");
			int indexLow = cursor.getColumnIndex("low");
			int indexHigh = cursor.getColumnIndex("high");
			int indexHumidity = cursor.getColumnIndex("humidity");
			int indexWind = cursor.getColumnIndex("wind");

			while (cursor.moveToNext()) {
				Weather weather = new Weather();
				weather.setSource(cursor.getInt(indexSource));
				weather.setDate(cursor.getString(indexDate));
				weather.setDay(cursor.getString(indexDay));
				weather.setCondition(cursor.getString(indexCondition));
				weather.setIcon(cursor.getString(indexIcon));
				weather.setTempC(cursor.getInt(indexTempC));
				weather.setTempF(cursor.getInt(indexTempF));
				weather.setLow(cursor.getInt(indexLow));
				weather.setHigh(cursor.getInt(indexHigh));
				weather.setHumidity(cursor.getString(indexHumidity));
				weather.setWind(cursor.getString(indexWind));
				weathers.add(weather);
			}
			return weathers;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbFacade.close();
		}
	}

	/**
	 * Deletes every row of the given source.
	 */
	public static void remove(long source) {
		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		try {
			dbFacade.delete(TABLE, WHERE_SOURCE, String.valueOf(source));
		} finally {
			dbFacade.close();
		}
	}

	/**
	 * Returns the new row id, or -1 when the row could not be inserted.
	 */
	public static long save(Weather weather) {
		ContentValues cv = new ContentValues();
		cv.put("source", weather.getSource());
		cv.put("date", weather.getDate());
		cv.put("day", weather.getDay());
		cv.put("condition", weather.getCondition());
		cv.put("icon", weather.getIcon());
		cv.put("temp_c", weather.getTempC());
		cv.put("temp_f", weather.getTempF());
		cv.put("low", weather.getLow());
		cv.put("high", weather.getHigh());
		cv.put("humidity", weather.getHumidity());
		cv.put("wind", weather.getWind());

		DatabaseFacade dbFacade = DatabaseFacade.instance().open();
		try {
			return dbFacade.save(TABLE, cv);
		} finally {
			dbFacade.close();
		}
	}
}

package com.galrobex.weather;

import android.os.Environment;

import com.galrobex.R;

import java.io.File;

/**
 * The background of each weather icon: a looping video kept on external storage, and the still
 * image shown without it. Both follow the four backgrounds EffectHolder sorts the icons into.
 */
public enum VideoHolder {
	INSTANCE;

	private static final String VIDEO_FOLDER = "Android/data/com.galrobex/videos";

	public String getVideoNameByWeatherIcon(int weatherIconId) {
		switch (EffectHolder.INSTANCE.getEffectImage(weatherIconId)) {
		case R.drawable.effect_cloud:
			return "cloud";
		case R.drawable.effect_rain:
			return "rain";
		case R.drawable.effect_snow:
			return "snow";
		default:
			return "clear";
		}
	}

	public String getVideoFullName(String videoName) {
		return videoName + ".mp4";
	}

	/**
	 * The file where the app keeps that video; it may be absent.
	 */
	public File getVideoPath(String videoFullName) {
		return new File(new File(Environment.getExternalStorageDirectory(), VIDEO_FOLDER),
				videoFullName);
	}

	/**
	 * An icon EffectHolder does not sort shows the clear background.
	 */
	public int getImageNameByWeatherIcon(int weatherIconId) {
		int effect = EffectHolder.INSTANCE.getEffectImage(weatherIconId);
		return effect != 0 ? effect : R.drawable.effect_clear;
	}
}

/*
 * Maps each weather icon drawable id, the kind IconHolder returns, to one of four effect
 * drawables: clear, cloud, rain or snow. The single INSTANCE fills the HashMap once in its
 * constructor, and getEffectImage only reads it afterwards, returning 0 for an id with no entry.
 */
package com.galrobex.weather;

import com.galrobex.R;

import java.util.HashMap;
import java.util.Map;

public enum EffectHolder {
	INSTANCE;
	
	/**
	 * Keyed by icon resource id; each icon has one effect and several icons share one, e.g.
	 * icon_fog and icon_overcast both give effect_cloud.
	 */
	private final Map<Integer, Integer> effectMap = new HashMap<Integer, Integer>();
	
	private EffectHolder() {
		effectMap.put(R.drawable.icon_clear, R.drawable.effect_clear);
		effectMap.put(R.drawable.icon_cloudy, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_flurry, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_fog, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_hail, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_haze, R.drawable.effect_clear);
		effectMap.put(R.drawable.icon_ice, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_icesnow, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_light_rain, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_mostlysunny, R.drawable.effect_clear);
		effectMap.put(R.drawable.icon_n_clear, R.drawable.effect_clear);
		effectMap.put(R.drawable.icon_n_mostlysunny, R.drawable.effect_clear);
		effectMap.put(R.drawable.icon_n_partlycloudy, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_n_partlysunny, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_n_scatteredshowers, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_n_scatteredsnow, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_n_scatteredthunderstorms, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_overcast, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_partlycloudy, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_partlysunny, R.drawable.effect_cloud);
		effectMap.put(R.drawable.icon_rain, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_rainandsnow, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_scatteredshowers, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_scatteredsnow, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_scatteredthunderstorms, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_showers, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_snow, R.drawable.effect_snow);
		effectMap.put(R.drawable.icon_storm, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_thunderstorm, R.drawable.effect_rain);
		effectMap.put(R.drawable.icon_wind, R.drawable.effect_clear);
		
	}
	
	/**
	 * A missing key gives 0, which is not a valid resource id, so callers can test for it;
	 * icon_n_haze, which IconHolder returns for "hazy" at night, has no entry here and yields 0.
	 */
	public int getEffectImage(int weatherIconId) {
		Integer result = effectMap.get(weatherIconId);
		if(result == null) {
			result = 0;
		}
		
		return result.intValue();
	}
}

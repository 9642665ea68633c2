/*
 * Loads weather for the city and region saved in settings on a background thread, picks one of
 * three providers from the saved service setting, and records the outcome in the settings flags.
 * onPreExecute clears the location-changed flag and can show a loading dialog. doInBackground
 * calls the matching WeatherFacade loader. onPostExecute closes the dialog; on a non-null result
 * it stamps the update times and clears the location, service and language flags, and otherwise it
 * sets all three. For two of the providers, a language code is taken from the device locale
 * through a lookup table that is rebuilt on every call.
 */
package com.galrobex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galrobex.dao.WeatherFacade;
import com.galrobex.settings.SettingsPref;
import com.galrobex.utils.DialogHelper;
import com.galrobex.weather.vo.PremiumWeather;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The task takes no parameters, reports no progress and produces a PremiumWeather. An AsyncTask
 * instance can be executed only once, so each load needs a new task.
 */
public class LoadPremiumWeatherTask2 extends AsyncTask<Void, Void, PremiumWeather> {
	
	private Context mContext;
	private final DialogHelper dHelper = new DialogHelper();
	/**
	 * When false, neither dialog call is made, so the task can run without any UI. The constructor
	 * always overwrites this default of true.
	 */
	private boolean need_p_dialog = true;
	
	public LoadPremiumWeatherTask2(Context context, boolean need_p_dialog) {
		mContext = context;
		this.need_p_dialog = need_p_dialog;
	}

	@Override
	protected void onPreExecute() {
		// The flag is cleared before loading; onPostExecute sets it again only when the result is
		// null.
		SettingsPref.updateLocationChanged(mContext, false);
		if(need_p_dialog) {
			dHelper.showLoadingDialog(mContext, "Loading weather..");
		}
	}

	@Override
	protected PremiumWeather doInBackground(Void... voids) {
		// The result starts non-null, so when no city is saved the empty PremiumWeather is
		// returned and onPostExecute handles it like a successful load.
		PremiumWeather result = new PremiumWeather();
		String location = SettingsPref.getSettingsCity(mContext);
		String country = SettingsPref.getSettingsRegion(mContext);
		// A null or empty city skips all network loading.
		if(location != null && !location.equals("")) {
			String selectedWeatherApi = SettingsPref.getWeatherService(mContext);
			// "102" = Weather Underground, "103" = OpenWeatherMap, anything else = World Weather Online
			if(selectedWeatherApi.equals("102")) {
				Log.i("log_tag", "Weather data loading from weather underground.");
				result = WeatherFacade.loadWUnderground(location, country, getWUndergroundLangCodeByLocale());
			} else if(selectedWeatherApi.equals("103")) { 
				Log.i("log_tag", "Weather data loading from open weather map.");
				// OpenWeatherMap gets its code from the same table as Weather Underground, not
				// from a mapping of its own.
				result = WeatherFacade.loadOpenWeatherMap(location, country, getWUndergroundLangCodeByLocale());
			} else {
				Log.i("log_tag", "Weather data loading from world weather online.");
				// This path passes no language code.
				result = WeatherFacade.loadPremiumWorldWeather(location, country);
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(PremiumWeather result) {
		super.onPostExecute(result);
		if(need_p_dialog) {
			dHelper.closeLoadingDialog();
		}
		// A null result can only come from a WeatherFacade loader returning null. Setting all
		// three flags to true leaves the settings marked as changed.
		if(result != null) {
			// Both timestamps are milliseconds since the epoch, taken from two separate Date
			// objects, so they can differ slightly.
			SettingsPref.setAppLastUpdateDate(mContext, new Date().getTime());
			SettingsPref.setWidgetUpdateTime(mContext, new Date().getTime());
			SettingsPref.updateLocationChanged(mContext, false);
			SettingsPref.updateWeatherServiceChanged(mContext, false);
			SettingsPref.updateLangChanged(mContext, false);
		} else {
			SettingsPref.updateLocationChanged(mContext, true);
			SettingsPref.updateWeatherServiceChanged(mContext, true);
			SettingsPref.updateLangChanged(mContext, true);
		}
	}
	
	/**
	 * Builds the lookup key as the language, an underscore and the country, or just the bare
	 * language when the locale has no country. It returns the code of the first table entry whose
	 * list holds that exact key, or EN if none does. Example: locale de_AT gives key de_AT and
	 * code DL, and en_GB gives LI. Locale fr_LU matches nothing and yields EN, because the bare fr
	 * is only tried for locales without a country.
	 */
	private String getWUndergroundLangCodeByLocale() {
		
		ArrayList<LangCompare> langCompareList = new ArrayList<LangCompare>();
		
		createLangComapareList(langCompareList);
		
		String localeLangCode = Locale.getDefault().getLanguage();
		String countryCode = Locale.getDefault().getCountry();
		String lang = localeLangCode;
		// getCountry returns an empty string rather than null when there is no country, so this
		// test picks between the two key forms.
		if(countryCode != null && !countryCode.equals("")) {
			lang = lang + "_" + countryCode;
		}
		
		String wuCode = "EN"; 
		LangCompare langCompare = null;
		// This is a linear scan. No locale string appears in two entries, so the order of entries
		// does not change the result.
		for (int i = 0; i < langCompareList.size(); i++) {
			langCompare = langCompareList.get(i);
			if(langCompare.localeCodeList.contains(lang)) {
				wuCode = langCompare.wuCode;
				break;
			}
		}
		
		return wuCode;
	}
	
	/**
	 * Fills the given list in place, one entry per provider code, and several entries share EN. A
	 * locale string matches only when it is written exactly as the caller builds its key:
	 * lowercase language, underscore, uppercase country.
	 */
	private void createLangComapareList(ArrayList<LangCompare> langCompareList) {
		
		LangCompare lc;
		
		lc = new LangCompare();
		lc.wuCode = "AR";
		lc.localeCodeList.add("ar");
		lc.localeCodeList.add("ar_EG");
		lc.localeCodeList.add("ar_IL");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "BU";
		lc.localeCodeList.add("bg");
		lc.localeCodeList.add("bg_BG");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "CA";
		lc.localeCodeList.add("ca");
		lc.localeCodeList.add("ca_ES");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "CZ";
		lc.localeCodeList.add("cs");
		lc.localeCodeList.add("cs_CZ");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "DK";
		lc.localeCodeList.add("da");
		lc.localeCodeList.add("da_DK");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "DL";
		lc.localeCodeList.add("de");
		lc.localeCodeList.add("de_AT");
		lc.localeCodeList.add("de_CH");
		lc.localeCodeList.add("de_DE");
		lc.localeCodeList.add("de_LI");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "GR";
		lc.localeCodeList.add("el");
		lc.localeCodeList.add("el_GR");
		langCompareList.add(lc);
				
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en");
		lc.localeCodeList.add("en_AU");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en_CA");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "LI";
		lc.localeCodeList.add("en_GB");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en_IE");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en_IN");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en_NZ");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en_SG");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "EN";
		lc.localeCodeList.add("en_US");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "AF";
		lc.localeCodeList.add("en_ZA");
		langCompareList.add(lc);
				
		lc = new LangCompare();
		lc.wuCode = "SP";
		lc.localeCodeList.add("es");
		lc.localeCodeList.add("es_ES");
		lc.localeCodeList.add("es_US");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "FI";
		lc.localeCodeList.add("fi");
		lc.localeCodeList.add("fi_FI");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		// fr_BE, fr_CH and the fr/fr_FR entry all map to FR, while fr_CA maps to FC. Any other
		// French locale with a country falls through to EN.
		lc.wuCode = "FR";
		lc.localeCodeList.add("fr_BE");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "FC";
		lc.localeCodeList.add("fr_CA");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "FR";
		lc.localeCodeList.add("fr_CH");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "FR";
		lc.localeCodeList.add("fr");
		lc.localeCodeList.add("fr_FR");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "IL";
		lc.localeCodeList.add("he");
		lc.localeCodeList.add("he_IL");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "HI";
		lc.localeCodeList.add("hi");
		lc.localeCodeList.add("hi_IN");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "CR";
		lc.localeCodeList.add("hr");
		lc.localeCodeList.add("hr_HR");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "HU";
		lc.localeCodeList.add("hu");
		lc.localeCodeList.add("hu_HU");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "ID";
		lc.localeCodeList.add("id");
		lc.localeCodeList.add("id_ID");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "IT";
		lc.localeCodeList.add("it");
		lc.localeCodeList.add("it_CH");
		lc.localeCodeList.add("it_IT");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "JP";
		lc.localeCodeList.add("ja");
		lc.localeCodeList.add("ja_JP");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "KR";
		lc.localeCodeList.add("ko");
		lc.localeCodeList.add("ko_KR");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "LT";
		lc.localeCodeList.add("lt");
		lc.localeCodeList.add("lt_LT");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "LV";
		lc.localeCodeList.add("lv");
		lc.localeCodeList.add("lv_LV");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "NO";
		lc.localeCodeList.add("nb");
		lc.localeCodeList.add("nb_NO");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "NL";
		lc.localeCodeList.add("nl");
		lc.localeCodeList.add("nl_BE");
		lc.localeCodeList.add("nl_NL");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "PL";
		lc.localeCodeList.add("pl");
		lc.localeCodeList.add("pl_PL");
		langCompareList.add(lc);
		
		// All three Portuguese forms, including pt_PT, map to BR.
		lc = new LangCompare();
		lc.wuCode = "BR";
		lc.localeCodeList.add("pt");
		lc.localeCodeList.add("pt_PT");
		lc.localeCodeList.add("pt_BR");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "RO";
		lc.localeCodeList.add("ro");
		lc.localeCodeList.add("ro_RO");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "RU";
		lc.localeCodeList.add("ru");
		lc.localeCodeList.add("ru_RU");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "SK";
		lc.localeCodeList.add("sk");
		lc.localeCodeList.add("sk_SK");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "SL";
		lc.localeCodeList.add("sl");
		lc.localeCodeList.add("sl_SI");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "SR";
		lc.localeCodeList.add("sr");
		lc.localeCodeList.add("sr_RS");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "SW";
		lc.localeCodeList.add("sv");
		lc.localeCodeList.add("sv_SE");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "TH";
		lc.localeCodeList.add("th");
		lc.localeCodeList.add("th_TH");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "TL";
		lc.localeCodeList.add("tl");
		lc.localeCodeList.add("tl_PH");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "TR";
		lc.localeCodeList.add("tr");
		lc.localeCodeList.add("tr_TR");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "UA";
		lc.localeCodeList.add("uk");
		lc.localeCodeList.add("uk_UA");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "VU";
		lc.localeCodeList.add("vi");
		lc.localeCodeList.add("vi_VN");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "CN";
		lc.localeCodeList.add("zh");
		lc.localeCodeList.add("zh_CN");
		langCompareList.add(lc);
		
		lc = new LangCompare();
		lc.wuCode = "TW";
		lc.localeCodeList.add("zh_TW");
		langCompareList.add(lc);
	}

	/**
	 * Pairs one provider language code with the exact locale strings that select it. The class is
	 * inner and non-static, so each instance holds a reference to the enclosing task.
	 */
	private class LangCompare {
		String wuCode;
		ArrayList<String> localeCodeList = new ArrayList<String>();
	}
}

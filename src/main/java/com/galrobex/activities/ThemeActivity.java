/*
 * Lets the user pick a theme for one clock type and stores the chosen row position under a
 * per-type key. A caller starts it through open(activity, clockType) for a result. A tap saves the
 * choice and finishes with RESULT_OK, while leaving by Back stores nothing.
 */
package com.galrobex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galrobex.R;

/**
 * Theme screen of the widget set-up: the user picks one of the themes for the clock type it was
 * opened with, and the choice is kept for that type.
 */
public class ThemeActivity extends Activity {

	public static final String EXTRA_CLOCK_TYPE = "clock_type";
	public static final String PREF_THEME = "theme_";
	private static final int REQUEST_THEME = 1001;

	public static void open(Activity activity, int clockType) {
		Intent intent = new Intent(activity, ThemeActivity.class);
		intent.putExtra(EXTRA_CLOCK_TYPE, clockType);
		activity.startActivityForResult(intent, REQUEST_THEME);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives clock type 0, so the choice is stored under "theme_0".
		final int clockType = getIntent().getIntExtra(EXTRA_CLOCK_TYPE, 0);
		ListView listThemes = new ListView(this);
		listThemes.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.themes)));
		listThemes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key joins prefix and type, so type 2 gives "theme_2", and the value is the
				// row index in R.array.themes. commit() writes before finish(), so the caller can
				// read the choice on return.
				PreferenceManager.getDefaultSharedPreferences(ThemeActivity.this).edit()
						.putInt(PREF_THEME + clockType, position).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(listThemes);
	}
}

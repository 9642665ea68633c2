/*
 * Runs the shared city-selection screen, then opens the theme screen with the value 3.
 */
package com.galrobex.activities;

import android.os.Bundle;

public class ClockActivity3 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void openThemeScreen() {
		ThemeActivity.open(this, 3);		
	}

}

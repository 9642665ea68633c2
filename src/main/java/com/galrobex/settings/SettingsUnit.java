/*
 * Declares the two temperature unit settings, CELSIUS and FARENHEIT, as enum constants.
 */
package com.galrobex.settings;

public enum SettingsUnit {
	CELSIUS, FARENHEIT
}

/*
 * Declares the two time settings, TIME12 and TIME24, as enum constants.
 */
package com.galrobex.settings;

public enum SettingsTime {
	TIME12, TIME24
}

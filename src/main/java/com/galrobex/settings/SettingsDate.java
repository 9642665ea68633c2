/*
 * Date orders offered to the user, stored by constant name.
 */
package com.galrobex.settings;

public enum SettingsDate {
	DD_MM_YYYY, MM_DD_YYYY, YYYY_MM_DD
}

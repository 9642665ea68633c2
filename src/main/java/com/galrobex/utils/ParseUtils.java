/*
 * Each method trims the text and parses it with the JDK parser; any exception, including the
 * NullPointerException of trim on null text, becomes 0.
 */
package com.galrobex.utils;

/**
 * Numbers from feed text; text that is no number gives 0.
 */
public final class ParseUtils {

	private ParseUtils() {

	}

	public static float parseFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseInteger(String text) {
		try {
			// Decimal text fails here, so "10.5" gives 0.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

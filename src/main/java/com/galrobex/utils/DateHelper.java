/*
 * Static date utilities: shift a Date by whole days, format epoch milliseconds with the default
 * locale's pattern, and re-express a GMT timestamp string in the device's default time zone.
 */
package com.galrobex.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateHelper {
	
	private DateHelper() {
		
	}
	
	public static final Date addDays(Date date, int numberOfDays) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      // Calendar.add carries across month and year ends, and a negative count moves backwards.
      cal.add(Calendar.DAY_OF_MONTH, numberOfDays);
      
      return cal.getTime();
    }
	
	public static final String getFormattedDate(long timeMilist) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMilist);
		
		SimpleDateFormat sdf = new SimpleDateFormat();
		return sdf.format(cal.getTime());
	}

	public static String convertToLocalTimezone(String date_stamp)	{
		try {
			// The T separator becomes "|" to match the parse pattern; if parsing fails, this
			// altered string is what gets returned.
			date_stamp = date_stamp.replace("T", "|");
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd|HH:mm:ss");
		    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		    Date timezone = formatter.parse(date_stamp.trim());
		    formatter.setTimeZone(TimeZone.getDefault());
		    date_stamp = formatter.format(timezone);
	    } 
		catch (Exception e)	{
	      e.printStackTrace();
	    }
		return date_stamp;
	}
}

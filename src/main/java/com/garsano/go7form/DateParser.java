/*
 * Converts between Date and text in one fixed pattern, with milliseconds and a numeric zone
 * offset, always in UTC. A null input gives null in both directions, and text that fails to parse
 * also gives null.
 */
package com.garsano.go7form;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat") public class DateParser {
	
	public static final String dateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ";
	public static final TimeZone utc = TimeZone.getTimeZone("UTC");
	
	public static String dateToString(Date date)  {

		String stringToReturn = null;
		
		if (date == null) 
			stringToReturn = null;
		else {
			
			// SimpleDateFormat is not thread-safe, so building one per call keeps concurrent calls
			// independent. With the UTC zone the offset always prints as +0000.
			DateFormat formatter = new SimpleDateFormat(dateFormat);
			formatter.setTimeZone(utc);
			
			stringToReturn = formatter.format(date);
		}
		
		return stringToReturn;
	}
	
	public static Date stringToDate(String dateAsString) {
		
		Date dateToReturn = null;

		try {

			SimpleDateFormat dateFormat = new SimpleDateFormat(com.garsano.go7form.DateParser.dateFormat);
			dateFormat.setTimeZone(com.garsano.go7form.DateParser.utc);
			
			// A null argument makes parse throw NullPointerException, and the catch below handles
			// it like a ParseException, leaving null.
			dateToReturn = dateFormat.parse(dateAsString);
			
		} catch (ParseException | NullPointerException e) {
			
			
		}

		return dateToReturn;
	}
}

/*
 * Parses timestamps in the form yyyy-MM-dd HH:mm:ss as UTC and returns epoch milliseconds; for
 * example "1970-01-01 00:00:01" gives 1000.
 */
package pl.cyvorio.android.importer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateParser {

	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	
	public static Long parseDate(String str){
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date parsed = null;
		try {
			parsed = dateFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return parsed.getTime();
	}
}

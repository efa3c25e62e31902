/*
 * Fills rows of the daily forecast list from a cursor: newView inflates the row layout and
 * bindView writes one cursor row into it. Columns are read by position: 1 holds the day as
 * yyyy-MM-dd text, 2 and 3 the minimum and maximum temperature, and 5 the symbol code. The day
 * text is parsed once and then used for both the Polish weekday name and the date label.
 * Temperatures are rounded to whole degrees, and the symbol is mapped to a glyph shown in the
 * fontello font.
 */
package pl.cyvorio.android.weather.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.cyvorio.android.R;
import pl.cyvorio.android.helper.TypefaceCache;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.weather.util.WeatherIconMapper;

/**
 * Adapter for list swipable listview.
 */
public final class ForecastListAdapter extends CursorAdapter {
	// this is used for showing proper days
	private String[] dayNames = { "Niedziela", "Poniedziałek", "Wtorek",
			"Środa", "Czwartek", "Piątek", "Sobota" };

	// format of the day column in the cursor
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public ForecastListAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(
				R.layout.fragment_weather_list_item, parent, false);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		AppLogger.debug("CustomAdapter", ">>>>>>>>>> " + "day: "
				+ cursor.getString(1) + ", " + "min: " 
				+ cursor.getString(2) + ", " + "max: " 
				+ cursor.getString(3) + ", " 
				+ "ico: " + cursor.getString(4));

		// parsing the day stored in the cursor
		Date date = null;
		try {
			date = dayFormat.parse(cursor.getString(1));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// dayNames, which starts with Sunday: a Saturday gives 7, index 6, Sobota.
		String day = this.dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];

		TextView dayText = (TextView) view.findViewById(R.id.forecast_list_item_day);
		dayText.setText(day);

		TextView dateText = (TextView) view.findViewById(R.id.forecast_list_item_date);
		dateText.setText(dayFormat.format(date));

		BigDecimal bdMinTemp = new BigDecimal(cursor.getDouble(2));
		BigDecimal bdMaxTemp = new BigDecimal(cursor.getDouble(3));

		// Scale 0 with ROUND_HALF_UP rounds halves away from zero: 12.5 becomes 13, -2.5 becomes
		// -3 and 21.4 becomes 21. The BigDecimal holds the exact binary value of the double, and
		// at scale 0 its text has no decimal point, so the label reads like 13°C.
		BigDecimal bdMinTempStep = bdMinTemp.setScale(0, BigDecimal.ROUND_HALF_UP);
		BigDecimal bdMaxTempStep = bdMaxTemp.setScale(0, BigDecimal.ROUND_HALF_UP);

		Integer code = cursor.getInt(4);
		TextView minTemp = (TextView) view.findViewById(R.id.forecast_list_item_min_temperature);
		minTemp.setText(bdMinTempStep + "°C");
		TextView maxTemp = (TextView) view.findViewById(R.id.forecast_list_item_max_temperature);
		maxTemp.setText(bdMaxTempStep + "°C");
		
		String iconCode = WeatherIconMapper.getWeatherIcon(
				context, 
				cursor.getString(5));

		TextView weatherIcon = (TextView) view.findViewById(R.id.forecast_list_item_weather_icon);
		weatherIcon.setText(iconCode);
		weatherIcon.setTypeface(
			TypefaceCache.getTypeface(
				context, 
				"fonts/fontello.ttf"));
	}
}

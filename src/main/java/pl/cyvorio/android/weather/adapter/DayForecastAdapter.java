/*
 * Fills rows of the hourly forecast list from a cursor: newView inflates the row layout, and
 * bindView writes the current cursor row into a given view. bindView reads columns by position, so
 * the cursor must order them as time in epoch milliseconds (1), temperature (2), precipitation
 * (3), pressure (4) and symbol code (5); column 0 is only logged. The symbol code is mapped to a
 * glyph string that is shown in the fontello icon font.
 */
package pl.cyvorio.android.weather.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import pl.cyvorio.android.R;
import pl.cyvorio.android.helper.TypefaceCache;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.weather.util.WeatherIconMapper;

/**
 * Adapter for day detailed forecast listview.
 */
public final class DayForecastAdapter extends CursorAdapter {
	// this is used for showing the hour of each forecast entry
	private static final SimpleDateFormat hourFormat = new SimpleDateFormat(
			"HH:mm");

	public DayForecastAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(
				R.layout.fragment_weather_day_forecast_list_item, parent, false);
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		AppLogger.debug("DayForecastAdapter", ">>>>>>>>>>: " + cursor.getString(0) 
				+ ", " + cursor.getLong(1) 
				+ ", " + cursor.getString(2) 
				+ ", " + cursor.getString(3));

		TextView day = (TextView) view.findViewById(R.id.day_forecast_list_item_time);
		// The formatter uses the device's default time zone, so a timestamp at 14:05 local time
		// shows as 14:05; this static formatter is shared by all instances of the adapter.
		day.setText(hourFormat.format(cursor.getLong(1)));

		TextView temperature = (TextView) view.findViewById(R.id.day_forecast_list_item_temperature);
		temperature.setText(cursor.getString(2) + "°C");

		TextView precipation = (TextView) view.findViewById(R.id.day_forecast_list_item_precipation);
		precipation.setText(cursor.getString(3) + "mm");

		TextView pressure = (TextView) view.findViewById(R.id.day_forecast_list_item_pressure);
		pressure.setText(cursor.getInt(4) + "hPa");
		
		String iconCode = WeatherIconMapper.getWeatherIcon(
				context, 
				cursor.getString(5));

		TextView weatherIcon = (TextView) view.findViewById(R.id.day_forecast_list_item_weather_icon);
		weatherIcon.setText(iconCode);
		// The glyph text renders as an icon only with this typeface, so the text and the typeface
		// must be set together; TypefaceCache is asked for the font by its asset path on every
		// bind.
		weatherIcon.setTypeface(TypefaceCache.getTypeface(
				context, 
				"fonts/fontello.ttf"));

	}
}

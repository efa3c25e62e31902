/*
 * Shows the forecasts for one day in a list inside a dialog. The day is given by the "id"
 * argument, which must be set before the dialog is created. A first query through the content
 * resolver fetches that row's date. A second query fetches every forecast for that date, and its
 * cursor feeds a DayForecastAdapter.
 */
package pl.cyvorio.android.activity.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import pl.cyvorio.android.R;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.weather.WeatherContract;
import pl.cyvorio.android.weather.adapter.DayForecastAdapter;

public class WeatherForecastDialog extends DialogFragment {

	protected final String tag = WeatherForecastDialog.class.getSimpleName();
	
	private ListView listView;
	private RelativeLayout layout;
	private FragmentActivity activity;
	private ContentResolver contentResolver;	
		
	/**
	 * The activity passed here supplies the content resolver and the adapter's context; when the
	 * fragment is recreated through the empty constructor, onCreateDialog takes it from
	 * getActivity() instead.
	 */
	public WeatherForecastDialog(FragmentActivity activity) {
        this.activity = activity;
    }

	/**
	 * Used when the dialog is restored; the activity is then taken from getActivity().
	 */
	public WeatherForecastDialog() {
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		if (activity == null) activity = getActivity();
		contentResolver = activity.getContentResolver();
		
		layout = (RelativeLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.fragment_weather_activity_details, null, false);
		
		listView = (ListView) layout.findViewById(R.id.details_forecast_listview);
		
		// Bundle.getLong gives 0 when "id" is absent.
		Long rowId = getArguments().getLong("id");
		
		// Look up the forecast day by its id
		 final Uri CONTENT_URI = Uri.withAppendedPath(WeatherContract.CONTENT_URI, rowId.toString());
	     final String[] PROJECTION = new String[] {
	    	"_id",
	    	"date",
	     };
	     
	     Cursor c = contentResolver.query(CONTENT_URI, PROJECTION,
	                                         null, null, null);
	     activity.startManagingCursor(c);
	     
	     // Column 1 is "date", per the projection order. If no row comes back, the list is left
	     // without an adapter and the dialog opens empty.
	     if (c != null && c.moveToFirst()) {
	     	AppLogger.debug(tag, "from: " + c.getString(0) + ", " + c.getString(1));
	     	
	     	// Load all forecasts for that date
		     final Uri FORECASTS_URI = Uri.withAppendedPath(
		     	Uri.withAppendedPath(WeatherContract.CONTENT_URI, "weather_forecasts_for_date"),
		     	c.getString(1));
		     
		     final String[] FORECASTS_PROJECTION = new String[] {
		    	"_id",
		    	"from_date",
		    	"temperature",
		    	"precipitation",
		    	"pressure",
		    	"weather_symbol",
		     };
		     
	         // The day cursor is replaced here, and the second query's rows drive the list.
	         c = contentResolver.query(FORECASTS_URI, FORECASTS_PROJECTION, null, null, null);
	         
	         AppLogger.debug(tag, ">>>>>>>>>> count: " + c.getCount());
	         
	         DayForecastAdapter cursorAdapter = new DayForecastAdapter(activity, c);
	         listView.setAdapter(cursorAdapter);
	     }
	     
	     return new MaterialDialog.Builder(getActivity())
		     	     .customView(layout, true)
		     	     .positiveText("Zamknij").build();
	}
}

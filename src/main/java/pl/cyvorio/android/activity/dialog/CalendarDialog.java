package pl.cyvorio.android.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.afollestad.materialdialogs.i;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.helper.calendar.CalendarDay;
import pl.cyvorio.android.helper.calendar.CalendarPickerView;

/**
 * Shows a calendar from two years back to one year ahead, with saved sessions grouped into
 * calendar days.
 */
public final class CalendarDialog extends DialogFragment {
	
	CalendarPickerView calendarView;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Calendar maxCal = Calendar.getInstance();
		maxCal.add(Calendar.YEAR, 1); // one year ahead
		
		Calendar minCal = Calendar.getInstance();
		minCal.add(Calendar.YEAR, -2); // two years back
		
		FragmentActivity context = getActivity();
		final TrackDatabase database = new TrackDatabase(context);	
		
		// Load track points
		List<Session2> track2DataList = database.getTracks(null, null);
		
		// Map track points to calendar days
		List<CalendarDay> calendarDayList = new ArrayList<CalendarDay>();
		
		// Sessions are grouped as they come, so only sessions that follow each other in the list
		// can share a day entry.
		List<Session2> trackList = null;
		Date day = null;
		for(Session2 tracks2 : track2DataList) {
        	Date date;
			try {
				// getUnit() must match "yyyy-MM-dd HH:mm". A session that fails to parse is logged
				// and skipped.
				date = dateFormat.parse(tracks2.getUnit());
				// Sessions at or before the lower bound of the calendar are ignored.
				if(date.getTime() > minCal.getTimeInMillis()) {
	        		// Date.getDay() is the day of the week (0 to 6), so consecutive sessions stay
	        		// in one group while their weekday matches.
	        		if((day == null) || (day.getDay() != date.getDay())) {
	        			if(day == null)
	        				day = date;
	        			// A group is added only when a session with another weekday arrives, and
	        			// it carries the sessions gathered so far. On the first session that list
	        			// is still null.
	        			calendarDayList.add(new CalendarDay(day, trackList));
	        			trackList = new ArrayList<Session2>();
	        		}
	        		trackList.add(tracks2);
	        		day = date;
	        	}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Display calendar
		LayoutInflater inflater = getActivity().getLayoutInflater();
		calendarView = (CalendarPickerView) inflater
				.inflate(R.layout.dialog_calendar, null, false);
		
		calendarView.init(minCal.getTime(), maxCal.getTime()).withSelectedDate(new Date()).withCalendarDays(calendarDayList).withActivity(getActivity());

		Dialog dialog = new i(getActivity())
			.a(calendarView, true)
			.c("Zamknij").c();
		
		// Deferred to show time, when the dialog window exists and has its size.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				calendarView.fixDialogDimens();
				}
		});
		
		return dialog;
	}
}

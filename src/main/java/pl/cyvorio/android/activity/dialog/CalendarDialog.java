package pl.cyvorio.android.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.afollestad.materialdialogs.MaterialDialog;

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
		List<Session2> tracks = database.getTracks(null, null);
		
		// Map track points to calendar days
		List<CalendarDay> calendarDayList = new ArrayList<CalendarDay>();
		
		// Sessions are grouped as they come, so only sessions that follow each other in the list
		// can share a day entry.
		List<Session2> trackList = null;
		Date day = null;
		for(Session2 track : tracks) {
        	Date date;
			try {
				// getDate() must match "yyyy-MM-dd HH:mm". A session that fails to parse is logged
				// and skipped.
				date = dateFormat.parse(track.getDate());
				// Sessions at or before the lower bound of the calendar are ignored.
				if(date.getTime() > minCal.getTimeInMillis()) {
	        		// consecutive sessions stay in one group while their calendar date matches
	        		if((day == null) || (day.getDate() != date.getDate()) || (day.getMonth() != date.getMonth()) || (day.getYear() != date.getYear())) {
	        			// A group is added when a session of another date arrives, and it carries
	        			// the sessions gathered so far.
	        			if(day != null)
	        				calendarDayList.add(new CalendarDay(day, trackList));
	        			trackList = new ArrayList<Session2>();
	        		}
	        		trackList.add(track);
	        		day = date;
	        	}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// the last group
		if(day != null)
			calendarDayList.add(new CalendarDay(day, trackList));
		
		// Display calendar
		LayoutInflater inflater = getActivity().getLayoutInflater();
		calendarView = (CalendarPickerView) inflater
				.inflate(R.layout.dialog_calendar, null, false);
		
		calendarView.init(minCal.getTime(), maxCal.getTime()).withSelectedDate(new Date()).withCalendarDays(calendarDayList).withActivity(getActivity());

		Dialog dialog = new MaterialDialog.Builder(getActivity())
			.customView(calendarView, true)
			.positiveText("Zamknij").build();
		
		// Deferred to show time, when the dialog window exists and has its size.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				calendarView.fixDialogDimens();
				}
		});
		
		return dialog;
	}
}

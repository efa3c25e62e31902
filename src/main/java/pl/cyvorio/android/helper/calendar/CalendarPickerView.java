/*
 * Makes init return this class's FluentInitializer, whose withCalendarDays stores and highlights
 * the days and whose withActivity stores the host activity. A listener set in the constructor
 * looks up a tapped date with findDay and, when both a day and an activity are known, shows a
 * TrackPreviewDialog with that day's tracks. A tap before both are set finds nothing and does
 * nothing.
 */
package pl.cyvorio.android.helper.calendar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import pl.cyvorio.android.activity.dialog.TrackPreviewDialog;

/**
 * times-square calendar that marks the days holding tracks and, on a tap on such a day, opens
 * the preview of that day's tracks.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

    /**
     * Empty until withCalendarDays replaces it, so findDay returns null before then; the list
     * passed in is kept, not copied.
     */
    private List<CalendarDay> calendarDays = new ArrayList<CalendarDay>();
    private FragmentActivity activity;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                CalendarDay calendarDay = findDay(date);
                if (calendarDay != null && activity != null) {
                    TrackPreviewDialog dialog = new TrackPreviewDialog();
                    dialog.setTracks(calendarDay.getTracks());
                    dialog.show(activity.getSupportFragmentManager(), "preview");
                }
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
    }

    @Override
    public FluentInitializer init(Date minDate, Date maxDate) {
        super.init(minDate, maxDate);
        // The superclass's initializer is dropped and a subclass one returned, so withCalendarDays
        // and withActivity can be chained after init.
        return new FluentInitializer();
    }

    /**
     * The day of the list that falls on the same calendar date, or null.
     */
    CalendarDay findDay(Date date) {
        // Both dates are read in the default time zone; matching year and day of year pairs any
        // two times of one local date, e.g. 09:00 and 23:30.
        Calendar wanted = Calendar.getInstance();
        wanted.setTime(date);
        Calendar cal = Calendar.getInstance();
        // The first match wins, so a second CalendarDay for the same date is never returned.
        for (CalendarDay calendarDay : calendarDays) {
            cal.setTime(calendarDay.getDay());
            if (cal.get(Calendar.YEAR) == wanted.get(Calendar.YEAR)
                    && cal.get(Calendar.DAY_OF_YEAR) == wanted.get(Calendar.DAY_OF_YEAR)) {
                return calendarDay;
            }
        }
        return null;
    }

    public class FluentInitializer extends com.squareup.timessquare.CalendarPickerView.FluentInitializer {

        FluentInitializer() {
            // Qualified super call, because the superclass's FluentInitializer is an inner class
            // that needs this picker as its enclosing instance.
            CalendarPickerView.this.super();
        }

        @Override
        public FluentInitializer withSelectedDate(Date selectedDate) {
            super.withSelectedDate(selectedDate);
            return this;
        }

        /**
         * Days with tracks are shown highlighted.
         */
        public FluentInitializer withCalendarDays(List<CalendarDay> days) {
            // The lookup list is replaced before highlighting; a null list throws
            // NullPointerException in the loop below.
            calendarDays = days;
            Collection<Date> dates = new ArrayList<Date>();
            for (CalendarDay calendarDay : days) {
                dates.add(calendarDay.getDay());
            }
            highlightDates(dates);
            return this;
        }

        public FluentInitializer withActivity(FragmentActivity fragmentActivity) {
            activity = fragmentActivity;
            return this;
        }
    }
}

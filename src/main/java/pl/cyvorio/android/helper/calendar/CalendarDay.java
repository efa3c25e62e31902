/*
 * Pairs a date with that day's track list; both references are kept as passed, so later changes
 * the caller makes to the Date or the list show through.
 */
package pl.cyvorio.android.helper.calendar;

import java.util.Date;
import java.util.List;

import pl.cyvorio.android.model.Session2;

/**
 * One day of the tracks calendar with the tracks recorded on it.
 */
public final class CalendarDay {

    private final Date day;
    private final List<Session2> tracks;

    public CalendarDay(Date day, List<Session2> tracks) {
        this.day = day;
        this.tracks = tracks;
    }

    public Date getDay() {
        return day;
    }

    public List<Session2> getTracks() {
        return tracks;
    }
}

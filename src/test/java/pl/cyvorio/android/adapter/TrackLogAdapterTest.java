/*
 * Checks the diary's expandable list adapter directly with hand-built data: a list of TrackGroup
 * headers and a map from each header title to its Session2 tracks, with the title string as the
 * key joining the two. Group views render the totals set on each TrackGroup, and child views
 * render one track's fields. getChildView is passed the previous row back to show that a recycled
 * row is rebound for another track, including the delete-mode checkbox.
 */
package pl.cyvorio.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import pl.cyvorio.android.AppTestRunner;
import pl.cyvorio.android.R;
import pl.cyvorio.android.model.Session2;

/** The diary list: month headers with their totals, track rows, ticking tracks in delete mode. */
@RunWith(AppTestRunner.class)
public class TrackLogAdapterTest {

	/**
	 * Only the title, start date, distance in km, duration in ms and speed in km/h vary. The same
	 * ms value fills three duration slots and the same speed fills two speed slots; all other
	 * constructor arguments are fixed.
	 */
	private static Session2 track(String title, String date, double km, long ms, double kmh) {
		return new Session2(1L, title, "", date, 0L, 1L, 1L, "Trening", "bieganie", ms, ms, ms, 0L,
				km, 10L, 12.0, kmh, kmh, 100.0, 90.0, false, 300L, "uuid", 0L, 0L, 0L, 0.0);
	}

	@Test
	public void monthsHoldTheirTracksAndRowsShowThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Session2 named = track("Poranny bieg wzdłuż Wisły aż do mostu Poniatowskiego", "2026-05-03 07:15:00", 10.5, 3000000L, 12.0);
		Session2 dated = track("Trasa z dnia 2026-05-01", "2026-05-01 18:00:00", 5.0, 1800000L, 10.0);
		Session2 april = track("Kwiecień", "2026-04-20 09:00:00", 7.25, 2700000L, 9.0);
		// The group's totals are set by hand rather than summed from its children: 2 tracks, 15.5
		// km and 4800000 ms.
		TrackGroup may = new TrackGroup("2026-05");
		may.setCount(2);
		may.setDistance(15.5);
		may.setDuration(4800000L);
		List<TrackGroup> groups = new ArrayList<TrackGroup>(Arrays.asList(may, new TrackGroup("2026-04")));
		HashMap<String, List<Session2>> children = new HashMap<String, List<Session2>>();
		children.put("2026-05", Arrays.asList(named, dated));
		children.put("2026-04", Arrays.asList(april));
		TrackLogAdapter adapter = new TrackLogAdapter(activity, groups, children);
		FrameLayout parent = new FrameLayout(activity);

		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		View header = adapter.getGroupView(0, true, null, parent);
		assertEquals("(2)", text(header, R.id.lblListHeaderCount));
		assertEquals("15.5km", text(header, R.id.lblListHeaderDistance));
		// 4800000 ms is 4800 s, or 80 minutes, which formats as 01:20:00.
		assertEquals("01:20:00", text(header, R.id.lblListHeaderDuration));

		View row = adapter.getChildView(0, 0, false, null, parent);
		// A long title is cut and ends with "...", as the expected text shows.
		assertEquals("Poranny bieg wzdłuż Wisły aż do ...", text(row, R.id.log_row_title));
		assertEquals("2026-05-03 07:15", text(row, R.id.log_row_start_date));
		assertEquals("Trening, bieganie", text(row, R.id.log_row_activity));
		assertEquals("10.5", text(row, R.id.log_row_distance));
		// Pace comes from speed: 12 km/h is 60 / 12 = 5 minutes per km, shown as "05:00" next to
		// the speed itself.
		assertEquals("05:00 / 12 km/h", text(row, R.id.log_row_pace));
		assertEquals(View.GONE, row.findViewById(R.id.log_row_checkBox).getVisibility());
		// a row recycled for an untitled track hides the title
		row = adapter.getChildView(0, 1, false, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.log_row_title).getVisibility());

		// delete mode: the box shows, and ticking it marks the track
		dated.setFinished(true);
		row = adapter.getChildView(0, 1, false, row, parent);
		CheckBox box = (CheckBox) row.findViewById(R.id.log_row_checkBox);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.performClick();
		assertTrue(dated.isPaused());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}

/*
 * Handles the "last week" menu item. It refreshes the summary for the last 7 days, rebuilds the
 * chart with 7 daily bars and records range code 2.
 */
package pl.cyvorio.android.activity.fragment;

import android.view.MenuItem;

import pl.cyvorio.android.helper.AnalyticsTracker;

final class WeekMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final StatsFragment statsFragment;
	
	WeekMenuListener(
			StatsFragment fr)
	{
		statsFragment = fr;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		
		statsFragment.showStats(statsFragment.database.getLast7DaysSummary(statsFragment.activityKind,
        		statsFragment.activity));
		// Resetting first gives generateCharts a fresh one-point series to fill.
		statsFragment.resetChart();
		
		statsFragment.generateCharts(statsFragment.activityKind, statsFragment.activity, 
				7);
			AnalyticsTracker
					.getInstance(statsFragment.getActivity())
					.sendEvent(
							"pl.cyvorio.android.MainActivity",
							"Week stats button",
							null);

			// Range code 2 marks the 7-day view; 0 is all time and 1 is 30 days.
			statsFragment.dateRange = 2;
		
		// Returning false lets the menu's normal item handling continue.
		return false;
	}
}

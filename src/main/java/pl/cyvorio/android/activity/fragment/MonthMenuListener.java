/*
 * Handles the "last month" menu item. It refreshes the summary for the last 30 days, rebuilds the
 * chart with 30 daily bars and records range code 1.
 */
package pl.cyvorio.android.activity.fragment;

import android.view.MenuItem;

import pl.cyvorio.android.helper.AnalyticsTracker;

final class MonthMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final StatsFragment statsFragment;
	
	MonthMenuListener(
			StatsFragment fr)
	{
		statsFragment = fr;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		
		statsFragment.showStats(statsFragment.database.getLast30DaysSummary(statsFragment.activityKind,
        		statsFragment.activity));
		// Resetting first gives generateCharts a fresh one-point series to fill.
		statsFragment.resetChart();
		
		statsFragment.generateCharts(statsFragment.activityKind, statsFragment.activity, 
				30);
			AnalyticsTracker
					.getInstance(statsFragment.getActivity())
					.sendEvent(
							"pl.cyvorio.android.MainActivity",
							"Month stats button",
							null);

			// Range code 1 is the same value the fragment starts with, because its first view also
			// shows 30 days.
			statsFragment.dateRange = 1;
		
		// Returning false lets the menu's normal item handling continue.
		return false;
	}
}

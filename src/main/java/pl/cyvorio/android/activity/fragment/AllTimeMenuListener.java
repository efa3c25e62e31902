/*
 * Handles the "all" date-range menu item. It refreshes the summary with totals over all time,
 * rebuilds the chart for the last 365 days and records range code 0 on the fragment.
 */
package pl.cyvorio.android.activity.fragment;

import android.view.MenuItem;

import pl.cyvorio.android.helper.AnalyticsTracker;

final class AllTimeMenuListener implements MenuItem.OnMenuItemClickListener {
	
	final StatsFragment statsFragment;
	
	AllTimeMenuListener(
			StatsFragment fr)
	{
		statsFragment = fr;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		
		statsFragment.showStats(statsFragment.database.getTotalSummary(statsFragment.activityKind,
        		statsFragment.activity));
		// Resetting first gives generateCharts a fresh one-point series, so no data from the
		// previous range is kept.
		statsFragment.resetChart();
		
		statsFragment.generateCharts(statsFragment.activityKind, statsFragment.activity, 
				365);
			AnalyticsTracker
					.getInstance(statsFragment.getActivity())
					.sendEvent(
							"pl.cyvorio.android.MainActivity",
							"All stats button",
							null);

			// Range code 0 means all time; the month listener uses 1 and the week listener uses 2.
			statsFragment.dateRange = 0;
		
		// Returning false lets the menu's normal item handling continue.
		return false;
	}
}

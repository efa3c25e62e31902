/*
 * Opens the activity picker from the stats screen. A click first logs an analytics event, then
 * shows the picker dialog in mode 1 for the owning StatsFragment, which receives the choice.
 */
package pl.cyvorio.android.activity.fragment;

import android.view.View;

import pl.cyvorio.android.activity.dialog.ActivityPickerDialog;
import pl.cyvorio.android.helper.AnalyticsTracker;

final class ActivityClickListener implements View.OnClickListener {
	
	final StatsFragment statsFragment;
	
	ActivityClickListener(
			StatsFragment fr) 
	{
		statsFragment = fr;
	}

	@Override
	public final void onClick(View v) {
		
		// The event is logged before the dialog opens, so every click is counted.
		AnalyticsTracker.getInstance(statsFragment.getActivity()).sendEvent("pl.cyvorio.android.TrackLogActivity", "Activity",
				null);
		
		// 1: pick an activity
		ActivityPickerDialog pickPropertyDialog = ActivityPickerDialog
				.newInstance(statsFragment.statsFragment,
						1);
		pickPropertyDialog.show(statsFragment.getFragmentManager(), "MyDialog");
	}
}

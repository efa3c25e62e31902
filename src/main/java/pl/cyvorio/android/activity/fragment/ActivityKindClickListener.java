/*
 * Opens the activity-kind picker from the stats screen. A click logs an analytics event, then
 * shows the same picker dialog in mode 2, bound to the fragment that owns the selection.
 */
package pl.cyvorio.android.activity.fragment;

import android.view.View;

import pl.cyvorio.android.activity.dialog.ActivityPickerDialog;
import pl.cyvorio.android.helper.AnalyticsTracker;

final class ActivityKindClickListener implements View.OnClickListener {
	
	final StatsFragment statsFragment;
	
	ActivityKindClickListener(
			StatsFragment fr) 
	{
		statsFragment = fr;
	}

	@Override
	public final void onClick(View v) {
		
		AnalyticsTracker.getInstance(statsFragment.getActivity()).sendEvent("pl.cyvorio.android.TrackLogActivity", "Activity kind",
				null);
		
		// 2: pick an activity kind
		ActivityPickerDialog pickPropertyDialog = ActivityPickerDialog
				.newInstance(statsFragment.statsFragment,
						2);
		// The dialog uses the same fragment-manager tag as the activity picker.
		pickPropertyDialog.show(statsFragment.getFragmentManager(), "MyDialog");

	}
}

/*
 * Shows a picker that sets the activity or activity-kind filter of a statistics fragment, then
 * redraws its stats and charts. newInstance keeps the fragment in a static field that every
 * instance shares, and puts the filter type in the arguments. onCreate reads that type back, and
 * onCreateDialog builds the list for type 1 (activities) or type 2 (activity kinds). A selection
 * stores the looked-up object on the fragment, relabels its button and calls applyFilter, which
 * reloads the summary and charts for the fragment's current date range.
 */
package pl.cyvorio.android.activity.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.cyvorio.android.activity.fragment.StatsFragment;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;

public final class ActivityPickerDialog extends DialogFragment {

	int filterType;
	/**
	 * Static, so it holds the fragment last passed to newInstance; the list callbacks and
	 * applyFilter all read it.
	 */
	static StatsFragment dataStore;

    /**
     * Creates a new instance, providing "num" as an argument.
     */
    public static ActivityPickerDialog newInstance(StatsFragment activity, int num) {
    	ActivityPickerDialog f = new ActivityPickerDialog();
       
    	dataStore = activity;
    	
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterType = getArguments().getInt("num");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	MaterialDialog dialog = null;
        
        switch(filterType)
        {
	    	case 1:
	    		final List<NamedRef> activities = dataStore.database.getActivities();
				// One extra slot holds the "all" entry at index 0, so activity c lands at c+1;
				// with three activities the array has four names and position 2 is
				// activities.get(1).
				final String[] names = new String[activities.size() + 1];
				names[0] = "wszystkie aktywności";
				for (int c = 0; c < activities.size(); c++) {
					NamedRef activity = activities.get(c);
					names[c + 1] = activity.getName();
				}
				
				dialog = new MaterialDialog.Builder(getActivity()).title("Wybierz aktywność")
					.items(names).itemsCallback(new MaterialDialog.ListCallback() {
						public void onSelection(MaterialDialog materialDialog, View itemView, int position, CharSequence text) {		
							// The choice is looked up again by its name rather than its index; a
							// null result leaves the filter empty and the button falls back to the
							// "all" text.
							dataStore.activity = dataStore.database.getActivityByName(names[position].toString());
							if(dataStore.activity != null)
								dataStore.activityButton.setLabel(dataStore.activity.getName());
							else
								dataStore.activityButton.setLabel("wszystkie aktywności");
							applyFilter();
						}
					}).show();
				
				break;
				
	    	case 2:
	    		final List<Label> activityKinds = dataStore.database.getActivityKinds();
				final String[] kindNames = new String[activityKinds.size() + 1];
				kindNames[0] = "wszystkie rodzaje aktywności";
				for (int c = 0; c < activityKinds.size(); c++) {
					Label kind = activityKinds.get(c);
					kindNames[c + 1] = kind.getName();
				}
				
				dialog = new MaterialDialog.Builder(getActivity())
					.title("Wybierz rodzaj aktywności")
					.items(kindNames).itemsCallback(new MaterialDialog.ListCallback() {
						public void onSelection(MaterialDialog materialDialog, View itemView, int position, CharSequence text) {		
							// Same pattern as the activity list, but it writes the kind filter and
							// the kind button.
							dataStore.activityKind = dataStore.database.getActivityKindByName(kindNames[position].toString());
							if(dataStore.activityKind != null)
								dataStore.activityKindButton.setLabel(dataStore.activityKind.getName());
							else
								dataStore.activityKindButton.setLabel("wszystkie rodzaje aktywności");
							applyFilter();
						}
					}).show();
						
				break;
        };
                
		return dialog;
    }
    
    /**
     * dateRange 0 shows the whole summary with 365 days of charts, 1 the last 30 days and 2 the
     * last 7. The summary is shown first, then the chart is reset and regenerated with the same
     * two filters; any other value changes nothing.
     */
    public static void applyFilter() {
		if(dataStore.dateRange == 0) {   	
			dataStore.showStats(dataStore.database.getTotalSummary(dataStore.activityKind, dataStore.activity));
			dataStore.resetChart();
			dataStore.generateCharts(dataStore.activityKind, dataStore.activity, 365);
		} else if(dataStore.dateRange == 1) {
			dataStore.showStats(dataStore.database.getLast30DaysSummary(dataStore.activityKind, dataStore.activity));
			dataStore.resetChart();
			dataStore.generateCharts(dataStore.activityKind, dataStore.activity, 30);
		} else if(dataStore.dateRange == 2) {
			dataStore.showStats(dataStore.database.getLast7DaysSummary(dataStore.activityKind, dataStore.activity));
			dataStore.resetChart();
			dataStore.generateCharts(dataStore.activityKind, dataStore.activity, 7);
		}
    }
}

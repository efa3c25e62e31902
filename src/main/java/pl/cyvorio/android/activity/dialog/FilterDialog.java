/*
 * Builds one of four dialogs for a track-log fragment, chosen by the number passed to newInstance:
 * a no-connection notice (5), a processing title (3), an activity picker (1) or an activity-kind
 * picker (2). newInstance records the fragment as target and the number in the arguments, and
 * onCreate reads both back, so both must be set before the dialog is created. A picker selection
 * stores the chosen object on the fragment and relabels its button. It then saves the chosen id in
 * the activity's preferences and asks the fragment to rebuild its list.
 */
package pl.cyvorio.android.activity.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.cyvorio.android.activity.fragment.TrackLogFragment;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;

public final class FilterDialog extends DialogFragment {

	int filterType;
	TrackLogFragment dataStore;

    /**
     * Creates a new instance, providing "num" as an argument.
     */
    public static FilterDialog newInstance(TrackLogFragment activity, int num) {
        FilterDialog f = new FilterDialog();
       
        // The track log is the target fragment, which the fragment manager gives back to a dialog
        // it recreates (after a rotation or a process restart).
        f.setTargetFragment(activity, 0);
        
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
        // The cast requires the target to be a TrackLogFragment; cases 5 and 3 do not use
        // dataStore, but cases 1 and 2 do.
        dataStore = (TrackLogFragment) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	MaterialDialog dialog = null;
        
        switch(filterType)
        {
        	case 5:
        		dialog = new MaterialDialog.Builder(getActivity())
        				.title("Brak połączenia")
	    				.content("Nie masz aktywnego połączenia internetowego lub serwer chwilowo nie odpowiada")
	    				.positiveText("Ok")
	    				.callback(new MaterialDialog.ButtonCallback() {
	    					// The handler adds nothing to the button's default action.
	    					public void onPositive(MaterialDialog materialDialog) {
	    					}
	    				})
	    				.show();
        		break;
        	
        	case 3:
        		
        		// No content or buttons are set, so the title is all this dialog shows.
        		dialog = new MaterialDialog.Builder(getActivity())
        				.title("Trwa przetwarzanie")
        				.show();
        		
        		break;
        		
        	case 1:
	    		final List<NamedRef> activities = dataStore.database.getActivities();
				// Index 0 is the "all" entry, so activity c is shown at position c+1.
				final String[] names = new String[activities.size() + 1];
				names[0] = "wszystkie aktywności";
				for (int c = 0; c < activities.size(); c++) {
					NamedRef activity = activities.get(c);
					names[c + 1] = activity.getName();
				}
				
				dialog = new MaterialDialog.Builder(getActivity()).title("Wybierz aktywność")
					.items(names).itemsCallback(new MaterialDialog.ListCallback() {
						public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {		
							
							// Looked up by the displayed name. A null result means no activity
							// filter and is saved as id -1, while a match saves its own id.
							dataStore.selectedActivity = dataStore.database.getActivityByName(names[position].toString());
							SharedPreferences settings = getActivity().getPreferences(0);
							
							if(dataStore.selectedActivity != null) {
								dataStore.activityButton.setLabel(dataStore.selectedActivity.getName());
								// commit writes synchronously, so the saved id is in place before
								// prepareListData runs.
								settings.edit().putLong("track_log_activity_id", dataStore.selectedActivity.getId()).commit();
							} else {
								dataStore.activityButton.setLabel("wszystkie aktywności");
								settings.edit().putLong("track_log_activity_id", -1).commit();
							}
				             
							// The list is rebuilt only after both the selection and the preference
							// are updated, so it reads the new filter.
							dataStore.prepareListData();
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
						public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {		
							
							// Mirrors the activity case under the key
							// "track_log_activity_kind_id", with -1 again meaning all kinds.
							dataStore.selectedActivityKind = dataStore.database.getActivityKindByName(kindNames[position].toString());
							SharedPreferences settings = getActivity().getPreferences(0);
							
							if(dataStore.selectedActivityKind != null) {
								dataStore.activityKindButton.setLabel(dataStore.selectedActivityKind.getName());
								settings.edit().putLong("track_log_activity_kind_id", dataStore.selectedActivityKind.getId()).commit();
							} else {
								dataStore.activityKindButton.setLabel("wszystkie rodzaje aktywności");
								settings.edit().putLong("track_log_activity_kind_id", -1).commit();
							}
							
				            dataStore.prepareListData();
						}
					}).show();
						
				break;
        };
        
		return dialog;
    }
}

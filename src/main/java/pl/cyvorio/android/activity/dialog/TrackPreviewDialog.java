/*
 * Lists tracks as "activity - distance km" rows and opens the details screen for the one tapped.
 * setTracks fills both the in-memory list and an id array in the arguments. onCreateDialog uses
 * the list when present, and otherwise reloads each track from the database by those ids.
 */
package pl.cyvorio.android.activity.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.activity.TrackDetailsActivity;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.tracking.DoubleRounder;

public final class TrackPreviewDialog extends DialogFragment {
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");	
	List<Session2> tracks;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setTracks must be called before the dialog is created. A dialog the framework recreates
		// reads its tracks again by the ids kept in the arguments.
		if (tracks == null) {
			tracks = new ArrayList<Session2>();
			TrackDatabase database = new TrackDatabase(getActivity());
			for (long id : getArguments().getLongArray("trackIds")) {
				tracks.add(database.getTrack(id));
			}
		}
		String[] items = new String[tracks.size()];
		
		for(int i = 0; i < tracks.size(); i++) {
			Session2 track = tracks.get(i);
			// Row i describes tracks.get(i), which lets the callback map a tapped position
			// straight back to its track.
			items[i] = track.getActivity() + " - " + DoubleRounder.roundToTwoDecimals(track.getDistance()) + "km";
		}
		
		return new MaterialDialog.Builder(getActivity())
			.title("Wybierz podgląd")
			.positiveText("Zamknij")
			.items(items)
			.itemsCallback(new MaterialDialog.ListCallback() {
				public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence text) {
					Intent trackDetails = new Intent(getActivity(), TrackDetailsActivity.class);
					// Only the track's id travels in the intent, under the "trackId" extra.
					trackDetails.putExtra("trackId", tracks.get(position).getId());
					getActivity().startActivity(trackDetails);
				}
			})
			.show();
	}
	
	public void setTracks(List<Session2> tracks) {
		this.tracks = tracks;
		// Ids are kept in list order, so a reload in onCreateDialog rebuilds the rows in the same
		// order.
		long[] trackIds = new long[tracks.size()];
		for (int i = 0; i < trackIds.length; i++) {
			trackIds[i] = tracks.get(i).getId();
		}
		Bundle args = new Bundle();
		args.putLongArray("trackIds", trackIds);
		setArguments(args);
	}
}

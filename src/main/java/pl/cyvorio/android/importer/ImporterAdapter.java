/*
 * Binds a list of remote activities to rows of a list view. Each row shows the activity's date as
 * its title and its score as a distance. A completed activity shows an icon in place of the
 * checkbox. Ticking the checkbox of an unfinished activity writes the choice back into that
 * RemoteActivity's selected flag, so the items themselves hold the selection state.
 */
package pl.cyvorio.android.importer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.tracking.DoubleRounder;

public final class ImporterAdapter extends ArrayAdapter<RemoteActivity> {

	protected transient Context context;

	private int layoutId;

	private List<RemoteActivity> items;

	public ImporterAdapter(final Context context, List<RemoteActivity> items) {
		super(context, R.layout.fragment_importer_row, items);
		this.context = context;
		this.layoutId = R.layout.fragment_importer_row;
		this.items = items;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		View row = view;
		// A recycled row is reused as it is; every view in it is set again below, so nothing shown
		// for the previous item remains.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutId, parent, false);
		}
		final RemoteActivity activity = items.get(position);
		ImageView icon = (ImageView) row.findViewById(R.id.imported);
		CheckBox checkbox = (CheckBox) row.findViewById(R.id.checkBox1);
		TextView title = (TextView) row.findViewById(R.id.title);
		TextView distance = (TextView) row.findViewById(R.id.distance);
		if (activity.isCompleted()) {
			icon.setVisibility(View.VISIBLE);
			checkbox.setVisibility(View.GONE);

		} else {
			icon.setVisibility(View.GONE);
			checkbox.setVisibility(View.VISIBLE);
		}
		title.setText(activity.getDate());
		// With no score the distance text is cleared. Otherwise it shows the rounded value
		// followed by "km".
		if(activity.getScore() != null){
		distance.setText(DoubleRounder.roundToTwoDecimals(activity.getScore())
				.toString() + "km");
		} else {
			distance.setText("");
		}
		// The checked state is set from the model before the new listener is attached. Each bind
		// replaces the listener, so a click on a recycled row updates only the item now bound to
		// it.
		checkbox.setChecked(activity.isSelected());
		checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				activity.setSelected(cb.isChecked());

			}
		});
		return row;
	}
}

/*
 * Backs an expandable list in which each TrackGroup header shows totals and its child rows are
 * Session2 records. Children are found by using the group's title as the key in the map. Child
 * rows show name, date, activity, distance, duration, pace and speed, plus an upload marker. They
 * also have a checkbox that writes straight back to the session's paused flag. Both row kinds
 * reuse convertView when it is given.
 */
package pl.cyvorio.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.tracking.TimeFormatter;

public final class TrackLogAdapter extends BaseExpandableListAdapter {

    /**
     * At most two fraction digits with no forced zeros, so 10.0 shows as "10". Shared by distance
     * and speed text.
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("##.##");
    private List<TrackGroup> _groups; // header groups
    // child data keyed by the group title
    private HashMap<String, List<Session2>> _listDataChild;
    private Context _context;

    public TrackLogAdapter(Context context, List<TrackGroup> _groups, HashMap<String, List<Session2>> _listChildData) {
        this._context = context;
        this._groups = _groups;
        this._listDataChild = _listChildData;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosititon) {
        // Finds the child in two steps: group position to title, then title to list, then the
        // child index within that list.
        return this._listDataChild.get(this._groups.get(groupPosition).getTitle()).get(childPosititon);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Session2 child = (Session2) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so only new rows pay the cost and reused rows skip
            // this.
            convertView = infalInflater.inflate(R.layout.fragment_track_log_list_item, null);
        }

        TextView txtTitle = (TextView) convertView.findViewById(R.id.log_row_title);
        String title = child.getName();
        // Titles that start with the default prefix are hidden. Other titles are cut to 32
        // characters plus "...", so a 40-character name shows as 35 characters.
        if (!title.startsWith("Trasa z dnia")) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(title.length() > 32 ? title.substring(0, 32) + "..." : title);
        } else {
            txtTitle.setVisibility(View.GONE);
            txtTitle.setText(title);
        }
        TextView startDate =
                ((TextView) convertView.findViewById(R.id.log_row_start_date));
        // Keeps the first 16 characters of the date string, which must be at least that long or
        // substring throws.
        startDate.setText(child.getDate().substring(0, 16));
        ((TextView) convertView.findViewById(R.id.log_row_activity)).setText(
                child.getActivityKind() + ", " + child.getActivity()
        );
        ((TextView) convertView.findViewById(R.id.log_row_distance))
                .setText(distanceFormat.format(child.getDistance()));
        ((TextView) convertView.findViewById(R.id.log_row_duration))
                .setText(TimeFormatter.formatDuration(child.getDuration() / 1000, false, true));
        // Pace is 60 divided by speed, so 10 gives 6.0, and zero speed gives 0. The text then
        // reads pace, a slash, and the speed in km/h.
        float pace = (float) (child.getAverageSpeed() == 0 ? 0 : (60 / child.getAverageSpeed()));
        ((TextView) convertView.findViewById(R.id.log_row_pace))
                .setText(TimeFormatter.formatMinSec(pace) + " / " + distanceFormat.format(child.getAverageSpeed()) + " km/h");
        ImageView uploaded =
                ((ImageView) convertView.findViewById(R.id.log_row_uploaded));
        // Hides the icon rather than leaving it out, so a reused row never keeps an earlier row's
        // marker.
        if (child.getUploaded()) {
            uploaded.setImageResource(android.R.drawable.ic_menu_set_as);
            uploaded.setVisibility(View.VISIBLE);
        } else
            uploaded.setVisibility(View.GONE);

        CheckBox cb = ((CheckBox) convertView.findViewById(R.id.log_row_checkBox));
        // Only finished sessions show the checkbox. Its checked state is still set for every row.
        if(child.isFinished()){
        	cb.setVisibility(View.VISIBLE);
        }else{
        	cb.setVisibility(View.GONE);
        }
        cb.setChecked(child.isPaused());
        // A new listener is attached on each bind and holds this call's child, so a reused row
        // writes to the session it now shows.
        cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View buttonView) {
				 CheckBox checkBox=(CheckBox) buttonView;
				// Changes the Session2 object in memory; nothing here saves the change or
				// refreshes the list.
				child.setPaused(checkBox.isChecked());
				
			}
		});
        
        return convertView;
    }

	@Override
    public final int getChildrenCount(int groupPosition) {
        // Uses the same title lookup as getChild, so the same map rule applies.
        return this._listDataChild.get(this._groups.get(groupPosition).getTitle())
                .size();
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this._groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return this._groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded,
                                   View convertView, ViewGroup parent) {
        TrackGroup group = (TrackGroup) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Group headers are reused the same way as child rows.
            convertView = infalInflater.inflate(R.layout.fragment_track_log_list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(group.getTitle());

        ((TextView) convertView.findViewById(R.id.lblListHeaderDistance))
                .setText(group.getFormattedDistance() + "km");
        ((TextView) convertView.findViewById(R.id.lblListHeaderDuration))
                .setText(group.getFormattedDuration());
        ((TextView) convertView.findViewById(R.id.lblListHeaderCount))
                .setText("(" + group.getCount().toString() + ")");

        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are just positions, so they are reported as not stable.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

/*
 * Lists Waypoint sections and draws a horizontal bar for each one whose width grows with the
 * waypoint's altitude. The constructor works out pixels per unit from the screen width and
 * totalDistance. getView reuses rows, sets the bar width and fills four text fields from the
 * waypoint.
 */
package pl.cyvorio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.model.Waypoint;
import pl.cyvorio.android.tracking.DeviceUtils;

public final class SectionListAdapter extends ArrayAdapter<Waypoint> {

    private List<Waypoint> sections;
    private Activity activity;
    private int layoutResId;
    private Double maxValue  = 9999.0;
    private Double totalDistance = 0.0;
    /**
     * Set once in the constructor and read by getView to turn an altitude into a bar width in
     * pixels.
     */
    private double pixelsPerUnit;

    public SectionListAdapter(Activity activity, List<Waypoint> objects, Double maxValue, Double totalDistance) {
        super(activity, R.layout.section_track_list_item, objects);
        this.sections = objects;
        this.activity = activity;
        this.layoutResId = R.layout.section_track_list_item;
        this.maxValue = maxValue;
        this.totalDistance = totalDistance;
        // With a 480 px screen and totalDistance 22, this gives (480-40)/22 = 20 px per unit. A
        // zero total gives an infinite ratio, which is why getView checks the total first.
        int screenWidth = DeviceUtils.getScreenWidth(this.activity);
        // chart bar width in pixels per unit
        this.pixelsPerUnit = (double) (screenWidth-40)/totalDistance;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows that already exist are reused; only a null convertView is inflated.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(layoutResId, parent, false);
        }
        final Waypoint point = sections.get(position);
        if (point != null) {
            // Skips bar sizing when the total is not positive, so the width left over from a
            // reused row stays as it was.
            if(this.totalDistance > 0) {
                TextView txtChart = (TextView) convertView.findViewById(R.id.textViewChart);
                // Despite the name, this is a pixel width: an altitude of 5 at 20 px per unit
                // gives 100 px. intValue then drops any fraction.
                Double percent = point.getAltitude() * this.pixelsPerUnit;
                txtChart.setWidth(percent.intValue());
            }
            final TextView txtTitle = (TextView) convertView.findViewById(R.id.textView1);
            final TextView txtIcon = (TextView) convertView.findViewById(R.id.textView2);
            final TextView txtDistance = (TextView) convertView.findViewById(R.id.textView3);
            final TextView txtDescription = (TextView) convertView.findViewById(R.id.textView4);

            // Each field is set only if the layout has that view, so a layout without one of them
            // still works.
            if (txtTitle != null) {
                txtTitle.setText(point.getName());
            }

            if (txtIcon != null) {
                 txtIcon.setText(point.getSymbol());
            }
            if (txtDistance != null) {
                // The distance field shows the waypoint's code, not a number worked out here.
                txtDistance.setText(point.getCode());
            }
            if (txtDescription != null) {
                txtDescription.setText(point.getDescription());
            }
        }
        return convertView;
    }
}

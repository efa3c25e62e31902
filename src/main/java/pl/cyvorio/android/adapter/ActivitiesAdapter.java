/*
 * Shows a list of WsTrip records as rows in a ListView-style widget. Callers fill the public trips
 * list, and each getView call builds a fresh row from it. The row gets the title, user, start
 * time, activity, distance, duration and a pace value worked out from average speed. It also
 * starts two AQuery image loads, one for the avatar and one for a map. The map size depends on the
 * device's screen-size class.
 */
package pl.cyvorio.android.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.tracking.TimeFormatter;
import pl.cyvorio.android.webservice.model.WsTrip;

public final class ActivitiesAdapter extends BaseAdapter {

    /**
     * Callers fill this list directly; its size and order set the row count and positions, and
     * item ids are the positions.
     */
    public List<WsTrip> trips = new ArrayList<WsTrip>();
    /**
     * At most two fraction digits with no forced zeros, so 12.0 shows as "12" and 3.456 shows as
     * "3.46"; this instance is shared by all adapters.
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("##.##");
    /**
     * One formatter shared by all instances, used for each row's start time with minutes and a
     * 24-hour clock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Activity activity;

    public ActivitiesAdapter(Activity context) {
        activity = context;
    }

    @Override
    public final int getCount() {
        return trips.size();
    }

    @Override
    public final Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;

        WsTrip trip = this.trips.get(position);
        LayoutInflater inflater = activity.getLayoutInflater();
        // convertView is ignored here, so every call inflates a new row with no parent.
        rowView = inflater.inflate(R.layout.fragment_activities_list_item, null);
        ((TextView) rowView.findViewById(R.id.log_row_title)).setText(trip.getTitle());
        ((TextView) rowView.findViewById(R.id.log_row_userName)).setText(trip.getUserName());
        ((TextView) rowView.findViewById(R.id.log_row_start_date)).setText(dateFormat.format(trip.getStartPointTime()));
        ((TextView) rowView.findViewById(R.id.log_row_activity)).setText(trip.getActivityKind() + ", " + trip.getActivity());
        ((TextView) rowView.findViewById(R.id.log_row_distance)).setText(distanceFormat.format(trip.getDistance()));
        ((TextView) rowView.findViewById(R.id.log_row_duration)).setText(trip.getFormattedDuration());
        // Pace is 60 divided by average speed, so a speed of 12 gives 5.0. A zero speed is caught
        // first and shows a pace of 0, which avoids dividing by zero.
        float pace = (float) (trip.getAverageSpeed() == 0 ? 0 : (60 / trip.getAverageSpeed()));
        ((TextView) rowView.findViewById(R.id.log_row_pace)).setText(TimeFormatter.formatMinSec(pace));

        ImageView avatar = ((ImageView) rowView.findViewById(R.id.log_row_avatar));
        AQuery imageRequest = new AQuery(rowView);
        // Appends with '&', so this assumes the avatar URL already has a query string.
        String avatarUrl = trip.getAvatarUrl() + "&width=80";
        // Both cache flags are on, and width 0 means no downsampling. The callback puts the
        // fetched bitmap straight into the image view.
        imageRequest.id(avatar).progress(this).image(avatarUrl, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                imageView.setImageBitmap(bitmap);
            }
        });

        ImageView map = ((ImageView) rowView.findViewById(R.id.log_row_map));
        String mapUrl = trip.getTripImageUrl() + "&w=400&h=150";
        // Masking screenLayout leaves only the screen-size class, such as small, normal or large.
        int screenSize = activity.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        // Height is set in pixels to match the 150 px height the URL asks for; the small-screen
        // case keeps this value.
        map.getLayoutParams().height = 150;
        // Any size class other than small gets a 200 px view, and the URL asks for a 600x200 image
        // so the two heights still match.
        if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // not a small screen: use the bigger map
            map.getLayoutParams().height = 200;
            mapUrl = trip.getTripImageUrl() + "&w=600&h=200";
        }
        AQuery mapRequest = new AQuery(rowView);
        mapRequest.id(map).progress(this).image(mapUrl, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
                // setting bitmap to image view
                imageView.setImageBitmap(bitmap);
            }
        });

        // The image loads may finish after this returns, so the image views can be empty at first.
        return rowView;
    }
}

/*
 * Supplies the four pages of the track details pager. Page 0 holds the shared map inside a
 * CardView. Pages 1 to 3 are inflated from layouts and filled by TrackDetailsActivity: statistics,
 * details with a list of lap sections, and details with a line chart. The ViewPager creates pages
 * on demand through instantiateItem and removes them in destroyItem. Each page's view is its own
 * key.
 */
package pl.cyvorio.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lecho.lib.hellocharts.view.LineChartView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.adapter.SectionListAdapter;
import pl.cyvorio.android.model.Waypoint;
import pl.cyvorio.android.helper.TrackMapHelper;
import pl.cyvorio.android.tracking.AppLogger;

@SuppressLint("NewApi")
final class TrackPagerAdapter extends PagerAdapter {
    final TrackDetailsActivity trackActivity;
    private int pageCount = 0;
    /**
     * Indexed by page position; slot 0 is a placeholder because the map page is built in code
     * rather than inflated.
     */
    private int[] layoutIds = new int[]{
            0,
            R.layout.track_details_1,
            R.layout.track_details_2,
            R.layout.track_details_3
    };
    protected transient Activity activity;
    
    public TrackPagerAdapter(final TrackDetailsActivity activity, final Activity context) {
        this.trackActivity = activity;
        this.activity = context;
        // Fixed at 4 to match layoutIds, so tabTitles must hold at least four titles.
        this.pageCount = 4;
        // Clears the map view held by TrackMapHelper before page 0 attaches one to its card.
        TrackMapHelper.removeSharedMapView();
    }

    @Override
    public final int getCount() {
        return this.pageCount;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        // Titles come straight from the activity's array, indexed by position.
        return this.trackActivity.tabTitles[position];
    }

    @Override
    public final Object instantiateItem(final View container, final int position) {
        AppLogger.debug(TrackDetailsActivity.TAG, "pager position: " + position + ", container: " + container);
        View v = null;
        // Views are inflated without a parent and added to the pager after the switch.
        if (position != 0) {
            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(this.layoutIds[position], null);
        }
        switch (position) {
            // The map page returns early because it adds its own CardView, skipping the shared
            // addView below.
            case 0: {
                this.trackActivity.cardView = new CardView(this.activity);
                this.trackActivity.mapHelper.attachMapView(this.trackActivity.cardView, false);
                ((ViewPager) container).addView(this.trackActivity.cardView, 0);
                return this.trackActivity.cardView;
            }
            case 1: {
                System.out.println("1: view: " + v);
                this.trackActivity.populateStatistics(v);
                break;
            }
            case 2: {
                this.trackActivity.populateDetails(v);
                CardView cardView = (CardView) v.findViewById(R.id.track_details_section_cardview);
                ListView listView = (ListView) v.findViewById(R.id.track_details_section_list);
                View header = this.trackActivity.getLayoutInflater().inflate(R.layout.section_track_list_header, null, false);
                listView.addHeaderView(header);
                // The section card and the empty message swap visibility only when there are laps;
                // otherwise the layout's default state is left.
                if (this.trackActivity.laps.size() > 0) {
                    // The minimum starts high and the maximum at zero. For example, altitudes 120
                    // and 80 give a minimum of 80 and a maximum of 120, but all-negative altitudes
                    // leave the maximum at 0.
                    Double elevationMin = 999999.0;
                    Double elevationMax = 0.0;
                    for (Waypoint waypoint : this.trackActivity.laps) {
                        elevationMin = Math.min(elevationMin, waypoint.getAltitude());
                        elevationMax = Math.max(elevationMax, waypoint.getAltitude());
                    }
                    SectionListAdapter adapter = new SectionListAdapter(this.activity, this.trackActivity.laps, elevationMin, elevationMax);
                    listView.setAdapter(adapter);
                    cardView.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.track_details_section_list_empty).setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                this.trackActivity.populateDetails(v);
                // The chart is shown and drawn only when there are track points; otherwise the
                // empty-data text stays visible.
                if (this.trackActivity.trackPoints.size() > 0) {
                    this.trackActivity.plotEmptyView = ((TextView) v.findViewById(R.id.track_details_plot_data_empty));
                    this.trackActivity.plotEmptyView.setVisibility(View.GONE);
                    this.trackActivity.chartView = (LineChartView) v.findViewById(R.id.chart);
                    this.trackActivity.chartView.setVisibility(View.VISIBLE);
                    // Called after chartView is stored on the activity, so the chart drawing has
                    // its view.
                    this.trackActivity.drawCharts();
                }
                break;
            }
        }
        ((ViewPager) container).addView(v, 0);
        // The view itself is the key object, which isViewFromObject and destroyItem rely on.
        return v;
    }

    @Override
    public final void destroyItem(final View container, final int position, final Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return view == object;
    }
}

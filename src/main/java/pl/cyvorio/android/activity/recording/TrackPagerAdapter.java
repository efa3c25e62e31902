/*
 * Supplies the pages of the workout recording ViewPager: a map page built in code at position 0,
 * and inflated stats, splits, forecast and goal layouts after it. As each page is built it is
 * wired to the fragment's controllers. The chronometer controller gets the chronometer views, the
 * stats boxes are set up, bound and filled, and the goal chart is bound and drawn, so the
 * controllers update only views that exist. The page count comes from the constructor, and the
 * titles and layouts are read by the same position.
 */
package pl.cyvorio.android.activity.recording;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.WorkoutActivityFragment;
import pl.cyvorio.android.helper.RobotoChronometer;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.DeviceUtils;

public class TrackPagerAdapter extends PagerAdapter {
    protected final String tag = TrackPagerAdapter.class.getSimpleName();

    protected transient WorkoutActivityFragment fragment;
    private GpsLoggingService service;
    
    /**
     * Titles and layouts are indexed by page position, so pageCount must not exceed six. Position
     * 0 has layout 0 because the map page is not inflated.
     */
    private String[] titles = new String[]{"Mapa", "Statystyki 1", "Statystyki 2", "Międzyczasy", "Prognoza", "Cel"};
    private int[] layoutIds = new int[]{0, R.layout.workout_1, R.layout.workout_2, R.layout.workout_3, R.layout.workout_5, R.layout.workout_6};
    private int pageCount = 0;
    
    /**
     * Container of the map page, kept so that destroyItem can detach the shared map view from it.
     */
    private CardView cardView;

    public TrackPagerAdapter(WorkoutActivityFragment fragment, GpsLoggingService service, int pageCount) {
        super();

        this.fragment = fragment;
        this.pageCount = pageCount;
        this.service = service;
    }

    @Override
    public final int getCount() {
        return this.pageCount;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles[position];
    }

    /**
     * Uses the View-based PagerAdapter signatures. The collection is the ViewPager; each page is
     * added at child index 0 and then returned, and isViewFromObject matches it by identity.
     */
    @Override
    public final Object instantiateItem(View collection, int position) {
        AppLogger.debug(tag, "pager position: " + position);

        View page = null;
        
        // Inflated without a parent; the page is attached to the pager only after the switch.
        if(position != 0) {
            page = ((LayoutInflater) this.fragment.getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(this.layoutIds[position], null);
        }

        switch (position) {
            case 0:
            	this.cardView = new CardView(this.fragment.getActivity().getApplicationContext());
                this.fragment.mapHelper.attachMapView(this.cardView, true);

                ((ViewPager) collection).addView(this.cardView, 0);
                return this.cardView;
            case 1:
                // The service is given the GPS status view found on page 1's layout to update.
                TextView gpsIndicator = (TextView) page.findViewById(R.id.top_bar_gps_satellites);
                this.service.setStatusView(gpsIndicator);

                if (DeviceUtils.shouldHideTopBar(this.fragment.getActivity())) {
                	page.findViewById(R.id.top_bar).setVisibility(View.GONE);
                }
                // pages 1-3 fall through: they also bind the stats boxes and the goal chart
            case 2:
            case 3:
                // Each of pages 1 to 3 sets a chronometer field only when its layout has that
                // view, so fields set by another page are kept.
                ChronometerController chronoController = this.fragment.recordingTimers;
                	
    				if (page.findViewById(R.id.track_recording_box_1_value) != null) {
    	            	chronoController.chronoBox1 = (RobotoChronometer) page.findViewById(R.id.track_recording_box_1_value);
    	            	chronoController.chronoBox1.setIncludeFontPadding(false);
    				}
    				
    				if (page.findViewById(R.id.track_recording_box_5_value) != null) {
    	            	chronoController.chronoBox5 = (RobotoChronometer) page.findViewById(R.id.track_recording_box_5_value);
    	            	chronoController.chronoBox5.setIncludeFontPadding(false);
    				}
    				
    				if (page.findViewById(R.id.track_recording_box_13_value) != null) {
    	            	chronoController.chronoBox13 = (RobotoChronometer) page.findViewById(R.id.track_recording_box_13_value);
    	            	chronoController.chronoBox13.setIncludeFontPadding(false);
    				}

    				if (page.findViewById(R.id.track_recording_box_15_value) != null) {
    	            	chronoController.chronoBox15 = (RobotoChronometer) page.findViewById(R.id.track_recording_box_15_value);
    	            	chronoController.chronoBox15.setIncludeFontPadding(false);
    				}

	                // When not paused, the chronometers start if a fix and recording allow it.
	                // When paused, only the bases are set, so the stopped displays show the
	                // elapsed time.
	                if (!this.service.isPaused()) {
	                	this.fragment.recordingTimers.startIfRunning();
	                } else {
	                	this.fragment.recordingTimers.setChronometerBases();
	                }
                
                // Order matters: setupBoxes fills boxStatIndex, which bindBoxViews and
                // refreshBoxValues both iterate over.
                this.fragment.statsBoxes.setupBoxes(page);
            	this.fragment.statsBoxes.bindBoxViews(page);
            	this.fragment.statsBoxes.refreshBoxValues();
            	
                this.fragment.bindSectionViews(page);
                this.fragment.refreshTrackList();
            case 5:
                // On pages 1 to 3 bindChart replaces any chart bound earlier with this page's
                // lookup, which is null when the layout has no chart.
                this.fragment.goalManager.bindChart(page);
                this.fragment.goalManager.updateChart();
                break;
            case 4:
            	// The forecast page caches its expected-time views and fills them at once.
            	this.fragment.statsBoxes.updateExpectedResults(page);
            	break;
        }

        ((ViewPager) collection).addView(page, 0);

        return page;
    }

    @Override
    public final void destroyItem(View collection, int position, Object view) {
        // For the map page, the shared WorkoutSharedData.mapView is also detached from the card it
        // was placed in.
        AppLogger.debug(tag, "destroyItem position: " + position);
        
        ((ViewPager) collection).removeView((View) view);

        if (position == 0) {
            this.cardView.removeView(WorkoutSharedData.mapView);
        }
        
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

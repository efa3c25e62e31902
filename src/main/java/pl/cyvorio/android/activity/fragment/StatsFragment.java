/*
 * Shows summary statistics and a daily bar chart for the selected activity kind and activity.
 * onCreateView loads the saved selection from preferences, fills the summary for the last 30 days
 * and builds a 30-day chart. The menu listeners later call showStats, resetChart and
 * generateCharts again for all time, 30 or 7 days, and set dateRange. The picker buttons hand this
 * fragment to a dialog, and the listeners read activityKind, activity and database from it
 * directly. A single BarGraphView is created in onCreate and holds one series, which resetChart
 * replaces.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewData;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewSeriesStyle;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.BaseListFragment;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.sample.Measurement;
import pl.cyvorio.android.model.sample.TrackSummary;
import pl.cyvorio.android.tracking.AdBanner;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.TimeFormatter;
import pl.cyvorio.android.tracking.ViewHelper;

public class StatsFragment extends BaseListFragment {

    private GraphView graph;

    /**
     * This is the chart's only series. It is null until resetChart first runs and is replaced on
     * every reset.
     */
    private GraphViewSeries series;

    private GraphViewData[] seriesData;
	protected final String TAG = StatsFragment.class.getSimpleName();
    private List<View> statViews = new ArrayList<View>();

    public CardViewButton activityKindButton;
	public CardViewButton activityButton;
	
	/**
	 * Refers to this fragment itself; the picker click listeners pass it to the dialog.
	 */
	StatsFragment statsFragment;
	
	private View rootView;

	/**
	 * Null stands for all activities, as the button label built in onCreateView shows.
	 */
	public NamedRef activity = null;

	public Label activityKind = null;
	/**
	 * Range code: 0 is all time, 1 is the last 30 days and 2 is the last 7 days. It starts at 1 to
	 * match the 30-day view built in onCreateView.
	 */
	public int dateRange = 1;

	/**
	 * "##" prints no decimals and "##.#" prints at most one; for example 12.34 becomes "12.3" and
	 * 12.0 becomes "12".
	 */
	private final static DecimalFormat integerFormat = new DecimalFormat("##");
	private final static DecimalFormat decimalFormat = new DecimalFormat("##.#");
	/**
	 * Formats the x-axis labels from day start times in milliseconds.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Created once per fragment instance and attached to the plot layout at the end of
        // onCreateView.
        graph = new BarGraphView(getActivity()
                , ""
        );
        
    }

    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stats, container, false);
        
        AdBanner.loadAd(getActivity(), rootView.findViewById(R.id.layoutStats), "FragmentStats");
        
        AnalyticsTracker.getInstance(getActivity()).sendEvent("pl.cyvorio.android.fragment.FragmentStats", "Stats", null);

		statsFragment = StatsFragment.this;

		// Both preference ids default to -1 when nothing was saved. The button labels below treat
		// a null result as "all".
		activityKind = database.getActivityKind(
				getActivity().getPreferences(Context.MODE_PRIVATE)
						.getLong("track_log_activity_kind_id", -1));
		activity = database.getActivity(getActivity().getPreferences(Context.MODE_PRIVATE)
				.getLong("track_log_activity_id", -1));

		// Must come after rootView is inflated, because showStats looks up its text views in it.
		showStats(database.getLast30DaysSummary(activityKind,
				activity));
		// resetChart creates the series that generateCharts then fills.
		resetChart();

		generateCharts(activityKind, activity,
				30);

		activityKindButton = (CardViewButton) rootView
				.findViewById(R.id.button_activity_kind);
		ViewHelper.addCardViewTouchListener(activityKindButton);

		String activityKindName = activityKind == null ? "wszystkie rodzaje aktywności"
				: activityKind.getName();

		activityKindButton.setLabel(activityKindName);
		activityKindButton.setOnClickListener(new ActivityKindClickListener(this));

		activityButton = (CardViewButton) rootView
				.findViewById(R.id.button_activity);
		ViewHelper.addCardViewTouchListener(activityButton);

		String activityName = activity == null ? "wszystkie\naktywności"
				: activity.getName();

		activityButton.setLabel(activityName);
		activityButton.setOnClickListener(new ActivityClickListener(this));

        // add the chart
        LinearLayout layout = (LinearLayout)rootView.findViewById(R.id.plot);
        layout.addView(graph);
        
        return rootView;
        
    }


	/**
	 * Writes a TrackSummary into fixed text views of rootView, so it can only run after
	 * onCreateView. Distances and speeds show one decimal. Durations are divided by 1000 before
	 * TimeFormatter formats them; for example 5,400,000 becomes 5400.
	 */
	public final void showStats(TrackSummary summary) {


		TextView distanceView = (TextView) rootView
				.findViewById(R.id.main_stats_distance);
		TextView distanceView2 = (TextView) rootView
				.findViewById(R.id.main_stats_distance2);
		TextView maxDistanceView = (TextView) rootView
				.findViewById(R.id.main_stats_max_distance);
		TextView avgDistanceView = (TextView) rootView
				.findViewById(R.id.main_stats_avg_distance);
		TextView durationView = (TextView) rootView
				.findViewById(R.id.main_stats_duration);
        TextView durationView2 = (TextView) rootView
                .findViewById(R.id.main_stats_duration2);
		TextView tracksView = (TextView) rootView
				.findViewById(R.id.main_stats_tracks);

		TextView caloriesView = (TextView) rootView
				.findViewById(R.id.main_stats_calories);
		TextView avgCaloriesView = (TextView) rootView
				.findViewById(R.id.main_stats_avg_calories);
		TextView maxDurationView = (TextView) rootView
				.findViewById(R.id.main_stats_max_duration);

		TextView minDurationView = (TextView) rootView
				.findViewById(R.id.main_stats_min_duration);
		TextView avgSpeedView = (TextView) rootView
				.findViewById(R.id.main_stats_avg_speed);
		TextView maxSpeedView = (TextView) rootView
				.findViewById(R.id.main_stats_max_speed);
		TextView minSpeedView = (TextView) rootView
				.findViewById(R.id.main_stats_min_speed);

		TextView avgPaceView = (TextView) rootView
				.findViewById(R.id.main_stats_avg_pace);
		TextView maxPaceView = (TextView) rootView
				.findViewById(R.id.main_stats_max_pace);
		TextView minPaceView = (TextView) rootView
				.findViewById(R.id.main_stats_min_pace);
		TextView avgDurationView = (TextView) rootView
				.findViewById(R.id.main_stats_avg_duration);
		
		// Track count and calories are printed with toString, so the summary must supply non-null
		// values.
		tracksView.setText(summary.getTrackCount().toString());
		
		distanceView.setText(decimalFormat.format(summary.getDistance()));
		distanceView2.setText(decimalFormat.format(summary.getDistance()));

		durationView.setText(TimeFormatter.formatDuration(summary.getDuration() / 1000L, false, true));
        durationView2.setText(TimeFormatter.formatDuration(summary.getDuration() / 1000L, false, true));

		caloriesView.setText(summary.getCalories().toString());
		
		maxDistanceView.setText(decimalFormat.format(summary.getMaxDistance()));
		avgDistanceView.setText(decimalFormat.format(summary.getAvgDistance()));

		avgCaloriesView.setText(integerFormat.format(summary.getAvgCalories()));

		maxDurationView.setText(TimeFormatter.formatDuration(
				summary.getMaxDuration() / 1000L, false, true));
		minDurationView.setText(TimeFormatter.formatDuration(
				summary.getMinDuration() / 1000L, false, true));
		avgDurationView.setText(TimeFormatter.formatDuration(
				summary.getAvgDuration() / 1000L, false, true));

		avgSpeedView.setText(decimalFormat.format(summary.getAvgSpeed()));
		maxSpeedView.setText(decimalFormat.format(summary.getMaxSpeed()));
		minSpeedView.setText(decimalFormat.format(summary.getMinSpeed()));

		// pace in minutes per kilometre derived from the speed
		if (summary.getAvgPaceSpeed() != null
				&& summary.getAvgPaceSpeed() > 0.0) {
			// For example, a speed of 12 gives 60 / 12 = 5.0 minutes. A null or non-positive speed
			// shows zero instead of being divided.
			avgPaceView
					.setText(TimeFormatter
							.formatSignedMinSec((60.0 / summary
									.getAvgPaceSpeed())));
		} else {
			avgPaceView.setText(TimeFormatter.formatMinSec(0.0F));
		}

		if (summary.getMaxSpeed() != null
				&& summary.getMaxSpeed() > 0.0) {
			// The maximum speed yields the fastest pace, which is the smallest number.
			maxPaceView.setText(TimeFormatter
					.formatSignedMinSec((60.0 / summary.getMaxSpeed())));
		} else {
			maxPaceView.setText(TimeFormatter.formatMinSec(0.0F));
		}

		if (summary.getMinSpeed() != null
				&& summary.getMinSpeed() > 0.0) {
			// The minimum speed yields the slowest pace.
			minPaceView.setText(TimeFormatter.formatSignedMinSec((60.0 / summary
					.getMinSpeed())));

		} else {
			minPaceView.setText(TimeFormatter.formatMinSec(0.0F));
		}

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);

		// Groups the three range choices in one submenu, whose own item is shown in the action
		// bar.
		SubMenu dateRangeMenu = menu.addSubMenu("Zakres dat");

		MenuItem allItem = dateRangeMenu
				.add("wszystko")
				.setOnMenuItemClickListener(new AllTimeMenuListener(this))
				.setIcon(android.R.drawable.ic_menu_recent_history);

		MenuItemCompat.setShowAsAction(allItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem monthItem = dateRangeMenu
				.add("ostatni miesiąc")
				.setOnMenuItemClickListener(new MonthMenuListener(this))
				.setIcon(android.R.drawable.ic_menu_month);

		MenuItemCompat.setShowAsAction(monthItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem weekItem = dateRangeMenu
				.add("ostatni tydzień")
				.setOnMenuItemClickListener(new WeekMenuListener(this))
				.setIcon(android.R.drawable.ic_menu_week);

		MenuItemCompat.setShowAsAction(weekItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		// This is the submenu's own item, given the date-range icon and always shown.
		MenuItem item = dateRangeMenu.getItem();
		
		item.setIcon(R.drawable.ic_date_range_white_24dp);
		MenuItemCompat.setShowAsAction(item,
				MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	/**
	 * Builds one bar per day for the last days days, oldest first. It first fills a flat array of
	 * pairs, each day's local midnight followed by 0. It then places each daily measurement on its
	 * matching day, turns the pairs into graph points and picks up to four x-axis labels.
	 */
	public final void generateCharts(Label activityKind,
			NamedRef activity, int days) {

		AppLogger.debug(TAG, "generateCharts days: "+ days);
		
		List<Measurement> dailyStats = database.getDailySummaries(activityKind, activity, days);

		AppLogger.debug(TAG, "tracks: "+ dailyStats.size());
		
		int maxDistance = 5;
		// two entries per day: the day's start time and its value
		Number[] series = new Number[days * 2];

		// index counts down so that slot 0 gets the oldest day. With days 7, i = 0 is midnight six
		// days ago and i = 6 is today's midnight.
		int index = days - 1;

		Calendar cal;

		// Raw offset of the default time zone without daylight saving; for example 3,600,000 ms
		// for a zone one hour ahead of UTC.
		int offset = Calendar.getInstance().getTimeZone().getRawOffset();

		for (int i = 0; i < days; i++) {

			cal = Calendar.getInstance();

			cal.set(Calendar.HOUR_OF_DAY, 0);
			// The hour is set to 0 first, then moved back in 24-hour steps; minute, second and
			// millisecond are cleared afterwards.
			cal.add(Calendar.HOUR_OF_DAY, -(index * 24));
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			series[i * 2] = cal.getTimeInMillis();
			series[i * 2 + 1] = 0;
			index = index - 1;

		}

		List<Double[]> list = new ArrayList<Double[]>();

		for (int i = 0, cnt = dailyStats.size(); i < cnt; i++) {

			Measurement t = dailyStats.get(i);

			// the stored day may be shifted by the time zone offset
			for (int j = 0; j < days * 2; j += 2) {
				// A measurement matches a day when its time equals that midnight exactly or
				// shifted by the raw offset either way. The first matching day wins, and a
				// measurement matching no day is dropped.
				if (series[j] != null
						&& (t.getTimeMillis().longValue() == series[j].longValue()
								|| t.getTimeMillis().longValue() == (series[j].longValue() + offset) || t
								.getTimeMillis().longValue() == (series[j].longValue() - offset))) {

					// A null value is drawn as 0.
					Double value = t.getValue() != null ? t.getValue().doubleValue()
							: 0.0;

					// A later measurement for the same day overwrites the earlier value.
					series[j + 1] = value;

					if (value != null)
						maxDistance = Math.max(maxDistance, value.intValue());

					break;

				}
			}
		}

		AppLogger.debug(TAG, "seriesData: " + series.length);

		// One point per day: half the pair array.
		GraphViewData[] graphViewData = new GraphViewData[series.length / 2];

		AppLogger.debug(TAG, "graphViewData: " + graphViewData.length);
		
		String[] xAxisLabel = new String[4];
		int labelIndex = 0;

		// j counts points while sIndex steps two slots per pair, so both advance together.
		for (int j = 0, size = graphViewData.length, sIndex = 0; j < size
				&& sIndex < days * 2; sIndex += 2) {

			GraphViewData point = new GraphViewData(series[sIndex].doubleValue(),
					series[sIndex + 1].doubleValue());

			graphViewData[j] = point;

			// A label is taken where sIndex, twice the day index, is a multiple of a quarter of
			// the point count. For 30 days the step is 7, and even sIndex hits 0, 14, 28 and 42,
			// labelling days 1, 8, 15 and 22. For 365 the step is 91, giving days 1, 92, 183 and
			// 274. For 7 the step is 1, so the first four days are labelled.
			if (sIndex % (graphViewData.length / 4) == 0 && labelIndex < 4) {
				xAxisLabel[labelIndex] = dateFormat.format(series[sIndex]);
				++labelIndex;
			}

			++j;
		}


    	// Creates the series if no reset has run yet, since resetData needs it.
    	if(this.series==null)
			resetChart();
    	
		// Replaces the series data with the daily points; styling follows and the chart is
		// redrawn.
		this.series.resetData(graphViewData);
		graph.getGraphViewStyle().useLightGrid();
		graph.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.chart_font));
		graph.getGraphViewStyle().useDarkHorizontalLabels();
		graph.getGraphViewStyle().useDarkVerticalLabels();
		graph.setHorizontalLabels(xAxisLabel);
		graph.getGraphViewStyle().fitVerticalLabelsWidth();
		graph.redrawAll();
		graph.getGraphViewStyle().hideLegend();
		graph.getGraphViewStyle().setVerticalLabelsAlign(Paint.Align.LEFT);
	}

    /**
     * Removes the current series, if any, and adds a new one holding a single (0, 0) point in a
     * fixed colour. Errors are only printed, so a failure leaves whatever series state existed
     * before.
     */
    public final void resetChart() {

    	AppLogger.debug(TAG, "resetChart()");
		
			try {
			
				
				GraphViewSeriesStyle seriesStyle = new GraphViewSeriesStyle(
                        Color.rgb(132, 161, 50)
                    );
				
				seriesData = new GraphViewData[1];
				
				seriesData[0] = new GraphViewData(0.0, 0.0);

                if(series!=null)
                    graph.removeSeries(series);
                series = new GraphViewSeries("Dystans",
                        seriesStyle,
                        seriesData
                );

                graph.addSeries(series);

			} catch (Exception e) {
				e.printStackTrace();
			}

	}

}

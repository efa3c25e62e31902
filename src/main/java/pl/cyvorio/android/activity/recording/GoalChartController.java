/*
 * Draws a two-slice pie chart of progress towards the workout goal held in GpsLoggingService,
 * either a time goal (type 1) or a distance goal (type 2), and speaks a message once the goal is
 * reached. Progress is read from the total duration and distance of WorkoutSharedData.track.
 * bindChart must first find the chart in a page; until then, and whenever the goal type is 0 or
 * less, updateChart draws nothing. Two counters cap the spoken message per goal kind until
 * resetAlerts sets them back to zero.
 */
package pl.cyvorio.android.activity.recording;

import android.app.Activity;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.singleton.TextToSpeechHelper;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.TimeFormatter;

public class GoalChartController {
	protected final String tag = GoalChartController.class.getSimpleName();

	/**
	 * Prints at most two decimals and drops trailing zeros, e.g. 5.0 as "5" and 3.456 as "3.46";
	 * the integer part is not limited, so 105.5 prints as "105.5".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("##.##");
	/**
	 * Most times the goal message is spoken for each goal kind between resets.
	 */
	private static final Integer goalAlertLimit = 3;
	
	private Activity activity;
	private GpsLoggingService service;
	
	private String[] labels;
	private PieChartView chart;

	/**
	 * Spoken-alert counts for the distance goal and the time goal respectively; they only grow
	 * until resetAlerts.
	 */
	private int kmAlerts = 0;
	private int goalAlerts = 0;
	
	public GoalChartController(Activity activity, GpsLoggingService service) {
		super();
		this.service = service;
		this.activity = activity;
	}
	
	public final void resetAlerts() {
		this.kmAlerts = 0;
		this.goalAlerts = 0;
	}
	
	/**
	 * The previous chart is replaced by this page's lookup, which becomes null when the page has
	 * no chart view, and updateChart then does nothing.
	 */
	public final void bindChart(View view) {
		AppLogger.debug(tag, "refreshGoalBoxMap(): " + view + ", chart: " + this.chart);

		this.chart = (PieChartView)view.findViewById(R.id.track_recording_goal_chart);
	}
	
	/**
	 * Builds a new PieChartData on every call, so it can be called repeatedly as the track
	 * changes.
	 */
	public final void updateChart() {
		if(this.chart != null && this.service.getGoalType() > 0) {
			List<SliceValue> values = new ArrayList<SliceValue>();

			String chartTextTop = "";
			String chartTextBottom = "";
			
			// Compared in seconds, e.g. a 1800 s goal after 600000 ms elapsed leaves 1800 - 600 =
			// 1200 s. Past the goal nothing remains (0), so the chart shows it done.
			long remainingSeconds = Math.max(0, this.service.getGoalTime() - WorkoutSharedData.track.getTotalDuration() / 1000);
			// Clamped the same way, e.g. a goal of 10 with a total of 12.5 leaves 0.
			double remainingKm = Math.max(0, this.service.getGoalDistance() - WorkoutSharedData.track.getTotalDistance());

			boolean saySomething = AppPreferences.isSpeechEnabled(activity);
				
			switch (this.service.getGoalType()) {
				// time goal
				case 1:
					System.out.println("goal: " + this.service.getGoalTime() + ", rem: " + remainingSeconds);

					// The green slice is what remains and the orange slice is what is done, and
					// together they sum to the goal time, e.g. a 1800 s goal with 1200 s left
					// gives 1200 and 600.
					values.add(new SliceValue((float) remainingSeconds, lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN));
					values.add(new SliceValue((float) (this.service.getGoalTime() - remainingSeconds), lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
		            
		            // Requires the formatted goal time to have at least five characters; only the
		            // first five are shown.
		            chartTextTop = TimeFormatter.formatDuration(this.service.getGoalTime(), false, true).substring(0, 5);
		            
		            if (remainingSeconds > 0) {
		    			chartTextBottom = "zostało: " + TimeFormatter.formatDuration(remainingSeconds, true, false);
					} else {
			            // Past the goal, every updateChart call reaches this branch, so the
			            // counter limits the message to three. With speech disabled the counter
			            // does not grow.
			            if (saySomething && this.goalAlerts < goalAlertLimit) {
			            	TextToSpeechHelper.getInstance(this.activity).say("Cel został osiągnięty");
							this.goalAlerts += 1;
			            }

		    			chartTextBottom = "cel osiągnięty!";
					}
					break;
				// distance goal
				case 2:
					values.add(new SliceValue((float) remainingKm, lecho.lib.hellocharts.util.ChartUtils.COLOR_GREEN));
					values.add(new SliceValue((float) (this.service.getGoalDistance() - remainingKm), lecho.lib.hellocharts.util.ChartUtils.COLOR_ORANGE));
					
		    		
		            // For example, a goal of 10.0 is shown as "10km".
		            chartTextTop = this.decimalFormat.format(this.service.getGoalDistance()) + "km";
					
		            if (remainingKm > 0) {
		    			chartTextBottom = "zostało: " + this.decimalFormat.format(remainingKm) + "km";
					} else {
			            // Same limit as the time goal, counted separately in kmAlerts.
			            if (saySomething && this.kmAlerts < goalAlertLimit) {
			            	TextToSpeechHelper.getInstance(this.activity).say("Cel został osiągnięty");
							this.kmAlerts += 1;
			            }

		    			chartTextBottom = "cel osiągnięty!";
					}
					
					break;
			}
			
	        // A goal type other than 1 or 2 reaches here with no slices and empty center texts.
	        PieChartData data = new PieChartData(values);
	        
	        data.setHasCenterCircle(true);
	        data.setCenterText1(chartTextTop);
	        data.setCenterText2(chartTextBottom);
			
			this.chart.setPieChartData(data);
		}
	}
	
	public final void setLabels(String[] labels) {
		this.labels = labels;
	}
}

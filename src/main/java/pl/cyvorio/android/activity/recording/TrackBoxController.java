/*
 * Manages the sixteen stat boxes on the recording pages: which statistic each configurable box
 * shows, how the user picks another one by long-pressing, and filling in values from
 * WorkoutSharedData.track. The choices live in boxStatIndex, keyed by zero-based box index, and
 * are loaded from and saved to the activity's private preferences under keys numbered from one.
 * The expected order is setupBoxes (loads choices, string arrays and listeners), then bindBoxViews
 * (caches the TextViews), then refreshBoxValues on each update. showStat and saveStat serve the
 * dialog that the long-press opens. selectedTitle, selectedValue and selectedUnit are shared: a
 * long-press points them at one box, and refreshBoxValues reuses them as a cursor over every box.
 */
package pl.cyvorio.android.activity.recording;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.WorkoutActivityFragment;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.TimeFormatter;
import pl.cyvorio.android.tracking.ViewHelper;

public class TrackBoxController {
	protected final String tag = TrackBoxController.class.getSimpleName();

	WorkoutActivityFragment fragment;
	/**
	 * Zero-based index of the box last long-pressed; saveStat stores the chosen stat under it.
	 */
	int selectedBox;
	/**
	 * The views showStat writes to. After refreshBoxValues they point at the last box in the map's
	 * iteration order, not at the long-pressed box.
	 */
	TextView selectedTitle;
	TextView selectedValue;
	TextView selectedUnit;

    /**
     * Parallel arrays indexed by stat id; the length of statNames bounds the ids that showStat
     * accepts.
     */
    private String[] statNames;
	private String[] shortStatNames;
	private String[] statUnits;

    private View expectedRoot;
    private TextView expected1km;
    private TextView expected5km;
    private TextView expected10km;
    private TextView expected15km;
    private TextView expected21km;
    private TextView expected42km;
    private TextView expected50km;
    private TextView expected100km;

    /**
     * setupBoxes never puts indices 0, 4, 12 and 14 here; the value views of those boxes are the
     * chronometers that TrackPagerAdapter binds.
     */
    private HashMap<Integer, Integer> boxStatIndex = new HashMap<Integer, Integer>();

    /**
     * Four parallel id arrays with one entry per box, for boxes 1 to 16, so a box index picks the
     * same box from each.
     */
    int[] boxLayoutIds = {
            R.id.track_recording_box_1, R.id.track_recording_box_2, R.id.track_recording_box_3, R.id.track_recording_box_4,
            R.id.track_recording_box_5, R.id.track_recording_box_6, R.id.track_recording_box_7, R.id.track_recording_box_8,
            R.id.track_recording_box_9, R.id.track_recording_box_10, R.id.track_recording_box_11, R.id.track_recording_box_12,
            R.id.track_recording_box_13, R.id.track_recording_box_14, R.id.track_recording_box_15, R.id.track_recording_box_16,
    };

    int[] boxTitleIds = {
            R.id.track_recording_box_1_title, R.id.track_recording_box_2_title, R.id.track_recording_box_3_title, R.id.track_recording_box_4_title,
            R.id.track_recording_box_5_title, R.id.track_recording_box_6_title, R.id.track_recording_box_7_title, R.id.track_recording_box_8_title,
            R.id.track_recording_box_9_title, R.id.track_recording_box_10_title, R.id.track_recording_box_11_title, R.id.track_recording_box_12_title,
            R.id.track_recording_box_13_title, R.id.track_recording_box_14_title, R.id.track_recording_box_15_title, R.id.track_recording_box_16_title
    };

    int[] boxValueIds = {
            R.id.track_recording_box_1_value, R.id.track_recording_box_2_value, R.id.track_recording_box_3_value, R.id.track_recording_box_4_value,
            R.id.track_recording_box_5_value, R.id.track_recording_box_6_value, R.id.track_recording_box_7_value, R.id.track_recording_box_8_value,
            R.id.track_recording_box_9_value, R.id.track_recording_box_10_value, R.id.track_recording_box_11_value, R.id.track_recording_box_12_value,
            R.id.track_recording_box_13_value, R.id.track_recording_box_14_value, R.id.track_recording_box_15_value, R.id.track_recording_box_16_value
    };

    int[] boxUnitIds = {
            R.id.track_recording_box_1_unit, R.id.track_recording_box_2_unit, R.id.track_recording_box_3_unit, R.id.track_recording_box_4_unit,
            R.id.track_recording_box_5_unit, R.id.track_recording_box_6_unit, R.id.track_recording_box_7_unit, R.id.track_recording_box_8_unit,
            R.id.track_recording_box_9_unit, R.id.track_recording_box_10_unit, R.id.track_recording_box_11_unit, R.id.track_recording_box_12_unit,
            R.id.track_recording_box_13_unit, R.id.track_recording_box_14_unit, R.id.track_recording_box_15_unit, R.id.track_recording_box_16_unit
    };
    
    /**
     * Caches of bound views keyed by resource id, not by box index. A view that was never found
     * has no entry, so get returns null for it.
     */
    private Map<Integer, TextView> titleViews;
    private Map<Integer, TextView> valueViews;
    private Map<Integer, TextView> unitViews;

	public TrackBoxController(WorkoutActivityFragment fragment) {
		this.fragment = fragment;
		
		titleViews = new HashMap<Integer, TextView>();
		valueViews = new HashMap<Integer, TextView>();
		unitViews = new HashMap<Integer, TextView>();
	}


	public final void setupBoxes(View recordingView) {
		// The key for index i is "track_recording_box_" + (i + 1), the same key saveStat writes.
		// The second argument is the stat used when nothing was saved, e.g. index 3 (box 4)
		// defaults to stat 5.
		this.boxStatIndex.put(1, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_2", 0));
		this.boxStatIndex.put(2, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_3", 1));
		this.boxStatIndex.put(3, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_4", 5));
		this.boxStatIndex.put(5, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_6", 0));
		this.boxStatIndex.put(6, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_7", 1));
		this.boxStatIndex.put(7, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_8", 6));
		this.boxStatIndex.put(8, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_9", 2));
		this.boxStatIndex.put(9, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_10", 8));
		this.boxStatIndex.put(10, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_11", 13));
		this.boxStatIndex.put(11, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_12", 10));
		this.boxStatIndex.put(13, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_14", 0));
		this.boxStatIndex.put(15, this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).getInt("track_recording_box_16", 0));

        this.statNames = this.fragment.getResources().getStringArray(R.array.statsParam);
        this.shortStatNames = fragment.getResources().getStringArray(R.array.shortStatsParam);

        // Unit labels are chosen only here, so a change of the unit preference shows up only after
        // setupBoxes runs again.
        if (PreferencesApplicationActivity.usesAlternateUnits(this.fragment.getActivity())) {
            this.statUnits = this.fragment.getResources().getStringArray(R.array.statsParamUnit);
        } else {
			this.statUnits = this.fragment.getResources().getStringArray(R.array.statsParamUnitImperial);
        }


        // Listeners go on every box found on this page, including the fixed ones, which the
        // listeners filter out by index. Boxes absent from this layout are skipped.
        for(int id = 0; id < boxLayoutIds.length; id++) {
        	RelativeLayout box = (RelativeLayout) recordingView.findViewById(boxLayoutIds[id]);

            if(box != null) {
				box.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
                        // Finds the touched view's box index by its id, and only configurable
                        // boxes get touch feedback. Returning false leaves the event unconsumed,
                        // so the view's own long-click handling still runs.
                        for(int boxIndex = 0; boxIndex < boxLayoutIds.length; boxIndex++) {
                            if(boxLayoutIds[boxIndex] == v.getId()){
                                // boxes 0, 4, 12 and 14 are not configurable
                                if(boxIndex != 0 && boxIndex != 4 && boxIndex != 12 && boxIndex != 14) {
									ViewHelper.setTouchBackground(v, event);
                                }
                            }
                        }

                        return false;
                    }
                });

                box.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View longClickedView) {
                        for(int boxIndex = 0; boxIndex < boxLayoutIds.length; boxIndex++) {
                            if(boxLayoutIds[boxIndex] == longClickedView.getId()){
                                if(boxIndex != 0 && boxIndex != 4 && boxIndex != 12 && boxIndex != 14) {
                                    // Remembers the box and its own title, value and unit views,
                                    // so that showStat and saveStat act on this box once the
                                    // dialog opens.
                                    selectedBox = boxIndex;
                                    selectedTitle = (TextView) longClickedView.findViewById(boxTitleIds[boxIndex]);
                                    selectedValue = (TextView) longClickedView.findViewById(boxValueIds[boxIndex]);
                                    selectedUnit = (TextView) longClickedView.findViewById(boxUnitIds[boxIndex]);

									fragment.createDialog(4);
                                }
                            }
                        }

                        return false;
                    }
                });
            }
        }
    }

	/**
	 * Does nothing until some value view is selected. An id at or beyond the length of statNames
	 * falls back to 0, e.g. with 21 names id 25 shows stat 0. A negative id matches no case, and
	 * its title lookup fails and falls back to entry 0.
	 */
	public final void showStat(int statId) {
		if (this.selectedValue != null) {
			if (statId >= statNames.length) {
				statId = 0;
			}

			switch (statId) {
			case 0:
				this.selectedValue.setText(WorkoutSharedData.track.getDistanceText());
				break;
			case 1:
				this.selectedValue.setText(WorkoutSharedData.track.getCurrentSpeedText());
				break;
			case 2:
				this.selectedValue.setText(WorkoutSharedData.track.getAvgSpeedText());
				break;
			case 3:
				this.selectedValue.setText(WorkoutSharedData.track.getMaxSpeedText());
				break;
			case 4:
				this.selectedValue.setText(WorkoutSharedData.track.getMovingSpeedText());
				break;
			case 5:
				this.selectedValue.setText(WorkoutSharedData.track.getCurrentPaceText());
				break;
			case 6:
				this.selectedValue.setText(WorkoutSharedData.track.getAvgPaceText());
				break;
			case 7:
				this.selectedValue.setText(WorkoutSharedData.track.getPaceText());
				break;
			case 8:
				this.selectedValue.setText(WorkoutSharedData.track.getCaloriesText());
				break;
			case 9:
				this.selectedValue.setText(WorkoutSharedData.track.getStepsText());
				break;
			case 10:
				this.selectedValue.setText(WorkoutSharedData.track.getAltitudeText());
				break;
			case 11:
				this.selectedValue.setText(WorkoutSharedData.track.getMinAltitudeText());
				break;
			case 12:
				this.selectedValue.setText(WorkoutSharedData.track.getMaxAltitudeText());
				break;
			case 13:
				this.selectedValue.setText(WorkoutSharedData.track.getLastKmDurationText());
				break;
			case 14:
				this.selectedValue.setText(WorkoutSharedData.track.getActiveDurationText());
				break;
			case 15:
				this.selectedValue.setText(WorkoutSharedData.track.getPauseDurationText());
				break;
			case 16:
				this.selectedValue.setText(WorkoutSharedData.track.getFixCountText());
				break;
			case 17:
				this.selectedValue.setText(WorkoutSharedData.track.getLatitudeText());
				break;
            case 18:
                this.selectedValue.setText(WorkoutSharedData.track.getLongitudeText());
                break;
            case 19:
				this.selectedValue.setText(WorkoutSharedData.track.getBearingText());
				break;
			case 20:
				this.selectedValue.setText(WorkoutSharedData.track.getHeartRateText());
				break;
			}

			// If the short-name or unit array is shorter than statNames, the catch shows the title
			// and unit of entry 0 instead, overwriting a title already set.
			try {
                this.selectedTitle.setText(shortStatNames[statId].toUpperCase());
                selectedUnit.setText(statUnits[statId]);
			} catch(IndexOutOfBoundsException e) {
				this.selectedTitle.setText(shortStatNames[0].toUpperCase());
                selectedUnit.setText(statUnits[0]);
			}
		}
	}

	/**
	 * Keeps the map and the stored preference in step under the same one-based key, e.g.
	 * selectedBox 5 is stored as "track_recording_box_6"; commit writes synchronously.
	 */
	public final void saveStat(int statId) {
		this.boxStatIndex.put(this.selectedBox, statId);
		
		this.fragment.getActivity().getPreferences(Context.MODE_PRIVATE).edit().putInt("track_recording_box_" + (this.selectedBox + 1), statId).commit();     
	}

    /**
     * Points the shared selected views at each mapped box in turn and lets showStat fill it. Boxes
     * whose value view was never bound get null and are skipped by showStat.
     */
    public final void refreshBoxValues() {
    	AppLogger.debug(tag, "heartrate: " + WorkoutSharedData.track.getHeartRateText());

		for(Integer boxStatKey: this.boxStatIndex.keySet()) {
			this.selectedTitle = (TextView) this.titleViews.get(this.boxTitleIds[boxStatKey]);
			this.selectedValue = (TextView) this.valueViews.get(this.boxValueIds[boxStatKey]);
			this.selectedUnit = (TextView) this.unitViews.get(this.boxUnitIds[boxStatKey]);

			this.showStat(this.boxStatIndex.get(boxStatKey));
		}
    }
    
    /**
     * Keys come only from boxStatIndex, so setupBoxes must run first. The method runs once per
     * built page, so views from several pages accumulate in the maps, and a later page replaces an
     * entry with the same id.
     */
    public final void bindBoxViews(View view) {
    	for(Integer boxStatKey: this.boxStatIndex.keySet()) {
        	if (view.findViewById(boxTitleIds[boxStatKey]) != null) {
        		TextView titleView = (TextView) view.findViewById(boxTitleIds[boxStatKey]);
        		this.titleViews.put(boxTitleIds[boxStatKey], titleView);
        	}

        	if (view.findViewById(boxValueIds[boxStatKey]) != null) {
        		TextView valueView = (TextView) view.findViewById(boxValueIds[boxStatKey]);
        		// Removes the font's extra top and bottom padding around the value text.
        		valueView.setIncludeFontPadding(false);
        		
        		this.valueViews.put(boxValueIds[boxStatKey], valueView);
        	}

        	if (view.findViewById(boxUnitIds[boxStatKey]) != null) {
        		TextView titleView = (TextView) view.findViewById(boxUnitIds[boxStatKey]);
        		this.unitViews.put(boxUnitIds[boxStatKey], titleView);
        	}
    	}
    }


    /**
     * Views are looked up only from a non-null root. A null root reuses the views cached by an
     * earlier call, and nothing is written until some root has been given.
     */
    public final void updateExpectedResults(View root) {
        AppLogger.debug(this.tag, "updateBoxStatsExpectedResults(" + root + ")");

        if (root != null) {
            this.expectedRoot = root;

            this.expected1km = (TextView) root.findViewById(R.id.track_recording_box_expected_1km_value);
            this.expected5km = (TextView) root.findViewById(R.id.track_recording_box_expected_5km_value);
            this.expected10km = (TextView) root.findViewById(R.id.track_recording_box_expected_10km_value);
            this.expected15km = (TextView) root.findViewById(R.id.track_recording_box_expected_15km_value);
            this.expected21km = (TextView) root.findViewById(R.id.track_recording_box_expected_21km_value);
            this.expected42km = (TextView) root.findViewById(R.id.track_recording_box_expected_42km_value);
            this.expected50km = (TextView) root.findViewById(R.id.track_recording_box_expected_50km_value);
            this.expected100km = (TextView) root.findViewById(R.id.track_recording_box_expected_100km_value);
        }

        if (this.expectedRoot != null) {
            // Each forecast is the distance (1 to 100) divided by getAvgSpeed(), passed as a float
            // to formatHms, e.g. an average of 10 gives 0.5 for the 5 entry. A zero average shows
            // 0 instead of dividing by zero.
            this.expected1km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 1 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected5km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 5 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected10km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 10 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected15km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 15 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected21km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 21 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected42km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 42 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected50km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 50 / WorkoutSharedData.track.getAvgSpeed() : 0)));
            this.expected100km.setText(TimeFormatter.formatHms((float)(WorkoutSharedData.track.getAvgSpeed() !=  0 ? 100 / WorkoutSharedData.track.getAvgSpeed() : 0)));
        }
    }
}

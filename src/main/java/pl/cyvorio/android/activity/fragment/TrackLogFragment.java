/*
 * Shows tracks from TrackDatabase, filtered by an activity kind and an activity, as an expandable
 * list with one group per month, plus a stats card with count, total duration and distance.
 * prepareListData is the central rebuild: it reloads tracks, recomputes the totals, and rebuilds
 * the groups and tracksByGroup pair. The adapter, the click handler and the context-menu handler
 * all index that pair by group position and then by group title. It runs again after deletions, on
 * a details-screen broadcast, from the sync menu item and on MSG_PREPARE_LIST_DATA, which is sent
 * to refreshHandler; synchronizeTracks hands that handler to TrackSynchronizerHelper. onDestroy
 * unregisters the receiver and clears the list state, after which prepareListData does nothing.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;
import com.messageview.widget.MessageView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.adapter.TrackGroup;
import pl.cyvorio.android.adapter.TrackLogAdapter;
import pl.cyvorio.android.activity.TrackDetailsActivity;
import pl.cyvorio.android.activity.TrackEditActivity;
import pl.cyvorio.android.activity.dialog.CalendarDialog;
import pl.cyvorio.android.activity.dialog.FilterDialog;
import pl.cyvorio.android.activity.helper.BaseListFragment;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.helper.ActionBarProgress;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.singleton.TrackSynchronizerHelper;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.TimeFormatter;
import pl.cyvorio.android.tracking.ViewHelper;
import pl.cyvorio.android.webservice.TripUploaderThread;

/**
 * Fragment wyświetlający listę nagranych sesji-tras. Lista tras pogrupowana jest miesiącami (dla których pobierana
 * jest suma km i czasu trwania wszystkich tras). Po kliknięciu w nazwę trasy, przechodzimy do okna jej szczegółów
 * (@see TrackDetailsActivity)
 */
@SuppressLint("ResourceAsColor")
public final class TrackLogFragment extends BaseListFragment {
	/**
	 * Keeps at most one fractional digit and drops a zero fraction, so a total of 12.34 shows as
	 * "12.3" and 12.0 shows as "12".
	 */
	private static final DecimalFormat distanceFormat = new DecimalFormat("##.#");
	
	/**
	 * Set to this in onCreateView so the anonymous listeners can pass the fragment to
	 * OpenTrackDetailsTask and FilterDialog.
	 */
	TrackLogFragment self;
	private ExpandableListView listView;
	private CardView listUpdatingCard;
	private CardView statsCard;
	private TextView countView;
	private TextView durationView;
	private TextView distanceView;

	/**
	 * Wybrane rodzaj i aktywność, wg których filtrowana jest lista tras. Wybór rodzaju 
	 * i aktywności dostępny jest z poziomu filtra.
	 */
	public NamedRef selectedActivity = null;
	public Label selectedActivityKind = null;
	
	/**
	 * Wybrane sortowanie listy tras.
	 */
	private String sortOrder;
	/**
	 * Stats card figures, recomputed from the filtered tracks by both prepareListData and
	 * updateListData; trackCount also decides whether onCreateOptionsMenu adds the options
	 * submenu.
	 */
	private int trackCount;
	/**
	 * updateStatsView divides this by 1000 with long division before formatting, so a sum of 90500
	 * is passed on as 90.
	 */
	private long totalDuration;
	private double totalDistance;
	public CardViewButton activityKindButton, activityButton;
	
	/**
	 * Message codes for refreshHandler; each what value selects one branch of handleMessage, and a
	 * value with no branch is ignored.
	 */
	private static final int MSG_PREPARE_LIST_DATA = 0;
	
	protected static final int UPDATE_TRACKS_TABLE 	= 1;
	public static final int SHOW_PROGRESS_DIALOG = 3;
	protected static final int HIDE_PROGRESS_DIALOG = 4;
	
	
	/**
	 * Handler wyświetlający dane zależnie od typu wiadomości
	 */
	private Handler refreshHandler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the Looper of the thread that constructs the
			// fragment, and every branch runs on that thread.
			switch (msg.what) {
				case MSG_PREPARE_LIST_DATA: {
					AppLogger.debug("FragmentTrackLog", ">>>> refreshHandler");
					prepareListData();
					break;
				}
				// Dismisses the dialog stored by SHOW_PROGRESS_DIALOG, so a hide must follow a
				// show on the same fragment.
				case HIDE_PROGRESS_DIALOG:
					progressDialog.dismiss();
					break;
				// Refreshes only the totals and cards; the grouped list itself is rebuilt by
				// MSG_PREPARE_LIST_DATA. Exceptions are printed so the handler keeps running.
				case UPDATE_TRACKS_TABLE:
					try {
						updateListData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Replaces the progressDialog field, so HIDE_PROGRESS_DIALOG can dismiss only the
				// most recently shown dialog.
				case SHOW_PROGRESS_DIALOG:
					MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
					progressDialog = builder.content("Trwa przetwarzanie...").show();
					break;
			}
		}
	};

	/**
	 * Month groups in display order; tracksByGroup maps each group title to that group's tracks.
	 * prepareListData replaces both together, and handlers find a track by taking the group at a
	 * position, then the list under its title, then the child index.
	 */
	List<TrackGroup> groups;
	HashMap<String, List<Session2>> tracksByGroup;

	/**
	 * Assigned in onCreateOptionsMenu and passed to ActionBarProgress; it stays null until that
	 * method has run.
	 */
	Menu menu;
	private List<Session2> tracks;
	TrackLogAdapter tracksAdapter;
	private MessageView emptyMessage;

	View rootView;
	/**
	 * prepareListData returns early while listView is null, so the listView lookup must stay
	 * before the first prepareListData call here.
	 */
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_track_log, container, false);

		AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.fragment.FragmentTrackLog", "TrackLog", null);

		self = this;

		listView = (ExpandableListView) rootView.findViewById(R.id.lvExp);
		
		listUpdatingCard = (CardView) rootView.findViewById(R.id.track_log_list_updating);
		
		statsCard = (CardView) rootView.findViewById(R.id.track_log_stats);
		countView = (TextView) rootView.findViewById(R.id.track_log_count);
		durationView = (TextView) rootView.findViewById(R.id.track_log_duration);
		distanceView = (TextView) rootView.findViewById(R.id.track_log_distance);
		
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				final TrackGroup trackGroup = groups.get(groupPosition);
				final Session2 track = tracksByGroup.get(trackGroup.getTitle()).get(childPosition);
				
				// Created but not shown; OpenTrackDetailsTask shows it in onPreExecute and
				// dismisses it after starting the details screen.
				final ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage("Trwa ładowanie...");
				
				new OpenTrackDetailsTask(self, track, progressDialog).execute();
				// Returning false leaves the click reported as not handled.
				return false;
			}
		});
		
		// The filter ids live in the activity's private preferences, separate from the default
		// shared preferences that hold the sort order; -1 is read for a key never stored.
		SharedPreferences preferences = activity.getPreferences(activity.MODE_PRIVATE);
		
		long activityKindId = preferences.getLong("track_log_activity_kind_id", -1l);
		long activityId = preferences.getLong("track_log_activity_id", -1l);
		
		selectedActivityKind = database.getActivityKind(activityKindId);
		selectedActivity = database.getActivity(activityId);
		// Runs before the receiver is registered and before any sync starts, so the list first
		// shows the filtered local tracks.
		prepareListData();
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		sortOrder = defaultSharedPreferences.getString("track_log_sortOrder", "time desc");
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				int type = ExpandableListView.getPackedPositionType(info.packedPosition);
				int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
				// Item ids 0, 1, 3 and 4 are the cases handled in onContextItemSelected;
				// long-pressing a month header adds no items.
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					menu.add(0, 0, 0, "szczegóły");
					menu.add(0, 1, 0, "wyślij do Cyvorio.pl");
					menu.add(0, 3, 0, "edytuj");
					menu.add(0, 4, 0, "usuń");
				}
			}
		});
		
		activityKindButton = ((CardViewButton) rootView.findViewById(R.id.button_track_log_activity_kind));
		ViewHelper.addCardViewTouchListener(activityKindButton);
		// A null selection shows the label for no filter.
		String activityKindButtonLabel = selectedActivityKind == null ? "wszystkie rodzaje aktywności" : selectedActivityKind.getName();
		activityKindButton.setLabel(activityKindButtonLabel);
		activityKindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.TrackLogActivity", "Activity kind", null);
				
				FilterDialog.newInstance(self, 2).show(getFragmentManager(), "MyDialog");
			}
		});
		
		activityButton = ((CardViewButton) rootView.findViewById(R.id.button_track_log_activity));
		ViewHelper.addCardViewTouchListener(activityButton);
		
		String activityButtonLabel = selectedActivity == null ? "wszystkie\naktywności" : selectedActivity.getName();
		activityButton.setLabel(activityButtonLabel);
		activityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.TrackLogActivity", "Activity", null);
				
				FilterDialog.newInstance(self, 1).show(getFragmentManager(), "MyDialog");
			}
		});

		// Leaves delete mode: hides the bar and clears the finished and paused flags on every
		// track the adapter holds, undoing the marks set by the options menu's delete item.
		CardViewButton deleteTracksCancelButton = (CardViewButton) rootView.findViewById(R.id.btn_track_log_del_cancel);
		ViewHelper.addCardViewTouchListener(deleteTracksCancelButton);
		deleteTracksCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LinearLayout) rootView.findViewById(R.id.track_log_del_tracks)).setVisibility(View.GONE);
				
				int groupCount = tracksAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					int childCount = tracksAdapter.getChildrenCount(i);
					for (int j = 0; j < childCount; j++) {
						Session2 track = (Session2) tracksAdapter.getChild(i, j);
						track.setFinished(false);
						track.setPaused(false);
					}
				}
			}
		});
		
		CardViewButton deleteTracksDeleteButton = (CardViewButton) rootView.findViewById(R.id.btn_track_log_del_tracks);
		ViewHelper.addCardViewTouchListener(deleteTracksDeleteButton);
		deleteTracksDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes, with one TrackDatabase call per track, every track in the adapter whose
				// paused flag is set, then rebuilds the list from the database before hiding the
				// bar.
				int groupCount = tracksAdapter.getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					int childCount = tracksAdapter.getChildrenCount(i);
					for (int j = 0; j < childCount; j++) {
						Session2 track = (Session2) tracksAdapter.getChild(i, j);
						if (track.isPaused()) {
							new TrackDatabase(activity).removeTrack(track.getId());
						}
					}
				}
				prepareListData();
				
				((LinearLayout) rootView.findViewById(R.id.track_log_del_tracks)).setVisibility(View.GONE);
			}
		});
		

		// Registers at most once per fragment instance; onDestroy does not clear the field, so a
		// later onCreateView on the same instance keeps the first registration.
		if (trackDataReceiver == null) {
			trackDataReceiver = new TrackDataReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("pl.cyvorio.android.TrackDetailsActivity.UPDATE_TRACK_DATA");
			activity.registerReceiver(trackDataReceiver, intentFilter);
		} else {
			AppLogger.debug("FragmentTrackLog", "trackDataReceiver: " + trackDataReceiver);
		}
		
		// activity is already used above, so it is set before this method runs; here it is
		// refreshed from getActivity().
		activity = getActivity();
		
		synchronizeTracks(false);
		
		return rootView;
	}
	
	private TrackDataReceiver trackDataReceiver;
	
	/**
	 * Any broadcast with the UPDATE_TRACK_DATA action rebuilds the whole list through
	 * prepareListData.
	 */
	private class TrackDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Long trackId = intent.getLongExtra("trackId", 0L);
			prepareListData();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppLogger.debug("FragmentTrackLog", "onCreate rootView: " + rootView);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		AppLogger.debug("FragmentTrackLog", "FragmentTrackLog - onStart");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		AppLogger.debug("FragmentTrackLog", "onDestroy");
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; the catch logs that case so onDestroy still completes.
		try {
			if (trackDataReceiver != null) {
				activity.unregisterReceiver(trackDataReceiver);
			}
		} catch (Exception e) {
			AppLogger.debug("FragmentTrackLog", "trackDataReceiver zostal juz wczesniej wyrejestrowany");
		}
		
		// With listView null, later prepareListData calls, such as from a late handler message, do
		// nothing.
		tracksAdapter = null;
		listView = null;
		
		groups = null;
		tracksByGroup = null;
		tracks = null;
		
		// Static counterpart of the getInstance call in synchronizeTracks.
		TrackSynchronizerHelper.reset();
	}

	Dialog progressDialog;
	
	/**
	 * onRequest is true for the menu's "synchronizuj", which synchronises whatever the auto sync
	 * setting; opening the list synchronises only with auto sync on.
	 */
	void synchronizeTracks(boolean onRequest) {
		AppLogger.debug("FragmentTrackLog", "synchronizeTracks()");
		
		boolean autoSync = PreferencesApplicationActivity.isAutoSync(activity);
		AppLogger.debug("FragmentTrackLog", "autoSync: " + autoSync);
		if (onRequest || autoSync) {
			// Looks the sync bar up in rootView, so the layout must already be inflated by
			// onCreateView.
			TextView syncInfo = (TextView) rootView.findViewById(R.id.track_log_sync_info);
			LinearLayout syncInfoBar = (LinearLayout) rootView.findViewById(R.id.track_log_sync);
			TrackSynchronizerHelper.getInstance(activity).synchronize(activity, refreshHandler, syncInfoBar, syncInfo);
		}
		
		// Runs on every call, including when no sync was started, so the spinner turned on by the
		// sync menu item is hidden once synchronize returns.
		ActionBarProgress.setProgressVisible(activity, menu, false);
	}
	
	public void prepareListData() {
		AppLogger.debug("FragmentTrackLog", "prepareListData()");

		// Does nothing without a list view, that is, before onCreateView or after onDestroy.
		if (listView != null) {
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			sortOrder = defaultSharedPreferences.getString("track_log_sortOrder", "time desc");

			// A fresh database query with the current filters; null filters are passed as they
			// stand.
			tracks = new TrackDatabase(activity).getTracks(selectedActivityKind, selectedActivity);
			trackCount = tracks.size();
			totalDuration = 0;
			totalDistance = 0;
			// Totals add getDuration() and getDistance(). The per-group
			// sums below use the same two getters, so group and overall figures stay consistent.
			for (Session2 track : tracks) {
				totalDuration += track.getDuration();
				totalDistance += track.getDistance();
			}
			// Stats are written before the groups are built, so they update even when the list
			// turns out empty.
			updateStatsView();
			
			if (selectedActivityKind != null && selectedActivity != null) {
				AppLogger.debug("FragmentTrackLog", "tracks: " + trackCount + ", selectedActivityKind: " + selectedActivityKind.getName() + ", selectedActivity: " + selectedActivity.getName());
			} else {
				AppLogger.debug("FragmentTrackLog", "tracks: " + trackCount + ", selectedActivityKind: " + selectedActivityKind + ", selectedActivity: " + selectedActivity);
			}

			// preparing list data
			groups = new ArrayList<TrackGroup>();
			// Fresh collections on every call, so the adapter built below never shares them with
			// an earlier one.
			tracksByGroup = new HashMap<String, List<Session2>>();

			// Non-empty case: shows the list and stats and hides the updating card that
			// updateListData may have shown.
			if (trackCount > 0) {
				listView.setVisibility(View.VISIBLE);
				
				listUpdatingCard.setVisibility(View.GONE);
				
				statsCard.setVisibility(View.VISIBLE);

				int trackId = 0;
				String monthLabel = null;
				List<Session2> legs = new ArrayList<Session2>();

				// trasy grupowane są wg miesiąca (pierwsze 7 znaków daty)
				for (Session2 track : tracks) {
					++trackId;
					// Tracks are grouped by runs of consecutive entries with the same month label,
					// so the list from getTracks must keep each month together. A month that shows
					// up in two separate runs gives two groups with one title, and tracksByGroup
					// keeps only the later list. getDate() must be at least 7 characters long or
					// substring throws.
					String month = track.getDate().substring(0, 7);
					// First track only: opens the first group with a zero count; the equal-month
					// branch below then counts this track.
					if (monthLabel == null) {
						monthLabel = month;
						TrackGroup trackGroup = new TrackGroup(monthLabel);
						groups.add(trackGroup);
						monthLabel = month;
					}

					TrackGroup trackGroup = null;

					if (!monthLabel.equals(month)) {
						// Stores the finished run under the last group's title before the new
						// group is appended; after groups.add, the last group would be the new
						// month.
						tracksByGroup.put(groups.get(groups.size() - 1).getTitle(), legs);
						monthLabel = month;
						trackGroup = new TrackGroup(monthLabel);
						// A group opened here counts its first track at once, unlike the first
						// group, which is counted in the else branch.
						trackGroup.setCount(trackGroup.getCount() + 1);
						trackGroup.setDistance(trackGroup.getDistance() + track.getDistance());
						trackGroup.setDuration(trackGroup.getDuration() + track.getDuration());
						groups.add(trackGroup);
						legs = new ArrayList<Session2>();
					} else {
						trackGroup = (TrackGroup) groups.get(groups.size() - 1);
						trackGroup.setCount(trackGroup.getCount() + 1);
						trackGroup.setDistance(trackGroup.getDistance() + track.getDistance());
						trackGroup.setDuration(trackGroup.getDuration() + track.getDuration());
					}

					// The last track has no later iteration to flush it, so it is added and its
					// run stored here. For three tracks whose first seven characters read A, A, B,
					// the result is group A with count 2 and group B with count 1, mapped to lists
					// of two tracks and one track.
					if (tracks.size() == trackId) {
						legs.add(track);
						tracksByGroup.put(groups.get(groups.size() - 1).getTitle(), legs);
						legs = new ArrayList<Session2>();
					} else {
						legs.add(track);
					}
				}
			} else {
				listView.setVisibility(View.GONE);
				
				statsCard.setVisibility(View.GONE);
				
				// The MessageView is created once and reused by later empty rebuilds.
				if (emptyMessage == null) {
					emptyMessage = new MessageView(activity, listView);
				}
				emptyMessage.setMessage("Brak nagranych aktywności");
				emptyMessage.show();
			}
			// A new adapter is set on every rebuild, empty lists included, so the delete-mode
			// loops always walk the current tracks.
			tracksAdapter = new TrackLogAdapter(activity, groups, tracksByGroup);
			listView.setAdapter(tracksAdapter);
			if (trackCount > 0) {
				// Only the first group in the order returned by getTracks is expanded.
				listView.expandGroup(0);
			}
		}
	}
	
	/**
	 * Unlike prepareListData this has no listView check. Failures after onDestroy are caught and
	 * printed.
	 */
	public void updateListData() {
		AppLogger.debug("FragmentTrackLog", "updateListData()");
		
		try {
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
			sortOrder = defaultSharedPreferences.getString("track_log_sortOrder", "time desc");
	
			tracks = new TrackDatabase(activity).getTracks(selectedActivityKind, selectedActivity);
			trackCount = tracks.size();
			totalDuration = 0;
			totalDistance = 0;
			for (Session2 track : tracks) {
				totalDuration += track.getDuration();
				totalDistance += track.getDistance();
			}
			updateStatsView();
			
			// Covers a list that was built empty while the database now holds tracks: the updating
			// card and stats appear, and the list keeps its empty adapter until prepareListData
			// runs.
			if (tracksAdapter != null) {
				if (tracksAdapter.isEmpty()) {
					if (trackCount > 0) {
						listUpdatingCard.setVisibility(View.VISIBLE);
						statsCard.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks the text views up in rootView by id each time; the count is shown as a plain integer
	 * string.
	 */
	private void updateStatsView() {
		((TextView) rootView.findViewById(R.id.track_log_count)).setText("" + trackCount);
		((TextView) rootView.findViewById(R.id.track_log_duration)).setText(TimeFormatter.formatDuration(totalDuration / 1000, false, true));
		((TextView) rootView.findViewById(R.id.track_log_distance)).setText(distanceFormat.format(totalDistance));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AppLogger.debug("FragmentTrackLog", "onContextItemSelected: " + item);
		AppLogger.debug("FragmentTrackLog", "item.getItemId(): " + item.getItemId());
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		// Positions stay 0 unless a child row was pressed; the context menu gets items only for
		// child rows.
		int groupPos = 0, childPos = 0;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) { // Only if a child was long-clicked on
			groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		}
		AppLogger.debug("FragmentTrackLog", "groupPos: " + groupPos + ", childPos: " + childPos);
		
		TrackGroup trackGroup = groups.get(groupPos);
		Session2 track = tracksByGroup.get(trackGroup.getTitle()).get(childPos);
		
		final AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity);
		
		switch (item.getItemId()) {
		case 0:
			analyticsTracker.sendEvent("pl.cyvorio.android.TrackLogActivity", "Track details", null);
			
			// Unlike a tap on the row, this starts the details screen directly, without
			// OpenTrackDetailsTask and its progress dialog.
			Intent i = new Intent(activity, TrackDetailsActivity.class);
	        i.putExtra("trackId", track.getId());
	        startActivity(i);
	        
			break;
		case 1:
			analyticsTracker.sendEvent("pl.cyvorio.android.TrackLogActivity", "Export to Cyvorio", null);
			
			if (ServerClient.isNetworkAvailable(activity)) {
				// Indeterminate and not cancellable; it is passed to TripUploaderThread together
				// with the track.
				ProgressDialog progressDialog = ProgressDialog.show(activity, "", "Trwa przesyłanie trasy...", true, false);
				new TripUploaderThread(activity, progressDialog, track, null).start();
			} else {
				FilterDialog.newInstance(this, 5).show(getFragmentManager(), "MyDialog");
			}
			break;
		case 3:
			analyticsTracker.sendEvent("pl.cyvorio.android.TrackLogActivity", "Edit track", null);
			
			i = new Intent(activity, TrackEditActivity.class);
	        i.putExtra("trackId", track.getId());
	        i.putExtra("source", "TrackLog");
	        startActivity(i);
			break;
		case 4:
			analyticsTracker.sendEvent("pl.cyvorio.android.TrackLogActivity", "Remove track", null);
			
			// Removes by id and rebuilds the whole list, so the group counts and totals follow.
			new TrackDatabase(activity).removeTrack(track.getId());
			prepareListData();
			break;
		}
		// Returns the base class result rather than true.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Kept so the sync item and synchronizeTracks can toggle the action bar progress.
		this.menu = menu;
		
		final MenuItem calendarItem = menu.add(1, 0, 1, "Kalendarz").setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						CalendarDialog dialog = new CalendarDialog();
						dialog.show(activity.getSupportFragmentManager(), "tag");
						return false;
					}
				}).setIcon(R.drawable.ic_date_range_white_24dp);
		MenuItemCompat.setShowAsAction(calendarItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		
		String serverToken = AppPreferences.getLogin(activity);
		String streetcloudToken = AppPreferences.getFacebookId(activity);
		
		// The sync item is added only when at least one of the two stored login values is
		// non-null.
		if (serverToken != null || streetcloudToken != null) {
			final MenuItem synchronizeItem = menu.add(1, 1, 2, "synchronizuj").setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							ActionBarProgress.setProgressVisible(activity, TrackLogFragment.this.menu, true);
							synchronizeTracks(true);
							// Rebuilds from the database straight after synchronizeTracks returns.
							prepareListData();
							return false;
						}
					}).setIcon(R.drawable.ic_sync_white_24dp);
			MenuItemCompat.setShowAsAction(synchronizeItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		
		// Uses trackCount from the list load that ran before this menu was created.
		if (trackCount > 0) {
			SubMenu groupMenu = menu.addSubMenu(1, 0, 3, "opcje");
			
			// Enters delete mode: shows the bar with the cancel and delete buttons and sets the
			// finished flag on every track the adapter holds.
			final MenuItem deleteItem = groupMenu.add(1, 0, 0, "usuń").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					((LinearLayout) rootView.findViewById(R.id.track_log_del_tracks)).setVisibility(View.VISIBLE);
					
					int groupCount = tracksAdapter.getGroupCount();
					for (int i = 0; i < groupCount; i++) {
						int childCount = tracksAdapter.getChildrenCount(i);
						for (int j = 0; j < childCount; j++) {
							Session2 track = (Session2) tracksAdapter.getChild(i, j);
							track.setFinished(true);
						}
					}
					return false;
				}
			}).setIcon(android.R.drawable.ic_menu_delete);
			MenuItemCompat.setShowAsAction(deleteItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			
			// The submenu's own item, given the overflow icon and always shown in the action bar.
			MenuItem groupMenuItem = groupMenu.getItem();
			groupMenuItem.setIcon(R.drawable.ic_more_vert_white_24dp);
			MenuItemCompat.setShowAsAction(groupMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
	}
}

/*
 * Shows two lists of trips in a tabbed pager, one for friends' trips and one for recently added
 * trips. The pager adapter inflates each page and calls loadTrips, which runs fetchTrips on a new
 * thread. fetchTrips downloads JSON, parses it with Gson into trip objects and stores them on the
 * matching adapter. It then sends a message to the handler, which either attaches that adapter to
 * the page's ListView or shows an empty-state layout. onCreateView must run first because it
 * creates both adapters that the background fetches write into.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.emptylayout.EmptyLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.adapter.ActivitiesAdapter;
import pl.cyvorio.android.activity.helper.BaseFragment;
import pl.cyvorio.android.tracking.AdBanner;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.webservice.model.WsTrip;
import pl.cyvorio.android.webservice.model.WsTripData;

public class ActivitiesFragment extends BaseFragment {

	/**
	 * Shared log tag; fetchTrips and the pager adapter also log under it.
	 */
	static final String TAG = ActivitiesFragment.class.getSimpleName();

	private View view;
	ViewPager pager;
	/**
	 * Both are created in onCreateView and then filled from a background thread by fetchTrips;
	 * friendsAdapter backs page 0 and recentAdapter backs page 1.
	 */
	ActivitiesAdapter friendsAdapter, recentAdapter;
	EmptyLayout friendsEmptyState, recentEmptyState;

	/**
	 * The pager adapter's getPageTitle reads this by position, so the order must match the pages:
	 * index 0 is the friends page and index 1 is the recent page.
	 */
	String[] tabTitles = new String[] { "Znajomi", "Ostatnio dodane" };
	View currentPageView;

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				ListView list = null;
				try {
					// The list is looked up in the whole activity, so it is found only after the
					// pager has added the page that holds it; a failed lookup is swallowed, leaves
					// the list null and skips the rest of this case.
					list = (ListView) activity.findViewById(R.id.list);
				} catch (Exception e) {
				}
				if (list != null)
					if (friendsAdapter.trips.size() == 0) {
						friendsEmptyState = new EmptyLayout(activity, list);
						friendsEmptyState
								.setEmptyMessage("Nie masz jeszcze znajomych, Twoi znajomi nie dodali jeszcze swoich aktywności lub nie masz aktywnego połączenia internetowego");
						friendsEmptyState.showEmpty();
					} else {
						list.setAdapter(friendsAdapter);
					}
				break;

			case 1:
				ListView recentList = null;
				try {
					// Same lookup as case 0, but for the second page's list id.
					recentList = (ListView) activity.findViewById(R.id.list2);
				} catch (Exception e) {
				}
				if (recentList != null)
					if (recentAdapter.trips.size() == 0) {
						recentEmptyState = new EmptyLayout(activity, recentList);
						recentEmptyState
								.setEmptyMessage("Aby zobaczyć ostatnio dodane aktywności musisz mieć aktywne połączenie internetowe");
						recentEmptyState.showEmpty();
					} else {
						recentList.setAdapter(recentAdapter);
					}
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_activities, container, false);

		AdBanner.loadAd(activity, view.findViewById(R.id.layoutActivitiesFragment), "FragmentActivities");

		AnalyticsTracker aTracker = AnalyticsTracker
				.getInstance((Context) activity);
		aTracker.sendEvent(
				"pl.cyvorio.android.fragment.FragmentActivities",
				"Activities", null);

		friendsAdapter = new ActivitiesAdapter(activity);
		recentAdapter = new ActivitiesAdapter(activity);

		pager = (ViewPager) view.findViewById(R.id.pager);
		ActivitiesPagerAdapter mPagerAdapter = new ActivitiesPagerAdapter(this,
				activity);

		pager.setAdapter(mPagerAdapter);
		// The pager adapter's instantiateItem starts the download for each page as the pager
		// creates it, so no explicit load is needed here.
		pager.setCurrentItem(0);

		final TabLayout tabLayout = (TabLayout) view
				.findViewById(R.id.scrolling_tabs);
		tabLayout.setupWithViewPager(pager);
		// Keeps a tab tap in step with the pager; unselecting or reselecting a tab needs no
		// action.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		return view;
	}

	/**
	 * Runs fetchTrips on a fresh thread so the network call stays off the thread that owns the
	 * handler; if fetchTrips throws, the exception is only printed and no message is sent, so the
	 * page keeps what it showed.
	 */
	static void loadTrips(final ActivitiesFragment fragment, final String url) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					fetchTrips(fragment, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * The url chooses the target: a url equal to friendsTripsUrl fills friendsAdapter and sends
	 * message 0, and any other url fills recentAdapter and sends message 1. The adapter's list is
	 * replaced before the message is sent, so the handler reads the new list.
	 */
	static void fetchTrips(ActivitiesFragment fragment, String url) {
		String TAG = ActivitiesFragment.TAG;

		AppLogger.debug(TAG, "my trips url: " + url);
		String json = ServerClient.fetchText(fragment.activity, url);

		List<WsTripData> tracks = null;
		try {
			Type collectionType = new TypeToken<List<WsTripData>>() {
			}.getType();
			Gson gson = new GsonBuilder().setVersion(1.0).create();
			// A null or unparseable response leaves tracks null; the parse error is swallowed, and
			// the code below then builds an empty trips list.
			tracks = gson.fromJson(json, collectionType);
		} catch (Exception e) {
		}

		List<WsTrip> trips = new ArrayList<WsTrip>();
		if (tracks != null) {
			AppLogger.debug(TAG, "tracks from ws: " + tracks.size());

			// Each element wraps one trip, and only the inner trip is kept.
			for (WsTripData trackData : tracks) {
				WsTrip trip = trackData.getTrip();
				trips.add(trip);
			}
		}
		if (url.equals(ActivitiesPagerAdapter.friendsTripsUrl)) {
			fragment.friendsAdapter.trips = trips;
			AppLogger.debug(TAG, "mAdapter.mTracks: "
					+ fragment.friendsAdapter.trips.size());
			fragment.handler.sendEmptyMessage(0);
		} else {
			fragment.recentAdapter.trips = trips;
			AppLogger.debug(TAG, "mRAAdapter.mTracks: "
					+ fragment.recentAdapter.trips.size());
			fragment.handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onCreateOptionsMenu(android.view.Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Each tap starts two independent threads, one per url, so the two pages may update in
		// either order.
		android.view.MenuItem item = menu.add("Odśwież");
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				System.out.println("loadData");

				activity.setProgressBarIndeterminateVisibility(true);
				loadTrips(ActivitiesFragment.this,
						ActivitiesPagerAdapter.friendsTripsUrl);
				loadTrips(ActivitiesFragment.this,
						ActivitiesPagerAdapter.recentTripsUrl);
				// Returning false leaves the menu's normal click handling to continue after the
				// loads have started.
				return false;
			}
		});
		item.setIcon(R.drawable.ic_sync_white_24dp);
		MenuItemCompat.setShowAsAction(item, 2);
	}
}

/*
 * Supplies the two pages of the activities pager. Each page is inflated from its layout when the
 * pager asks for it. Creating a page starts the matching trip download on the owning fragment, and
 * the fragment's handler later fills that page's list. Tab titles come from the fragment's
 * tabTitles and are drawn in a light font through a span.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;

import pl.cyvorio.android.R;
import pl.cyvorio.android.helper.CustomTypefaceSpan;
import pl.cyvorio.android.tracking.AppLogger;

@SuppressLint("NewApi") 
final class ActivitiesPagerAdapter extends PagerAdapter {

	final ActivitiesFragment fragment;
	/**
	 * The constructor fixes this at 2; pageLayouts, tabTitles and the switch in instantiateItem
	 * all assume positions 0 and 1 only.
	 */
	private int pageCount = 0;

	/**
	 * fetchTrips compares the url with equals to route the result, so both loads must pass exactly
	 * these constants.
	 */
	public static final String friendsTripsUrl = "https://www.tracker.example/seam/resource/restv1/trips/friendstripslist";
	public static final String recentTripsUrl = "https://www.tracker.example/seam/resource/restv1/trips/recentlyadded";
	private int pageLayouts[] = { R.layout.fragment_activities_friends_log,
			R.layout.fragment_activities_activities };

	protected transient Activity activity;

	public ActivitiesPagerAdapter(ActivitiesFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
		this.pageCount = 2;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The span covers the whole title, from 0 to its length.
		SpannableString sb = new SpannableString(fragment.tabTitles[position]);
		CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(
				((Activity) activity), "fonts/Roboto-Light.ttf");
		sb.setSpan(typefaceSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		AppLogger.debug(ActivitiesFragment.TAG, "pager position: " + position);

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// currentPageView holds only the most recently inflated page, and each call overwrites it.
		fragment.currentPageView = inflater.inflate(pageLayouts[position], null);

		switch (position) {
		case 0:
			AppLogger.debug(ActivitiesFragment.TAG, "view 0: " + fragment.currentPageView);
			ActivitiesFragment.loadTrips(fragment, friendsTripsUrl);
			break;
		case 1:
			AppLogger.debug(ActivitiesFragment.TAG, "view 1: " + fragment.currentPageView);
			ActivitiesFragment.loadTrips(fragment, recentTripsUrl);

			break;
		}

		((ViewPager) collection).addView(fragment.currentPageView, 0);

		return fragment.currentPageView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is identified by the view itself, because instantiateItem returns the inflated
		// view as the key.
		return view == object;
	}
}

/*
 * Builds the three importer pages for the ViewPager on demand. Page 0 is a static info page. Pages
 * 1 and 2 each create their ApiService, look up their views, store them in ImporterFragment
 * fields, and wire the import and login buttons to ActivityLoaderThread, ActivityUploadThread and
 * ActivityLoginThread, with the fragment's handler receiving the results. Whether the login form
 * or the data view shows depends on the source's hasCredentials. Each page object is the inflated
 * view itself, which isViewFromObject and destroyItem rely on.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.importer.endomondo.EndomondoService;
import pl.cyvorio.android.importer.garmin.GarminService;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ViewHelper;
import com.emptylayout.EmptyLayout;

/**
 * Adapter dla widoków.
 */
@SuppressLint("NewApi")
final class ImporterPagerAdapter extends PagerAdapter {

	/** Liczba stron. */
	private int pageCount = 0;

	/** Identyfikator layoutu dla danej strony. */
	private int[] layoutIds = { 
			R.layout.fragment_importer_info, 
			R.layout.fragment_importer_garmin,
			R.layout.fragment_importer_endomondo
	};

	/** Kontekst activity. */
	protected transient Activity activity;

	/** Wskazanie na instancję zewnętrznej klasy. */
	final ImporterFragment fragment;

	/**
	 * Inicjalizuje adapter.
	 * 
	 * @param fragment wskazanie na instancję zewnętrznej klasy
	 * @param activity kontekst widoku
	 */
	public ImporterPagerAdapter(final ImporterFragment fragment, final Activity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;

		// Three pages, matching the lengths of layoutIds and fragment.tabTitles. A position
		// indexes both arrays, so all three must stay the same length and in the same order.
		pageCount = 3;
	}

	@Override
	public final int getCount() {
		return pageCount;
	}

	@Override
	public final boolean isViewFromObject(final View view, final Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the page's
		// key object.
		return view == object;
	}

	@Override
	public final CharSequence getPageTitle(final int position) {
		// Position 0 is the info tab, 1 the Garmin tab and 2 the Endomondo tab, the same order as
		// layoutIds.
		return fragment.tabTitles[position];
	}

	@Override
	public final Object instantiateItem(final View collection, final int position) {
		AppLogger.debug(ImporterFragment.LOG_TAG, "pager position: " + position);
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// currentPageView is overwritten each time a page is built, so it points to the most
		// recently built page, which may not be the visible one. The switch below reads it before
		// any other page can replace it.
		fragment.currentPageView = layoutInflater.inflate(layoutIds[position], null);

		switch (position) {
			case 0:
				break;
			case 1:
				AppLogger.debug(ImporterFragment.LOG_TAG, "view 1: " + fragment.currentPageView);

				// init list view
				fragment.garminSource = new GarminService(fragment.database);
				// The source object was created just above. Rebuilding this page replaces
				// garminSource and all the Garmin view fields with new objects, and a list loaded
				// before the rebuild is not set on the new list view.
				fragment.garminListView = (ListView) fragment.currentPageView.findViewById(R.id.fragment_importer_garmin_list);

				// init views
				fragment.garminDataLayout = (LinearLayout) fragment.currentPageView.findViewById(R.id.import_garmin_data);
				fragment.garminAuthLayout = (ScrollView) fragment.currentPageView.findViewById(R.id.import_garmin_authdata);

				// init import button and handler
				fragment.garminImportButton = (CardViewButton) fragment.currentPageView.findViewById(R.id.btn_import_garmin);
				ViewHelper.addCardViewTouchListener(fragment.garminImportButton);
				// When no list has been loaded, the first click loads it. Later clicks upload the
				// selected items. Because the list starts null and is cleared in onDetach, an
				// upload always comes after at least one load.
				fragment.garminImportButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (fragment.garminActivities == null) {
							fragment.progressDialog = ProgressDialog.show(activity, "", "Trwa pobieranie listy aktywności...", true, false);
							new ActivityLoaderThread(fragment, activity, fragment.handler, fragment.garminSource).start();
						} else {
							fragment.garminImportButton.setLabel("importuj zaznaczone");
							fragment.progressDialog = ProgressDialog.show(activity, "", "Trwa import aktywności do tracksite.example", true, false);
							new ActivityUploadThread(fragment, activity, fragment.handler, fragment.garminSource).start();
						}
					}
				});

				// if not authenticated then show login
				if (!fragment.garminSource.hasCredentials()) {
					// The login button listener is attached only in this branch, that is, only
					// when the page is built while the source has no stored credentials.
					fragment.garminDataLayout.setVisibility(View.GONE);
					fragment.garminListView.setVisibility(View.GONE);

					fragment.garminAuthLayout.setVisibility(View.VISIBLE);
					// Login views are looked up inside this page's view, so both source pages can
					// share the same ids without clashing.
					final CardViewButton garminLoginButton = (CardViewButton) fragment.currentPageView.findViewById(R.id.button_importer_login);
					ViewHelper.addCardViewTouchListener(garminLoginButton);
					final TextView loginField = (TextView) fragment.currentPageView.findViewById(R.id.import_authdata_login);
					final TextView passwordField = (TextView) fragment.currentPageView.findViewById(R.id.import_authdata_password);
					garminLoginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							fragment.progressDialog = ProgressDialog.show(activity, "", "Trwa sprawdzanie...", true, false);
							// The login and password fields are read when the button is clicked,
							// not when the page is built.
							new ActivityLoginThread(fragment, fragment.garminSource, fragment.handler, loginField.getText().toString(), passwordField.getText().toString()).start();
						}
					});

				} else {
					// show data and list
					fragment.garminDataLayout.setVisibility(View.VISIBLE);
					fragment.garminListView.setVisibility(View.VISIBLE);

					fragment.garminAuthLayout.setVisibility(View.GONE);

					// load data
					if (fragment.garminActivities == null) {
						// This empty-state message is shown until a load replaces it through
						// handler code 3.
						fragment.garminMessage = new EmptyLayout(activity, fragment.garminListView);
						fragment.garminMessage.setEmptyMessage("Brak aktywności lub nie zostały odświeżone");
						fragment.garminMessage.showEmpty();
					}
				}

				break;
			case 2:
				// Same flow as page 1 with EndomondoService. The worker threads send the codes for
				// this page (2 and 4) because this source is not a GarminService.
				fragment.endomondoSource = new EndomondoService(fragment.database);
				fragment.endomondoListView = (ListView) fragment.currentPageView.findViewById(R.id.fragment_importer_endomondo_list);

				// init views
				fragment.endomondoDataLayout = (LinearLayout) fragment.currentPageView.findViewById(R.id.import_endomondo_data);
				fragment.endomondoAuthLayout = (ScrollView) fragment.currentPageView.findViewById(R.id.import_endomondo_authdata);

				// init import button and handler
				fragment.endomondoImportButton = (CardViewButton) fragment.currentPageView.findViewById(R.id.btn_import_endomondo);
				ViewHelper.addCardViewTouchListener(fragment.endomondoImportButton);
				fragment.endomondoImportButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (fragment.endomondoActivities == null) {
							fragment.progressDialog = ProgressDialog.show(activity, "", "Trwa pobieranie listy aktywności...", true, false);
							new ActivityLoaderThread(fragment, activity, fragment.handler, fragment.endomondoSource).start();
						} else {
							fragment.endomondoImportButton.setLabel("importuj zaznaczone");
							fragment.progressDialog = ProgressDialog.show(activity, "", "Trwa import aktywności do tracksite.example", true, false);
							new ActivityUploadThread(fragment, activity, fragment.handler, fragment.endomondoSource).start();
						}
					}
				});

				// if not authenticated then show login
				if (!fragment.endomondoSource.hasCredentials()) {
					fragment.endomondoDataLayout.setVisibility(View.GONE);
					fragment.endomondoListView.setVisibility(View.GONE);

					fragment.endomondoAuthLayout.setVisibility(View.VISIBLE);
					final TextView loginField = (TextView) fragment.currentPageView.findViewById(R.id.import_authdata_login);
					final TextView passwordField = (TextView) fragment.currentPageView.findViewById(R.id.import_authdata_password);
					final CardViewButton endoLoginButton = (CardViewButton) fragment.currentPageView.findViewById(R.id.button_importer_login);
					ViewHelper.addCardViewTouchListener(endoLoginButton);
					endoLoginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							fragment.progressDialog = ProgressDialog.show(activity, "", "Trwa sprawdzanie...", true, false);
							new ActivityLoginThread(fragment, fragment.endomondoSource, fragment.handler, loginField.getText().toString(), passwordField.getText().toString()).start();
						}
					});
				} else {
					// show data and list
					fragment.endomondoDataLayout.setVisibility(View.VISIBLE);
					fragment.endomondoListView.setVisibility(View.VISIBLE);

					fragment.endomondoAuthLayout.setVisibility(View.GONE);

					// load data
					if (fragment.endomondoActivities == null) {
						fragment.endomondoMessage = new EmptyLayout(activity, fragment.endomondoListView);
						fragment.endomondoMessage.setEmptyMessage("Brak aktywności lub nie zostały odświeżone");
						fragment.endomondoMessage.showEmpty();
					}
				}

				break;
		}

		((ViewPager) collection).addView(fragment.currentPageView, 0);
		// The returned view becomes the key object that isViewFromObject and destroyItem receive.
		return fragment.currentPageView;
	}

	/**
	 * Only the view is removed. The fragment's fields still point at this page's views until the
	 * page is built again.
	 */
	@Override
	public final void destroyItem(final View container, final int position, final Object object) {
		((ViewPager) container).removeView((View) object);
	}
}

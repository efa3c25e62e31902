/*
 * Hosts the three-tab importer screen, with an info page and one page for each activity source.
 * ImporterPagerAdapter fills this fragment's package-private view and source fields as it builds
 * each page. The login, loader and upload threads report back only through integer codes sent to
 * handler, which updates those views on the UI thread and then dismisses progressDialog. The
 * activity lists are written by ActivityLoaderThread and cleared in onDetach. The options menu
 * refreshes the list or resets the credentials for the source on the current tab.
 */
package pl.cyvorio.android.activity.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.BaseListFragment;
import pl.cyvorio.android.importer.DeviceType;
import pl.cyvorio.android.importer.ImporterAdapter;
import pl.cyvorio.android.importer.endomondo.EndomondoService;
import pl.cyvorio.android.importer.garmin.GarminService;
import pl.cyvorio.android.helper.CardViewButton;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.tracking.AppLogger;
import com.emptylayout.EmptyLayout;

/**
 * Fragment obsługujący moduł auto importu aktywności z zewnątrz.
 */
public class ImporterFragment extends BaseListFragment {

	/** Tag logów. */
	static final String LOG_TAG = ImporterFragment.class.getSimpleName();

	/** Widok główny. */
	private View rootView;

	/** Nazwy zakładek. */
	String[] tabTitles = {"Informacje","Garmin", "Endomondo" };

	/** Pager z zakładkami. */
	ViewPager pager;

	// views
	/** Widok dla otwartej karty. */
	View currentPageView;
	/** Dialog postępu. */
	ProgressDialog progressDialog;

	/** Źródło aktywności Garmin. */
	GarminService garminSource;
	/** Źródło aktywności Endomondo. */
	EndomondoService endomondoSource;

	/**
	 * A null value means the list has not been loaded. The import button uses this to choose
	 * between loading the list and uploading. ActivityLoaderThread writes it from its own thread,
	 * and the handler reads it on the UI thread.
	 */
	List<RemoteActivity> garminActivities;
	/**
	 * Same role as garminActivities, for every source that is not a GarminService.
	 */
	List<RemoteActivity> endomondoActivities;

	/** Widok informacji dla Garmin. */
	LinearLayout garminDataLayout;
	/** Widok autoryzacji dla Garmin. */
	ScrollView garminAuthLayout;

	/** Widok informacji dla Endomondo. */
	LinearLayout endomondoDataLayout;
	/** Widok autoryzacji dla Endomondo. */
	ScrollView endomondoAuthLayout;

	/** Przycisk importuj dla Garmin. */
	CardViewButton garminImportButton;
	/** Przycisk importuj dla Endomndo. */
	CardViewButton endomondoImportButton;

	/** Lista dla Garmin. */
	ListView garminListView;
	/** Lista dla Endomondo. */
	ListView endomondoListView;

	/** Komunikat listy Garmin. */
	EmptyLayout garminMessage;
	/** Komunikat listy Endomondo.*/
	EmptyLayout endomondoMessage;

	/** Menu. */
	Menu menu;

	/** Obsługa komunikatów z wątków logowania, pobierania i eksportu. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The Garmin cases use views that ImporterPagerAdapter sets only when it builds page
			// 1, and the Endomondo cases need page 2, so those pages must already exist when such
			// a message arrives.
			switch (msg.what) {
				// Codes 1 and 2 follow a successful login. The login form is replaced by the data
				// view, and if no list has been loaded yet an empty-state message covers the list.
				case 1:
					garminAuthLayout.setVisibility(View.GONE);
					garminDataLayout.setVisibility(View.VISIBLE);
					garminListView.setVisibility(View.VISIBLE);
					if (garminActivities == null) {
						garminMessage = new EmptyLayout(activity, garminListView);
						garminMessage.setEmptyMessage("Brak danych");
						garminMessage.showEmpty();
					}
					break;
				case 2:
					endomondoAuthLayout.setVisibility(View.GONE);
					endomondoDataLayout.setVisibility(View.VISIBLE);
					endomondoListView.setVisibility(View.VISIBLE);
					if (endomondoActivities == null) {
						endomondoMessage = new EmptyLayout(activity, endomondoListView);
						endomondoMessage.setEmptyMessage("Brak danych");
						endomondoMessage.showEmpty();
					}
					break;
				// Codes 3 and 4 follow a list load. An adapter is built from the list the loader
				// just stored. An empty list shows a prompt instead of setting the adapter, so any
				// adapter set earlier stays attached.
				case 3:
					garminImportButton.setLabel("importuj zaznaczone");

					final ImporterAdapter adapter = new ImporterAdapter(activity, garminActivities);
					if (adapter.getCount() == 0) {
						garminMessage = new EmptyLayout(activity, garminListView);
						garminMessage.setEmptyMessage("Wczytaj listę...");
						garminMessage.showEmpty();
					} else {
						garminListView.setAdapter(adapter);
					}
					break;
				case 4:
					endomondoImportButton.setLabel("importuj zaznaczone");

					final ImporterAdapter endomondoAdapter = new ImporterAdapter(activity, endomondoActivities);
					if (endomondoAdapter.getCount() == 0) {
						endomondoMessage = new EmptyLayout(activity, endomondoListView);
						endomondoMessage.setEmptyMessage("Wczytaj listę...");
						endomondoMessage.showEmpty();
					} else {
						endomondoListView.setAdapter(endomondoAdapter);
					}
					break;
				// Codes 5 to 8 only show a long toast: 5 for a failed fetch, 6 for a failed
				// export, 7 for no network and 8 for bad credentials.
				case 5:
					Toast.makeText(activity, "Wystąpił problem podczas pobierania aktywności", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(activity, "Wystąpił problem podczas eksportu aktywności", Toast.LENGTH_LONG).show();
					break;
				case 7:
					Toast.makeText(activity, "Musisz mieć aktywne połączenie internetowe", Toast.LENGTH_LONG).show();
					break;
				case 8:
					Toast.makeText(activity, "Błędne dane logowania", Toast.LENGTH_LONG).show();
					break;
				// Code 9 comes from an upload with nothing selected and is only logged.
				case 9:
					AppLogger.debug(LOG_TAG, "EMPTY");
					break;
			}

			// This runs after every code, so any message ends the progress dialog. The catch
			// covers a dialog that was never shown (still null) or can no longer be dismissed.
			try {
				progressDialog.dismiss();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_importer, container, false);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
		// The adapter builds the pages and, as it does, fills this fragment's source and view
		// fields.
		final ImporterPagerAdapter pagerAdapter = new ImporterPagerAdapter(this, activity);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);

		final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.scrolling_tabs);
		tabLayout.setupWithViewPager(pager);
		// tab change listener: switches the page and shows the menu only on source tabs
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
				AppLogger.debug(LOG_TAG, "current pager position: " + tab.getPosition());
				// Tab 0 is the info page, with nothing to refresh or reset. Items added with
				// menu.add(title) belong to group 0, so toggling group 0 shows or hides both menu
				// items.
				switch (tab.getPosition()) {
					case 0:
						menu.setGroupVisible(0, false);
						break;
					case 1:
						menu.setGroupVisible(0, true);
						break;
					case 2:
						menu.setGroupVisible(0, true);
						break;
				}
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clearing the lists makes the next import click after reattaching load the list again
		// instead of uploading.
		garminActivities = null;
		endomondoActivities = null;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The menu is kept so the tab listener can toggle its group later.
		this.menu = menu;

		// Refresh starts ActivityLoaderThread for the source on the current tab. The dialog is
		// shown first so that the handler's result message can dismiss it. Returning false lets
		// normal menu handling continue.
		menu.add("odśwież").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				AppLogger.debug(LOG_TAG, "current pager position: " + pager.getCurrentItem());
				switch (pager.getCurrentItem()) {
					case 0:
						break;
					case 1:
						progressDialog = ProgressDialog.show(activity, "", "Trwa pobieranie listy aktywności...", true, false);
						new ActivityLoaderThread(ImporterFragment.this, activity, handler, garminSource).start();
						break;
					case 2:
						progressDialog = ProgressDialog.show(activity, "", "Trwa pobieranie listy aktywności...", true, false);
						new ActivityLoaderThread(ImporterFragment.this, activity, handler, endomondoSource).start();
						break;
				}
				return false;
			}

		}).setIcon(android.R.drawable.ic_menu_recent_history);

		menu.add("resetuj dane logowania").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				AppLogger.debug(LOG_TAG, "current pager position: " + pager.getCurrentItem());
				switch (pager.getCurrentItem()) {
					case 0:
						break;
					case 1:
						// Reset removes the stored importer entry for this device type name, logs
						// the source out and shows the login form again.
						database.deleteImporter(DeviceType.GARMIN.name());
						garminSource.logout();
						garminDataLayout.setVisibility(View.GONE);
						garminListView.setVisibility(View.GONE);
						garminAuthLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						database.deleteImporter(DeviceType.ENDOMONDO.name());
						endomondoSource.logout();
						endomondoDataLayout.setVisibility(View.GONE);
						endomondoListView.setVisibility(View.GONE);
						endomondoAuthLayout.setVisibility(View.VISIBLE);
						break;
				}
				return false;
			}

		}).setIcon(android.R.drawable.ic_menu_recent_history);

		// The menu starts hidden because the pager opens on tab 0.
		menu.setGroupVisible(0, false);
	}

}

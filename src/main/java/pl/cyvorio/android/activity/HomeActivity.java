/*
 * Hosts the app's drawer navigation and the services around it. One of a fixed set of fragments is
 * swapped into the content frame by drawer position, and the GPS logging service, an optional BLE
 * heart-rate sensor, text-to-speech and a once-a-day version check are coordinated here. onCreate
 * builds the drawer arrays, handles a logout extra and picks the first screen. It then connects
 * the sensor or asks for Bluetooth, and may start the update thread. selectItem is the one path
 * that changes screen; onKeyDown and onNewIntent route through it. Request codes link
 * startActivityForResult calls to onActivityResult branches, and dialog ids link showDialog calls
 * to onCreateDialog cases. State is shared through the application object (app) and
 * WorkoutSharedData's static fields.
 */
package pl.cyvorio.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.fragment.ActivitiesFragment;
import pl.cyvorio.android.activity.fragment.ExploreFragment;
import pl.cyvorio.android.activity.fragment.FacebookFragment;
import pl.cyvorio.android.activity.fragment.ImporterFragment;
import pl.cyvorio.android.activity.fragment.InfoFragment;
import pl.cyvorio.android.activity.fragment.MapReadyListener;
import pl.cyvorio.android.activity.fragment.StatsFragment;
import pl.cyvorio.android.activity.fragment.TrackLogFragment;
import pl.cyvorio.android.activity.fragment.WeatherFragment;
import pl.cyvorio.android.activity.fragment.WorkoutActivityFragment;
import pl.cyvorio.android.activity.handlers.HomeActivityHandler;
import pl.cyvorio.android.activity.helper.MyActionBarActivity;
import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.preferences.PreferencesApplicationActivity;
import pl.cyvorio.android.activity.preferences.PreferencesFragment;
import pl.cyvorio.android.activity.preferences.ProfilePreferencesFragment;
import pl.cyvorio.android.activity.preferences.SettingsActivity;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.adapter.MenuAdapter;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CustomTypefaceSpan;
import pl.cyvorio.android.helper.TypefaceCache;
import pl.cyvorio.android.sensors.ble.BleService;
import pl.cyvorio.android.service.ForecastUpdateService;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.service.SynchronizationService;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.singleton.TextToSpeechHelper;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.IntentUtils;
import pl.cyvorio.android.tracking.PlayServicesChecker;
import pl.cyvorio.android.tracking.ServerClient;

/**
 * Aktywnosc odpowiedzialna za wyswietlanie calego interfejsu
 * aplikacji i sterowania nia. 
 *
 */
public class HomeActivity extends MyActionBarActivity
									implements FragmentManager.OnBackStackChangedListener,
											PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
											net.callelix.android.support.preference.ReplaceFragment.Callbacks, MapReadyListener {
	/**
	 * Tag passed to AppLogger and Log for every message from this activity.
	 */
	protected final String logTag = HomeActivity.class.getSimpleName();
	
	/**
	 * Created in onCreate and used only by onActivityResult, which stores taken photos against the
	 * track being recorded.
	 */
	private TrackDatabase trackDatabase;
	/**
	 * originalTitle is set once from the activity title; currentTitle is rewritten by every
	 * setTitle call below.
	 */
	private CharSequence originalTitle;
	private CharSequence currentTitle;
	
	/**
	 * Each screen's fragment is built once per activity instance, and selectItem puts the same
	 * instance back into the content frame each time its position is chosen.
	 */
	private Fragment trainingFragment = new WorkoutActivityFragment();
	private Fragment exploreFragment = new ExploreFragment();
	private Fragment statsFragment = new StatsFragment();
	private Fragment diaryFragment = new TrackLogFragment();
	private Fragment infoFragment = new InfoFragment();
	private Fragment facebookFragment = new FacebookFragment();
	private Fragment activitiesFragment = new ActivitiesFragment();
	private Fragment weatherFragment = new WeatherFragment();
	private PreferencesFragment settingsFragment = new PreferencesFragment();
	private ProfilePreferencesFragment profileFragment = new ProfilePreferencesFragment();
	private Fragment importerFragment = new ImporterFragment();
	
	/**
	 * Drawer position of the screen on show. onCreateOptionsMenu and onKeyDown branch on it, and 1
	 * is the training screen.
	 */
	public int selectedItem = 1;
	
	// index of the menu title shown in the action bar
	int currentIndex = 1;
	
	/**
	 * The selectedItem value before the latest change. Back from positions 0 or 6 returns here; it
	 * stays -1 until selectItem first changes screen.
	 */
	private int previousItem = -1;
	
	/**
	 * Guards selectItem against reselecting the screen already shown. It starts at -1 so that the
	 * first call always goes through.
	 */
	private int lastSelectedItem = -1;
	
	/**
	 * Indexed by drawer position. Both selectItem and the drawer callbacks read it to set the
	 * action-bar title, so every reachable position needs an entry.
	 */
	String[] menuTitles;
	private String[] menuKeys;
	private String[] menuIcons;
	ListView drawerList;
	DrawerLayout drawerLayout;
	private MenuAdapter drawerAdapter;
	/**
	 * Created lazily on the first onPreferenceStartScreen call.
	 */
	private net.callelix.android.support.preference.ReplaceFragment preferenceHelper;
	
	/**
	 * Created in onCreate, so it is bound to the main thread; updateThread posts its dialog
	 * through it.
	 */
	Handler uiHandler;
	
	/**
	 * Reassigned on every selectItem call that swaps a fragment.
	 */
	FragmentManager fragmentManager;

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		AppLogger.debug(logTag,"HomeActivity onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.home_wrapper);
		
		// Must exist before updateThread starts at the end of onCreate, because the thread posts
		// to it.
		uiHandler = new Handler();
    // Stored in the application object so that other code reaches the action bar through app.
    app.actionBar = getSupportActionBar();
		trackDatabase = new TrackDatabase(this);
		
		PlayServicesChecker.checkPlayServices(self);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The extra is read as a Boolean object, so a missing key gives null. The null check
			// comes before the unboxing comparison.
			Boolean logout = (Boolean) bundle.get("logout");
			if (logout != null && logout == true) {
				// Logout removes the stored login and both Facebook ids. This happens before the
				// menu is built below, so the drawer is built as for a signed-out user.
				AppPreferences.setLogin(self,null);
				AppPreferences.clearFacebookId(self);
				AppPreferences.clearFacebookIdTmp(self);
				
				// close the Facebook session and drop its token
				Session activeSession = Session.getActiveSession();
				if (activeSession != null) {
					if (!activeSession.isClosed()) {
						activeSession.closeAndClearTokenInformation();
					}
				} else {
					// With no active session, a new one is made active only so that
					// closeAndClearTokenInformation has a session to run on.
					Session session = new Session(self);
					Session.setActiveSession(session);
					session.closeAndClearTokenInformation();
				}
			}
		}
		
		// When the app reports default settings, the flag is cleared and a calorie information
		// dialog is shown over the first screen.
		if (app.isUsingDefaultSettings()) {
			app.clearDefaultSettings();
			DialogFragment calorieInfoDialog = new CalorieInfoDialog(this);
			calorieInfoDialog.show(getSupportFragmentManager(), "tag");
		}
		
		// Both titles start as the activity's own title until setTitle is first called.
		currentTitle = originalTitle = getTitle();
		
		String login = AppPreferences.getLogin(self);
		String facebookId = AppPreferences.getFacebookId(self);
		String facebookName = AppPreferences.getFacebookUserName(self);
		
		// A stored login, Facebook id or Facebook name adds an eleventh entry, the activity
		// importer at position 10. Otherwise the drawer has ten entries, positions 0 to 9. These
		// positions must match the cases in selectItem.
		if (login != null || facebookId != null || facebookName != null) {
			menuTitles = new String[] { "Profil",
        "Trening", 
        "Dziennik", 
        "Statystyki",
        "Ustawienia",
        "Facebook",
        "Aktywności",
        "Eksploruj",
        "Informacje",
        "Pogoda",
        "Importer aktywności"
				};
		} else {
			menuTitles = new String[] { "Profil",
        "Trening", 
        "Dziennik", 
        "Statystyki",
        "Ustawienia",
        "Facebook",
        "Aktywności",
        "Eksploruj",
        "Informacje",
        "Pogoda"
				};
		}
		
	  // Passed to MenuAdapter together with the titles and icons.
	  menuKeys = new String[] { 
	  		"aaa",
	  		"bbb", 
	  		"ccc", 
	  		"ddd",
	  		"eee",
	  		"fff",
	  		"ggg",
	  		"hhh",
	  		"iii",
	  		"jjj",
	  		"kkk",	  	
	  		"lll",
	  		"mmm"
		};
	  
	  // The icon font that MenuAdapter receives for drawing the menuIcons strings.
	  Typeface font = TypefaceCache.getTypeface(this, "fonts/fontello.ttf");
	  // glyphs of the icon font
	  menuIcons = new String[] {
	  		"\ue932",
	  		"\ue8a7",
	  		"\ue862",
	  		"\ue879",
	  		"\ue8fb",
	  		"\uf308",
	  		"\ue005",
	  		"\ue8e6",
	  		"\u2139",
	  		"H",
	  		"\ue8c8",
		};
	  
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer always starts closed, whatever state the layout was restored in.
		drawerLayout.closeDrawers();
		
		
		drawerList = (ListView) findViewById(R.id.listview_drawer);
		
		// One adapter serves all three arrays. Taps are delivered to HomeItemClickListener, which
		// receives this activity.
		drawerAdapter = new MenuAdapter(this, font, menuTitles, menuKeys, menuIcons);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new HomeItemClickListener(this));
		
		getSupportActionBar();
		// Makes the action bar's home button arrive as android.R.id.home in onOptionsItemSelected,
		// where it toggles the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Both drawer callbacks reset the title to menuTitles[currentIndex], so after any drawer
		// movement the title names the screen shown. The toggle is kept in app so that
		// onPostCreate and onConfigurationChanged can reach it.
		app.drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this,drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			
			@Override
			public void onDrawerClosed(View view) {
				setTitle(menuTitles[currentIndex]);
				super.onDrawerClosed(view);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				setTitle(menuTitles[currentIndex]);
				super.onDrawerOpened(drawerView);
			}
		};
		
		app.drawerToggle.setDrawerIndicatorEnabled(true);		
		drawerLayout.addDrawerListener(app.drawerToggle);
		
		// Intent extras take precedence. If extras exist but lack selectItem, no screen is chosen
		// here. On recreation the fragment manager restores the last fragment and only the menu is
		// rebuilt; selectedItem keeps its initial value of 1. A fresh start with no extras shows
		// training.
		if (bundle != null) {
			Integer selectItem = (Integer) bundle.get("selectItem");
			AppLogger.debug(logTag,"getIntent().getExtras() selectItem: " + selectItem);
			if (selectItem != null) {
				// selectedItem is set before selectItem runs, so selectItem copies the same value
				// into previousItem. For example, extra 3 gives selectedItem 3, previousItem 3 and
				// currentIndex 3.
				selectedItem = selectItem.intValue();
				selectItem(selectedItem);
			}
		} else if (savedInstanceState != null) {
			AppLogger.debug(logTag,"savedInstanceState: " + savedInstanceState);
			invalidateOptionsMenu();
		} else if (savedInstanceState == null) {
			AppLogger.debug(logTag,"savedInstanceState is null");
			// selectItem(1) already sets selectedItem to 1; the next line repeats that.
			selectItem(1);
			selectedItem = 1;
		} 
		
		// The heart-rate sensor is used only on API 18 (JELLY_BEAN_MR2) or later, and only with a
		// stored sensor address.
		if (AppPreferences.isSensorBleHeartrate(self) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			String bleAddress = AppPreferences.getSensorBleHeartrateAddress(self);
			if (bleAddress != null) {
	      // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
	      // BluetoothAdapter through BluetoothManager.
	      final BluetoothManager bluetoothManager =
	              (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	      BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

	      // A device with no Bluetooth adapter ends the activity. The return skips the rest of
	      // onCreate, including the update check.
	      if (mBluetoothAdapter == null) {
	          Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
	          finish();
	          return;
	      }
	      if (!mBluetoothAdapter.isEnabled()) {
	          // When Bluetooth is off, the system is asked to enable it and onCreate stops here.
	          // The BLE service is connected when the answer comes (onActivityResult, request code
	          // 1); the update check is skipped for this launch.
	          Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	          startActivityForResult(enableBtIntent, 1);
	          return;
	      } else {
					// The service is initialised before connecting to the stored address;
					// onActivityResult repeats the same two calls for request code 1.
					app.initBleService();
					app.connectBleService(bleAddress);
	      }
			}
		}
		
		// The version check runs only when a network is available. Without one, the stored time is
		// not touched, so the next launch tries again.
		if (ServerClient.isNetworkAvailable(self)) {
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			// Kept in this activity's private preferences. The default of 0 makes the very first
			// launch check.
			Long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);
			// check for a new version at most once a day
			if (lastUpdateTime+24*3600*1000 < System.currentTimeMillis()) {
				// The time is saved before the thread starts, so a failed request still waits a
				// full day. commit writes synchronously.
				Long currentTime = System.currentTimeMillis();
				SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
				editor.putLong("lastUpdateTime", currentTime);
				editor.commit();
				
				// Each activity instance has its own Thread object and onCreate runs once per
				// instance, so start is called at most once on it.
				updateThread.start();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.debug(logTag,"HomeActivity onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppLogger.debug(logTag,"HomeActivity onStart");
		
		// Refreshes app from the Application object on every start.
		app = (MyApplication) getApplication();
		
		AppLogger.debug(logTag,"HomeActivity onStart - app.getGpsLoggingService(): " + app.getGpsLoggingService()); 
		// The GPS logging service is created on start whenever the application holds none,
		// including after onStop.
		if (app.getGpsLoggingService() == null) {
			app.initGpsLoggingService();
			app.getOrCreateGpsLoggingService();
		}
		
		// When speech is enabled, the engine's data is checked through request code 23453, whose
		// result is handled in onActivityResult.
		if (AppPreferences.isSpeechEnabled(self)) {
			try {
				Intent checkIntent = new Intent();
				checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				// Checking that something can resolve the intent avoids starting an activity that
				// does not exist; the catch below covers the same case.
				if (IntentUtils.canResolveIntent(this, checkIntent)) {
					AppLogger.debug(logTag,"udalo sie wywolac tts");
					startActivityForResult(checkIntent, 23453);
				} else {
					Log.e(logTag,"nie mozna wywolac tts");
				}
			} catch (ActivityNotFoundException anfe) {
				Log.e(logTag,"Oops! The function is not available in your device." + anfe.fillInStackTrace());
			}
		}
		
		// Reapplied on every start, so a keep-screen-on change made in settings takes effect on
		// return.
		applyScreenFlags();
	}

	@Override
	protected void onStop() {
		AppLogger.debug(logTag,"HomeActivity onStop, gpsLoggingService: " + app.getGpsLoggingService());
		// GPS listening stops whenever the activity leaves the screen. onKeyDown's HOME branch
		// calls the same method with false.
		if (app.getGpsLoggingService() != null) {
			app.getGpsLoggingService().stopListening(true);
		}
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		AppLogger.debug(logTag,"HomeActivity onDestroy");
		super.onDestroy();
		
		// The speech engine is shut down after the activity is destroyed.
		TextToSpeechHelper.getInstance(self).shutdown();
	}

	/**
	 * Downloads the latest version code as text, one byte at a time, into a growing buffer. The
	 * body is decoded with the default charset and must be a plain integer; otherwise
	 * Integer.valueOf throws and the catch ends the check silently. For example, body 57 against
	 * installed code 55 posts the update dialog.
	 */
	private Thread updateThread = new Thread() {
    public void run() {
        try {
            URL url = new URL("https://www.sportsite.example/seam/resource/restv1/version/getcurrent");
            URLConnection connection = url.openConnection();
            InputStream is = connection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            final String newVersion = new String(baf.toByteArray());
            // Reads this package's installed versionCode by its package name.
            final int curVersion = getPackageManager().getPackageInfo("pl.cyvorio.android", 0).versionCode;
            int newVersionInt = Integer.valueOf(newVersion);
            
            AppLogger.debug(logTag,"checkForUpdate() curVersion: " + curVersion + ", newVersion: " + newVersionInt);
            
            if (newVersionInt > curVersion) {
            	// The dialog is posted to the main-thread handler because this code runs on a
            	// background thread.
            	uiHandler.post(updateRunnable);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
		}
		
	};
	
	Runnable updateRunnable = new Runnable() {

		@Override
		public void run() {
				// Offers to open the store. Tak sends an ACTION_VIEW intent with the store's
				// search URI for this package; Nie only closes the dialog.
				new com.afollestad.materialdialogs.MaterialDialog.Builder(self)
						.title("Dostępna aktualizacja")
			      .content("Czy przejść do sklepu Google Play aby pobrać\u00a0aktualizację?")
			      .positiveText("Tak")
			      .negativeText("Nie")
			      .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
			          @Override
			          public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:pl.cyvorio.android"));
									startActivity(browserIntent);
			          }
			      })
						.show();
			}
	};
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		AppLogger.debug(logTag,"HomeActivity onKeyDown");
		// Outcomes: while recording, any key on another screen first jumps to training, and false
		// is returned. Otherwise, positions 0 and 6 go back to previousItem and other non-training
		// screens go to training. On training, BACK asks to exit, and true is returned.
		boolean returnVal = false;
		
		// While recording, false is returned, so the key is not consumed here; another screen
		// goes back to training.
		if ((app.getGpsLoggingService() != null && app.getGpsLoggingService().isRecording())) {
			if (app.getGpsLoggingService().isRecording()) {
				WorkoutActivityFragment fragment = (WorkoutActivityFragment)trainingFragment;
				if (fragment != null) {
					if (((selectedItem) != 1)) {
						// back to the training screen, with its selection, title and menu
						selectItem(1);
					}
					returnVal = false;
				} else {
					returnVal = true;
				}
			}
		} else {
			
			if (app.getGpsLoggingService() != null) {
				AppLogger.debug(logTag,"HomeActivity onKeyDown app.getGpsLoggingService().isRecording(): " + app.getGpsLoggingService().isRecording() + ", selectItem: " + selectedItem);
			}
			
			if (((selectedItem) != 1)) {
				// Profile (0) and activities (6) return to the screen they were opened from. For
				// example, from statistics (3) to profile, back returns to 3.
				if (selectedItem == 0 || selectedItem == 6) {
					//zwracamy podreczne okno
					selectItem(previousItem);
				} else {
					selectItem(1);
				}
			} else {
				WorkoutActivityFragment fragment = (WorkoutActivityFragment)trainingFragment;
				// The exit dialog is skipped while the training fragment shows its summary screen.
				if ((fragment == null || !fragment.isSummaryScreen()) && keyCode == KeyEvent.KEYCODE_BACK) {
					AppLogger.debug(logTag,"keyCode == KeyEvent.KEYCODE_BACK");
					// exit dialog
					showDialog(1);
				}
			}
			
			if (keyCode == KeyEvent.KEYCODE_HOME) {
				AppLogger.debug(logTag,"onKeyDown == KeyEvent.KEYCODE_HOME");
				app.getGpsLoggingService().stopListening(false);
			}
			// Every key handled in this branch is reported as handled.
			returnVal = true;
		}
		
		return returnVal;
	}
	
	/**
	 * Left empty so that the default back behaviour, which would finish the activity, never runs;
	 * all back navigation happens in onKeyDown.
	 */
	@Override
	public void onBackPressed() {
		AppLogger.debug(logTag,"onBackPressed");
		//dont do nothing;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		AppLogger.debug(logTag,"onCreateOptionsMenu: " + selectedItem);
		app.optionsMenu = menu;
		// Only the training screen (1) gets its own action items; every other screen gets what the
		// superclass adds.
		switch (selectedItem) {
		case 1:
			MenuItem aparat = menu.add("Aparat");
			aparat.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public final boolean onMenuItemClick(MenuItem item) {
					try {
						// The photo is written to a file that is created first and passed as
						// EXTRA_OUTPUT. Its path is kept in WorkoutSharedData.currentTrackName for
						// the result branch that receives no data.
						Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
							// Create the File where the photo should go
							File photoFile = null;
							try {
								 // The name is "JPEG_", a yyyyMMdd_HHmmss time stamp and "_".
								 // createTempFile then adds its own unique part and ".jpg" in the
								 // public Pictures directory.
								 String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
	                        .format(new Date());
	        			 String imageFileName = "JPEG_" + timeStamp + "_";
	        			 File image = File.createTempFile(imageFileName, ".jpg",
	        					 Environment
	        					 .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
	        			 String currentPhotoPath = image.getAbsolutePath();
	        			 WorkoutSharedData.currentTrackName = currentPhotoPath;
	        			 
								photoFile = image;
							} catch (IOException ex) {
								// Error occurred while creating the File
								showDialog(10);
							}
							AppLogger.debug(logTag,"photoFile: " + photoFile);
							// Continue only if the File was successfully created
							if (photoFile != null) {
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
								// Request code 2222 is matched in onActivityResult.
								startActivityForResult(takePictureIntent, 2222);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
			// The camera item is added hidden; the check below shows it only while recording. As
			// the first item added, it is menu.getItem(0).
			MenuItemCompat.setShowAsAction(aparat.setIcon(R.drawable.ic_photo_camera_white_24dp).setVisible(false), MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			MenuItem player = menu.add("Odtwarzacz");
			player.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public final boolean onMenuItemClick(MenuItem item) {
					try {
						// On API 15 and later, the system selector for the music app category is
						// used. Older versions use the music player intent action.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					    final Intent musicIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MUSIC);
					    musicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
					    if (IntentUtils.canResolveIntent(self, musicIntent)) {
					      startActivity(musicIntent);
					    }
					    else {
						    Intent mmIntent = new Intent(Intent.ACTION_VIEW);
						    mmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    final Uri mmUri = Uri.withAppendedPath(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
						    self.startActivity(mmIntent);
					    }
						} else {
							Intent i = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
							startActivity(i);
						}
					} catch (Exception e) {}
					
					return false;
				}
			});
			MenuItemCompat.setShowAsAction(player.setIcon(R.drawable.ic_library_music_white_24dp), MenuItem.SHOW_AS_ACTION_ALWAYS);
			// The camera is shown only when the GPS service exists and is recording. Otherwise a
			// signed-in user (login or Facebook id) gets an options submenu.
			if (app.getGpsLoggingService() != null && (app.getGpsLoggingService() == null || app.getGpsLoggingService().isRecording())) {
				menu.getItem(0).setVisible(true);
			} else {
				String login = AppPreferences.getLogin(self);
				String facebookId = AppPreferences.getFacebookId(self);
				String facebookName = AppPreferences.getFacebookUserName(self);
				
				if (login != null || facebookId != null) {
					if (login != null || facebookId != null) {
						app.subMenu = menu.addSubMenu("Opcje");
					  // A checkable toggle for live upload. Checking it shows dialog 6 and enables
					  // sending on the GPS service; unchecking disables sending.
					  MenuItem item = app.subMenu.add("przesyłaj na żywo");
					  item.setCheckable(true);
						item.setOnMenuItemClickListener(new OnMenuItemClickListener() {
							 
							@Override
							public final boolean onMenuItemClick(MenuItem item) {
								AnalyticsTracker.getInstance(self).sendEvent("pl.cyvorio.android.WorkoutActivity", "Live recording", null);
								if (!item.isChecked()) {
									// live recording info dialog
									showDialog(6);
									app.getGpsLoggingService().setSendingEnabled(true);
									item.setChecked(true);
								} else {
									app.getGpsLoggingService().setSendingEnabled(false);
									item.setChecked(false);
								}
								return false;
							}
						}).setIcon( android.R.drawable.ic_menu_upload);
					
					}
				}
			}
			// app.subMenu is assigned only in the branch above and lives in the application
			// object, so this styling runs whenever any call has set it.
			if (app.subMenu != null) {
				MenuItem groupItem  = app.subMenu.getItem();
				groupItem.setIcon(R.drawable.ic_more_vert_white_24dp);
				MenuItemCompat.setShowAsAction(groupItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			break;

		default:
			break;
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AppLogger.debug(logTag,"onOptionsItemSelected: " + item.getItemId());
		
		// The home button opens or closes the drawer, depending on its current state.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
		}
		return super.onOptionsItemSelected( item );
		
	}
	
	@Override
	public final PreferenceFragmentCompat onBuildPreferenceFragment(final String rootKey) {
		// Called by the ReplaceFragment helper to build the fragment for a nested preference
		// screen with the given root key.
		return PreferencesFragment.newInstance(rootKey);
	}
	
	@Override
	public final void onBackStackChanged() {
		Log.d(logTag,"onBackStackChanged");
		// Re-reads the settings fragment by its tag after each back-stack change. The field
		// becomes null when no fragment carries the tag "Settings".
		settingsFragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag("Settings");	
	}

	@Override
	public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
			PreferenceScreen preferenceScreen) {
		// The helper is built on first use and then reused. Returning true tells the preference
		// library the screen change is handled here.
		if (preferenceHelper == null) {
			preferenceHelper = new net.callelix.android.support.preference.ReplaceFragment(HomeActivity.this);
		}
		
		preferenceHelper.onPreferenceStartScreen(getSupportFragmentManager(), caller, preferenceScreen);
		return true;
	}
	
	public final Handler createHandler() {
		// Each call builds a new handler on the main looper, tied to this activity and its log
		// tag.
		return new HomeActivityHandler(this, this.getMainLooper(), logTag);
	}

	private void applyScreenFlags() {
		// Keeping the screen on also adds the flags that wake the device and show the activity
		// over the lock screen. The other branch clears only FLAG_KEEP_SCREEN_ON, so the other
		// three stay set once added.
		if (PreferencesApplicationActivity.isKeepScreenOn(self)) {
			AppLogger.debug(logTag,"keep screen on");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			AppLogger.debug(logTag,"screen off");
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	/** A running home screen brought to front (WakeReciever) shows the screen its new intent selects. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The default of 1 is never used, because the extra's presence is checked first.
		if (intent.hasExtra("selectItem")) {
			selectItem(intent.getIntExtra("selectItem", 1));
		}
	}

	/** Swaps fragments in the main content view */
	public final void selectItem(final int position) {
		AppLogger.debug(logTag,"selectItem: " + position + ", recentSelectItem: " + previousItem);
		
		// Settings (4) opens SettingsActivity and leaves all selection state untouched, so
		// choosing it again always reopens it. Any other position is ignored when it equals
		// lastSelectedItem.
		if (position == 4) {
			Intent intent = new Intent(self, SettingsActivity.class);
			startActivity(intent);
		} else if (position != lastSelectedItem) {
			// For example, with training shown, selectItem(3) sets lastSelectedItem to 3,
			// previousItem to 1 and selectedItem to 3. It then titles the bar "Statystyki" and
			// swaps in statsFragment.
			lastSelectedItem = position;
			previousItem = selectedItem;
			selectedItem = position;
			
			drawerList.setItemChecked(position, true);
			applyScreenFlags();
			
			// selectedItem is already updated, so the rebuilt options menu matches the new screen.
			invalidateOptionsMenu();
			
			// The position must lie within menuTitles: 0 to 9, or 0 to 10 when signed in.
			setTitle(menuTitles[position]);
	
			fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// The same slide animations serve enter, exit and pop. The transaction is never added
			// to the back stack.
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
			
			switch (position) {
			case 0:
				// Only the profile fragment is given a tag, "Profile".
				transaction.replace(R.id.content_frame, profileFragment, "Profile");
				currentIndex = position;
				break;
			case 1:
				transaction.replace(R.id.content_frame, trainingFragment);
				currentIndex = position;
				break;
			case 2:
				transaction.replace(R.id.content_frame, diaryFragment);
				currentIndex = position;
				break;
			case 3:
				transaction.replace(R.id.content_frame, statsFragment);
				currentIndex = position;
				break;
			case 4:
				break;
			case 5:
				transaction.replace(R.id.content_frame, facebookFragment);
				currentIndex = position;
				break;
			case 6:
				transaction.replace(R.id.content_frame, activitiesFragment);
				currentIndex = position;
				break;
			case 7:
				transaction.replace(R.id.content_frame, exploreFragment);
				currentIndex = position;
				break;
			case 8:
				transaction.replace(R.id.content_frame, infoFragment);
				currentIndex = position;
				break;
			case 9:
				transaction.replace(R.id.content_frame, weatherFragment);
				currentIndex = position;
				break;
			case 10:
				transaction.replace(R.id.content_frame, importerFragment);
				currentIndex = position;
				break;
			// A position with no fragment only moves the title index; the content frame is left as
			// it was.
			default:
				currentIndex = position;
				break;
			}
			
			transaction.commit();
		} 
	}
	
	@Override
	protected void onPostCreate(final  Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);

	    // Syncs the drawer indicator with the drawer's state once the activity state has been
	    // restored.
	    app.drawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The toggle is told about configuration changes so that it can update itself.
		app.drawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
  public void setTitle(CharSequence title) {
      // Every title, including those set by the drawer callbacks, is drawn in Roboto Light across
      // its whole length. super.setTitle is not called, so only the action bar's title changes.
      currentTitle = title;
      SpannableString s = new SpannableString(currentTitle);
      s.setSpan(new CustomTypefaceSpan(self, "fonts/Roboto-Light.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      getSupportActionBar().setTitle(s);
  }
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.debug(logTag,"requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		// 2222: photo taken with the camera
		if (requestCode == 2222 && data != null) {
		  try {
		    Uri selectedImage = data.getData();
		    AppLogger.debug(logTag,"selectedImage: " + selectedImage);
		    String path = null;
		  
		    if (selectedImage != null) {
			    String[] filePathColumn = { MediaStore.Images.Media.DATA };
			    Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			    cursor.moveToFirst();
		
			    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			    path = cursor.getString(columnIndex);
			    File f = new  File(path);
			    path = f.getName();
	
			    AppLogger.debug(logTag,"image path: " + path);
			    
					if ( app.getGpsLoggingService() != null) {
						Long trackId = app.getGpsLoggingService().getTrackId();
						AppLogger.debug(logTag,"gpsLoggingService trackId: " + trackId);
						// The image is stored only while a track id and a last location both
						// exist; otherwise the photo is left unrecorded.
						if (trackId != null && WorkoutSharedData.lastLocation != null) {
							Date date = new Date();
							trackDatabase.insertImage(trackId, WorkoutSharedData.lastLocation, date.getTime(), cursor.getString(columnIndex), f.getName());
						}
					}
		      
		  	  cursor.close();
		  	}
		  } catch (Exception e) {
		  	Toast.makeText(this, "Wystąpił problem podczas zapisu zdjęcia", Toast.LENGTH_LONG).show();
		  	e.printStackTrace();
		  }
		
		}
		else if (requestCode == 2222) {
			try {
				      
			  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			  File f = new File(WorkoutSharedData.currentTrackName);
			  Log.d(logTag,"addImageToGallery f.length(): " + f.length());
			  boolean hasFileContent = false;
			  if (f.length() > 0) {
			  	Uri contentUri = Uri.fromFile(f);
			    mediaScanIntent.setData(contentUri);
			    // The media scan broadcast makes the new file visible to gallery apps.
			    sendBroadcast(mediaScanIntent);
			    hasFileContent = true;
			  }
		    
		  	if (hasFileContent && app.getGpsLoggingService() != null) {
		  		Long trackId = app.getGpsLoggingService().getTrackId();
		  		AppLogger.debug(logTag,"gpsLoggingService trackId: " + trackId);
		  		
		  		File photo = new File(WorkoutSharedData.currentTrackName);
		  		String filename = photo.getName();
		  		String path = photo.getAbsolutePath();
		  		
		  		AppLogger.debug(logTag,"filePath: " + path);  
		  		AppLogger.debug(logTag,"filename: " + filename);
		  		
		  		if (trackId != null && WorkoutSharedData.lastLocation != null) {
		  			Date date = new Date();
		  			trackDatabase.insertImage(trackId, WorkoutSharedData.lastLocation, date.getTime(), path, filename);
		  		}
		  		// The saved message appears whenever the file has content and the GPS service
		  		// exists, even when the database insert was skipped.
		  		Toast.makeText(this, "Zdjęcie zostało zapisane", Toast.LENGTH_LONG).show();
		  	}
			} catch (Exception e) {
			  	Toast.makeText(this, "Wystąpił problem podczas zapisu zdjęcia", Toast.LENGTH_LONG).show();
			  	e.printStackTrace();
			}
		} else if (requestCode == 1) {
			// Bluetooth, off at onCreate, was asked to be enabled: once it is, the BLE sensor is
			// connected as onCreate does.
			if (resultCode == RESULT_OK) {
				app.initBleService();
				app.connectBleService(AppPreferences.getSensorBleHeartrateAddress(self));
			}
		} else if (requestCode == 23453 || requestCode == 15452) {
			AppLogger.debug(logTag,"checking tts: " + requestCode + ", resultCode: " + resultCode);
			// Any other result shows dialog 9, which is built only while the GPS service exists.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				TextToSpeechHelper.getInstance(self).say("");
			} else {
				AppLogger.debug(logTag,"tts nie ma");
				showDialog(9);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d(logTag,"requestCode2: " + requestCode);
		switch (requestCode) {
			// Dialog 11 is shown only when the location permission was refused.
			case 12346:
				// An empty grantResults array, which a cancelled request produces, also counts as
				// refused.
				if (grantResults.length == 0 || grantResults[0] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
					showDialog(11);
				}
			break;
			default:
			break;
		}
	}
	
	/**
	 * Creates the actual AlertDialog
	 */
	@Override
	protected Dialog onCreateDialog(final int dialog_id) {
		// Through the legacy showDialog API, the returned dialog is kept per id and reused on
		// later calls. Returning null for ids 1 and 9 when no GPS service exists means nothing is
		// shown.
		AppLogger.debug(logTag,"onCreateDialog: " + dialog_id);
		switch (dialog_id) {
			case 1:
				AppLogger.debug(logTag,"DIALOG_EXIT");
				if (app.getGpsLoggingService() != null) {
					return new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
						      .content("Czy chcesz wyłączyć aplikację?")
						      .limitIconToDefaultSize()
						      .positiveText("Tak")
							    .negativeText("Nie")
							    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
							        @Override
							        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
							        	Log.d(logTag,"DIALOG_EXIT - zamyka aplikacje");
												AppLogger.debug(logTag,"unbindServices()");
									      // Exiting stops the application's services and four
									      // service classes, then moves the task to the back
									      // instead of finishing the activity.
									      app.stopServices();
												AppLogger.debug(logTag,"stopServices()");			
												stopService(new Intent(HomeActivity.this, GpsLoggingService.class));
												stopService(new Intent(HomeActivity.this, SynchronizationService.class));
												stopService(new Intent(HomeActivity.this, ForecastUpdateService.class));
												stopService(new Intent(HomeActivity.this, BleService.class));
													
												moveTaskToBack(true);
							        }
							        
							        @Override
							        public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
							        	Log.d(logTag,"DIALOG_EXIT - pozostawia aplikacje");
							        	
							        }
							    }).show();
				}
				break;
	    case 9:
	    	if (app.getGpsLoggingService() != null) {
					return new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
						      .content("Czy chcesz zainstalować syntezę\u00a0mowy?")
						      .limitIconToDefaultSize()
						      .positiveText("Tak")
							    .negativeText("Nie")
							    .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
							        @Override
							        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
										    // Asks the speech engine to install its voice data; if
										    // no activity handles that, the user sees a message
										    // instead.
										    try {
													Intent installIntent = new Intent();
													installIntent.setAction(
														TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
													startActivity(installIntent);
										    } catch (ActivityNotFoundException e) {
										    	e.printStackTrace();
										    	Toast.makeText(self, "Wystąpił problem podczas instalacji syntezy mowy", Toast.LENGTH_LONG).show();
										    }
							        }
							        
							        @Override
							        public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
							        }
							    }).show();
	    		
	    	}
	    	break;
	    case 10:
				return new com.afollestad.materialdialogs.MaterialDialog.Builder(self)
					  		.content("Aplikacja nie ma uprawnień do robienia i zapisu zdjęć")
							  .positiveText("Dalej")
						    .negativeText("Zamknij")
						    .limitIconToDefaultSize()
							  .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
										Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
										// Requests storage and camera with code 0, which
										// onRequestPermissionsResult leaves to its default branch,
										// so nothing follows the answer.
										ActivityCompat.requestPermissions(self, 
						        	new String[] { 	Manifest.permission.WRITE_EXTERNAL_STORAGE,
						        									Manifest.permission.CAMERA
						        								}, 0);
									}
									@Override
									public void onNegative(com.afollestad.materialdialogs.MaterialDialog dialog) {
										
									}
							    }).show();
				case 11:
					return new com.afollestad.materialdialogs.MaterialDialog.Builder(self)
						  .content("Aplikacja nie działa bez dostępu do gps")
						  .positiveText("Zamknij")
						  .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
						        @Override
						        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
											// Without GPS access, the only button runs the same
											// shutdown as the exit dialog.
											AppLogger.debug(logTag,"unbindServices()");
									    app.stopServices();
											AppLogger.debug(logTag,"stopServices()");			
											stopService(new Intent(HomeActivity.this, GpsLoggingService.class));
											stopService(new Intent(HomeActivity.this, SynchronizationService.class));
											stopService(new Intent(HomeActivity.this, ForecastUpdateService.class));
											stopService(new Intent(HomeActivity.this, BleService.class));
												
											moveTaskToBack(true);
						        }
						    }).show();
				case 6:
					// Explains the live upload enabled from the options submenu; the button only
					// closes the dialog.
					return new com.afollestad.materialdialogs.MaterialDialog.Builder(self)
						  .content("Funkcjonalność testowa. Trasa będzie wysyłana "
						  	+ "\"na żywo\" do www.sportsite.example, jednak nie zostanie "
						  	+ "zapisana w Twoim profilu. \n"
						  	+ "Jeśli chcesz ją mieć w swoim profilu na stronie, "
						  	+ "skorzystaj z odpowiedniej opcji eksportu.\n\n"
						  	+ "Funkcja wymaga aktywnego połączenia internetowego.")
						  .positiveText("Zamknij")
						  .callback(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
						        @Override
						        public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
						        }
						    }).show();
				default:
					break;
		}
		
		return null;
	}

	@Override
	public final void onMapAvailable(GoogleMap googleMap) {
		AppLogger.debug(logTag,"onMapReady: " + googleMap);
		
		// A null map is ignored. Otherwise, the map is stored in WorkoutSharedData, shows the
		// device's location without buildings, and starts at fixed coordinates with zoom 5.
		if (googleMap != null) {
			WorkoutSharedData.map = googleMap;
			googleMap.setMyLocationEnabled(true);
			WorkoutSharedData.map.setBuildingsEnabled(false);
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.000,19.600), 5.0f));
			
			WorkoutSharedData.polylineOptions = new PolylineOptions();
			WorkoutSharedData.polylineOptions.color(Color.RED);
			WorkoutSharedData.polylineOptions.width(4);
			WorkoutSharedData.polyline = WorkoutSharedData.map.addPolyline(WorkoutSharedData.polylineOptions);
		}
	}
}

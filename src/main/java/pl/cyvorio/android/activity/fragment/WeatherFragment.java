/*
 * Shows current weather, sunrise and sunset, and a multi-day forecast list read from the weather
 * content provider. onResume fills the sun times and current weather, then posts to
 * ForecastHandler, which asks WeatherUpdater to update and recomputes the sun times. The refresh
 * menu item shows action bar progress and posts the same message from a background thread. An
 * UPDATED_FORECAST broadcast reaches ForecastReceiver, which rereads the weather and hides that
 * progress. The receiver is registered in onCreateView and unregistered in onDestroy.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.dialog.WeatherForecastDialog;
import pl.cyvorio.android.activity.helper.BaseFragment;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.helper.ActionBarProgress;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.TypefaceCache;
import pl.cyvorio.android.singleton.WeatherUpdater;
import pl.cyvorio.android.tracking.AdBanner;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.weather.WeatherContract;
import pl.cyvorio.android.weather.adapter.ForecastListAdapter;
import pl.cyvorio.android.weather.util.WeatherIconMapper;

public class WeatherFragment extends BaseFragment {

    protected final String tag = WeatherFragment.class.getSimpleName();
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment. Messages
     * posted from RefreshRunnable's background thread are therefore handled on that thread.
     */
    Handler handler = new ForecastHandler();

    private View rootView;
    private ListView forecastList;
    private ContentResolver contentResolver;
    /**
     * Kept so the listener and the receiver can toggle the refresh progress; it stays null until
     * onCreateOptionsMenu runs.
     */
    Menu menu;
    /**
     * updatedForecastReceiver
     */
    private ForecastReceiver forecastReceiver;
    /**
     * Columns for the current-conditions query; updateWeather reads them by name, not by position.
     */
    private static final String[] FORECAST_COLUMNS = new String[]{
            BaseColumns._ID,
            "temperature",
            "pressure",
            "weather_symbol",
            "precipitation"
    };

    //METODY

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_weather, container, false);

        // analitycs
        AdBanner.loadAd(activity, rootView.findViewById(R.id.layoutWeather), "FragmentWeather");
        AnalyticsTracker.getInstance((Context) activity).sendEvent("pl.cyvorio.android.fragment.FragmentWeather", "Weather", null);

        AppLogger.debug(tag, "updatedForecastReceiver: " + forecastReceiver);
        // updateWeather needs the resolver and the list, and the receiver below may call it before
        // the first onResume.
        contentResolver = activity.getContentResolver();

        forecastList = (ListView) rootView.findViewById(R.id.main_forecast_listview);

        // The field is cleared only in onDestroy, so a recreated view while the fragment lives
        // does not register a second receiver.
        if (forecastReceiver == null) {
            forecastReceiver = new ForecastReceiver();
            // This action string must match the one the forecast sender broadcasts, or
            // ForecastReceiver never fires.
            IntentFilter filter = new IntentFilter("pl.cyvorio.android.weather.WeatherActivity.UPDATED_FORECAST");
            activity.registerReceiver(forecastReceiver, filter);
        }

        return rootView;
    }


    @Override
    public void onResume() {
        AppLogger.debug(tag, "onResume()");
        super.onResume();

        // Both updates write into rootView, so they rely on onCreateView having run first.
        this.updateSunTimes();
        this.updateWeather();

        // The message code is ignored by ForecastHandler; any message triggers an update.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(tag, "onDestroy");

        // unregisterReceiver throws if the receiver is not registered. That is caught here, and
        // the field is nulled only after a successful unregister.
        try {
            if (forecastReceiver != null) {
                activity.unregisterReceiver(forecastReceiver);
                forecastReceiver = null;
            }
        } catch (Exception e) {
            AppLogger.debug(tag, "updatedForecastReceiver zostal juz wczesniej wyrejestrowany");
        }

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        this.menu = menu;
        // The item has id 1 and order 1. The value 2 equals MenuItem.SHOW_AS_ACTION_ALWAYS, so the
        // refresh icon stays in the action bar.
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.FIRST, 1, 1, "odśwież")
                        .setOnMenuItemClickListener(new MenuClickListener())
                        .setIcon(R.drawable.ic_sync_white_24dp),
                2);
    }

    private class MenuClickListener implements MenuItem.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // Progress shown here is hidden only by ForecastReceiver. If no update broadcast
            // arrives, it stays visible.
            ActionBarProgress.setProgressVisible(activity, menu, true);
            // The thread only posts a message; the update work itself runs on the handler's
            // thread.
            new Thread(new RefreshRunnable()).start();
            return false;
        }
    }

    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            AppLogger.debug(tag, "position: " + position + ", id: " + id);

            // The clicked row's id, as given by the list adapter, is passed to the dialog under
            // the key "id".
            DialogFragment dialogFragment = new WeatherForecastDialog(activity);
            Bundle bundle = new Bundle();
            bundle.putLong("id", id);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(activity.getSupportFragmentManager(), "tag");
        }
    }

    /**
     * Ustawienia wschodu i zachodu slonca w widoku
     */
    final void updateSunTimes() {
        Location location;
        // Uses the last recorded workout location when there is one. Otherwise it falls back to
        // fixed coordinates given as strings.
        if (WorkoutSharedData.lastLocation != null) {
            location = new Location(
                    WorkoutSharedData.lastLocation.getLatitude(),
                    WorkoutSharedData.lastLocation.getLongitude()
            );
        } else {
            location = new Location("52", "21");
        }

        // Times are shown in the device's time zone.
        SunriseSunsetCalculator calc = new SunriseSunsetCalculator(location, TimeZone.getDefault().getID());
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());

        TextView sunriseTextView = (TextView) rootView.findViewById(R.id.main_sunrise);
        sunriseTextView.setText(calc.getOfficialSunriseForDate(now));
        TextView sunsetTextView = (TextView) rootView.findViewById(R.id.main_sunset);
        sunsetTextView.setText(calc.getOfficialSunsetForDate(now));
    }

    /**
     * Ustawia dane pogodowe w widoku
     */
    final void updateWeather() {

        Cursor cursor = null;

        try {

            // The path ends with the current epoch milliseconds, giving a URI like
            // BASE_URI/weather_forecast_at/<millis>.
            Uri forecastAtNowUri = Uri.withAppendedPath(
                    Uri.withAppendedPath(WeatherContract.BASE_URI, "weather_forecast_at"),
                    Long.toString(System.currentTimeMillis())
            );
            AppLogger.debug(tag, "forecastAtNowUri: " + forecastAtNowUri.toString());


            cursor = contentResolver.query(forecastAtNowUri,
                    FORECAST_COLUMNS, null, null, null);

            // With no cursor or no rows, the views keep their previous text and the forecast list
            // is left as it was.
            if (cursor != null && cursor.moveToFirst()) {

                Double temperature = cursor.getDouble(cursor.getColumnIndex("temperature"));
                AppLogger.debug(tag, "temperature from db: " + temperature);

                Double pressure = cursor.getDouble(cursor.getColumnIndex("pressure"));
                AppLogger.debug(tag, "pressure from db: " + pressure);

                Double precipitation = cursor.getDouble(cursor.getColumnIndex("precipitation"));
                AppLogger.debug(tag, "precipitation from db: " + precipitation);

                String weatherSymbol = cursor.getString(cursor.getColumnIndex("weather_symbol"));
                AppLogger.debug(tag, "weatherSymbol from db: " + weatherSymbol);

                // Matching ignores case, and several symbols share a label. An unknown symbol
                // leaves the label empty, so the description goes blank.
                String weatherSymbolLabel = "";
                if (weatherSymbol != null) {
                    if (weatherSymbol.equalsIgnoreCase("SUN")) {
                        weatherSymbolLabel = "słonecznie";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTCLOUD")) {
                        weatherSymbolLabel = "lekkie zachmurzenie";
                    } else if (weatherSymbol.equalsIgnoreCase("PARTLYCLOUD")) {
                        weatherSymbolLabel = "częściowe zachmurzenie";
                    } else if (weatherSymbol.equalsIgnoreCase("CLOUD")) {
                        weatherSymbolLabel = "pochmurnie";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTRAINSUN")) {
                        weatherSymbolLabel = "przelotny deszcz";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTRAINTHUNDERSUN")) {
                        weatherSymbolLabel = "przelotny deszcz";
                    } else if (weatherSymbol.equalsIgnoreCase("SLEETSUN")) {
                        weatherSymbolLabel = "przelotny deszcz ze śniegiem";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTSLEETSUN")) {
                        weatherSymbolLabel = "przelotny deszcz ze śniegiem";
                    } else if (weatherSymbol.equalsIgnoreCase("SNOWSUN")) {
                        weatherSymbolLabel = "przelotne opady śniegu";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTSNOW")) {
                        weatherSymbolLabel = "przelotne opady śniegu";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTSNOWSUN")) {
                        weatherSymbolLabel = "przelotne opady śniegu";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTRAIN")) {
                        weatherSymbolLabel = "mżawka";
                    } else if (weatherSymbol.equalsIgnoreCase("RAIN")) {
                        weatherSymbolLabel = "deszcz";
                    } else if (weatherSymbol.equalsIgnoreCase("RAINTHUNDER")) {
                        weatherSymbolLabel = "burza";
                    } else if (weatherSymbol.equalsIgnoreCase("SLEET")) {
                        weatherSymbolLabel = "deszcz ze śniegiem";
                    } else if (weatherSymbol.equalsIgnoreCase("SNOW")) {
                        weatherSymbolLabel = "śnieg";
                    } else if (weatherSymbol.equalsIgnoreCase("SNOWTHUNDER")) {
                        weatherSymbolLabel = "burza śnieżna";
                    } else if (weatherSymbol.equalsIgnoreCase("FOG")) {
                        weatherSymbolLabel = "mgła";
                    } else if (weatherSymbol.equalsIgnoreCase("SLEETSUNTHUNDER")) {
                        weatherSymbolLabel = "deszcze ze śniegiem";
                    } else if (weatherSymbol.equalsIgnoreCase("SNOWSUNTHUNDER")) {
                        weatherSymbolLabel = "burza śnieżna";
                    } else if (weatherSymbol.equalsIgnoreCase("LIGHTRAINTHUNDER")) {
                        weatherSymbolLabel = "mżawka";
                    } else if (weatherSymbol.equalsIgnoreCase("SLEETTHUNDER")) {
                        weatherSymbolLabel = "deszcze ze śniegiem";
                    }
                }

                TextView weatherDescTextView = (TextView) rootView.findViewById(R.id.weather_description);
                weatherDescTextView.setText(weatherSymbolLabel);

                TextView temperatureTextView = (TextView) rootView.findViewById(R.id.temperature);
                // Math.round rounds halves upward, so 12.5 shows "13°" and -2.5 shows "-2°".
                temperatureTextView.setText((int) Math.round(temperature) + "°");

                AppLogger.debug(tag, "temperatureTextView: " + temperatureTextView);

                TextView pressureTextView = (TextView) rootView.findViewById(R.id.main_pressure);
                // The Double is printed as is, so 1013 shows "1013.0hPa"; precipitation below
                // follows the same pattern.
                pressureTextView.setText(pressure + "hPa");

                TextView precipitationTextView = (TextView) rootView.findViewById(R.id.main_precipitation);
                precipitationTextView.setText(precipitation + "mm");

                String weatherIconSymbol = WeatherIconMapper.getWeatherIcon(activity, weatherSymbol);
                TextView weatherIconTextView = (TextView) rootView.findViewById(R.id.weather_icon);
                weatherIconTextView.setText(weatherIconSymbol);
                weatherIconTextView.setTypeface(TypefaceCache.getTypeface(activity, "fonts/fontello.ttf"));

                Uri forecastUri = Uri.withAppendedPath(
                        WeatherContract.BASE_URI,
                        "weather_forecast_for_next_days"
                );

                // This local array shadows the field of the same name. Its entries are SQL
                // expressions: to_date in milliseconds divided by 1000 becomes a date string, and
                // min, max and sum aggregate the rows the provider groups together.
                String[] FORECAST_COLUMNS = new String[]{
                        BaseColumns._ID,
                        "date(to_date / 1000, 'unixepoch')",
                        "min(temperature)",
                        "max(temperature)",
                        "sum(precipitation)",
                        "weather_symbol"
                };

                Cursor forecastCursor = contentResolver.query(forecastUri,
                        FORECAST_COLUMNS, null, null, null);

                // The activity manages this cursor's lifecycle, which is why the finally block
                // closes only the first cursor.
                activity.startManagingCursor(forecastCursor);

                AppLogger.debug(tag, ">>>>>>>>>> count: " + forecastCursor.getCount());

                ListAdapter adapter = new ForecastListAdapter(activity, forecastCursor);
                forecastList.setAdapter(adapter);
                forecastList.setOnItemClickListener(new ItemClickListener());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Broadcast Receiver okresla co zrobic po otrzymaniu informacji o nowej prognozie
     */
    private class ForecastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debug(tag, "onReceive broadcast: UpdatedForecastReceiver");
            // onReceive runs on the main thread, so the views can be updated directly.
            WeatherFragment.this.updateWeather();
            ActionBarProgress.setProgressVisible(activity, menu, false);
        }
    }

    private class ForecastHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any exception is printed and dropped, including one from getActivity() returning
            // null after the fragment is detached.
            try {
                getActivity().getApplication();
                // The displayed weather text is not refreshed here. It changes only when
                // ForecastReceiver gets the broadcast and calls updateWeather.
                WeatherUpdater.getInstance(activity).update();
                WeatherFragment.this.updateSunTimes();


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

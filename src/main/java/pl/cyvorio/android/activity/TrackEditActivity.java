/*
 * Edits a stored track. onCreate loads the track whose id comes in the "trackId" extra, fills the
 * activity kind, activity and title views, and keeps the track's current kind and activity as the
 * selections. Dialogs 1 and 2 list activities and activity kinds from TrackDatabase and replace
 * the matching selection and label when an item is picked. Save copies the selections and the
 * edited title into the track, recalculates calories only when the activity name changed, updates
 * the database, broadcasts the new values and finishes. The selection fields are state shared by
 * the dialog callbacks and the save listener.
 */
package pl.cyvorio.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.MyActionBarActivity;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CustomTypefaceSpan;
import pl.cyvorio.android.model.Label;
import pl.cyvorio.android.model.NamedRef;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.calorie.CalorieCalculator;

public class TrackEditActivity extends MyActionBarActivity {

    /**
     * Created in onCreate and used by the initial load, both chooser dialogs and the save.
     */
    TrackDatabase trackDatabase;

    Session2 track;
    EditText titleEdit;
    /**
     * selectedActivity and selectedActivityKind start as the track's stored values, are replaced
     * by dialog picks and are read at save.
     */
    NamedRef selectedActivity;
    Label selectedActivityKind;
    /**
     * Snapshot of the activity loaded in onCreate, against which save checks whether the activity
     * changed.
     */
    NamedRef originalActivity;

    static final String TAG = TrackEditActivity.class.getSimpleName();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.track_details_edit);

        // pokaz strzalke i tytul w actionBar
        actionBar.setDisplayHomeAsUpEnabled(true);

        // ustaw tytul Edycja
        setTitle("Edycja");

        trackDatabase = new TrackDatabase(this);

        // pobierz id edytowanego sladu z Intent
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The caller must put the id as a Long extra. Another type makes this cast throw, and an
        // intent with no extras leaves extras null.
        Long trackId = (Long)extras.get("trackId");
        Log.i(TAG, "trackId = " + trackId);

        // pobierz dane edytowanego sladu z bazy danych
        track = trackDatabase.getTrack(trackId);

        // ustaw nazwe sladu w tytule okna
        String title = track.getName();
        SpannableString s = new SpannableString(title);
        // The subtitle shows the track name with a Roboto Light span over the whole string; the
        // "Edycja" title gets the same font through the overridden setTitle.
        s.setSpan(new CustomTypefaceSpan(self, "fonts/Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setSubtitle(s);

        // ustaw rodzaj aktywnosci ze sladu
        selectedActivityKind = trackDatabase.getActivityKind(track.getActivityKindId());
        // ustaw aktywnosc ze sladu
        selectedActivity = trackDatabase.getActivity(track.getActivityId());
        // Holds the same reference as selectedActivity until a dialog pick replaces
        // selectedActivity.
        originalActivity = selectedActivity;

        // rodzaj aktywnosci
        TextView trackActivityKind = (TextView) findViewById(R.id.track_edit_activity_kind);
        // Shows the kind name stored on the track until dialog 2 replaces it.
        trackActivityKind.setText(track.getActivityKind());
        LinearLayout buttonSelectActivityKind = (LinearLayout) findViewById(R.id.buttonSelectActivityKind);
        // The row and its label open the same chooser: dialog 2 for kinds here, and dialog 1 for
        // activities below.
        buttonSelectActivityKind.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showDialog(2);
                    }
                });
        trackActivityKind.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showDialog(2);
                    }
                });

        // aktywnosc
        TextView trackActivity = (TextView) findViewById(R.id.track_edit_activity);
        trackActivity.setText(track.getActivity());
        LinearLayout buttonSelectActivity = (LinearLayout) findViewById(R.id.buttonSelectActivity);
        buttonSelectActivity.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showDialog(1);
                    }
                });
        trackActivity.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        showDialog(1);
                    }
                });

        // tytul sladu
        this.titleEdit = (EditText) findViewById(R.id.track_edit_title);
        // Prefilled with the current name; save stores whatever text is here when pressed, even if
        // empty.
        this.titleEdit.setText(track.getName());

        // przycisk Zapisz
        CardView saveButton = (CardView) findViewById(R.id.btn_track_edit_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // analitycs
                AnalyticsTracker.getInstance(self).sendEvent(
                        "pl.cyvorio.android.TrackEditActivity", "Save", null);

                // If neither dialog was used, these write back the kind and activity loaded by id
                // in onCreate.
                track.setActivityKind(selectedActivityKind.getName());
                track.setActivityKindId(selectedActivityKind.getId());
                track.setActivity(selectedActivity.getName());
                track.setActivityId(selectedActivity.getId());
                track.setName(titleEdit.getText().toString());
                // Names are compared, not ids or references. Picking another activity and then the
                // original again gives equal names, so the stored calories are kept.
                if (!originalActivity.getName().equals(selectedActivity.getName())) {
                    // przelicz kalorie
                    CalorieCalculator calorieCalculator = new CalorieCalculator(self);
                    // getDuration() is unboxed here, so a null value would throw.
                    int calories = CalorieCalculator.calculateCalories(selectedActivity.getName(),
                            track.getDuration().longValue(), track.getAverageSpeed());
                    // The calculator gets the new activity name, the duration and the average
                    // speed, and returns whole calories.
                    AppLogger.debug(TAG, "calculated calories: " + calories);
                    track.setCalories(Long.valueOf(calories));
                } else {
                    // Leaves the stored calories unchanged when the activity name is the same.
                    track.setCalories(track.getCalories());
                }
                // The row is updated before the broadcast, so it already holds the new values when
                // receivers are notified.
                trackDatabase.updateTrack(track);
                // Receivers of this action get the id, title, activity and kind, but not the
                // calories.
                Intent intent = new Intent("pl.cyvorio.android.TrackDetailsActivity.UPDATE_TRACK_DATA");
                intent.putExtra("trackId", track.getId());
                intent.putExtra("title", track.getName());
                intent.putExtra("activity", track.getActivity());
                intent.putExtra("activityKind", track.getActivityKind());
                sendBroadcast(intent);
                finish();
              }
            });

        // przycisk Anuluj
        CardView cancelButton = (CardView) findViewById(R.id.btn_track_edit_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without writing, so dialog picks and title edits are dropped.
                finish();
            }
        });

        }

    @Override
    protected void onStart() {
        AppLogger.debug(TAG, "onStart");

        // The analytics start is reported before super.onStart, and the stop after super.onStop.
        AnalyticsTracker.getInstance(this).reportStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLogger.debug(TAG, "onStop");

        super.onStop();
        AnalyticsTracker.getInstance(this).reportStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu_item) {

        // The up arrow enabled in onCreate finishes like Anuluj. The method returns true for every
        // item, so other items are also treated as handled.
        switch (menu_item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override protected Dialog onCreateDialog(final int id) {

        MaterialDialog dia;
        // Each chooser reads its list from the database when the dialog is built.
        switch(id) {
            case 1:
                // aktywnosc
                // pobierz listę aktywności z bazy danych
                List<NamedRef> activities = trackDatabase.getActivities();
                // przepisz opis aktywności do tablicy
                final String[] names = new String[activities.size()];
                // Copies the names into an array for the dialog items; the array is final so the
                // callback can index it with the picked position.
                for (int i=0; i < activities.size(); i++)
                    names[i] = activities.get(i).getName();
                // utworz dialog z wyborem aktywnosci
                dia = new MaterialDialog.Builder(this)
                        .title("Aktywność")
                        .items(names)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                // pobierz aktywnosc z bazy danych
                                String activityName = names[position].toString();
                                // Looks the activity up again by its displayed name and makes it
                                // the selection used at save.
                                selectedActivity = trackDatabase.getActivityByName(activityName);

                                // zmien nazwe etykiety z wybrana aktywnoscia
                                TextView textActivity = (TextView) findViewById(R.id.track_edit_activity);
                                // The label shows the new choice, while the track itself changes
                                // only on save.
                                textActivity.setText(selectedActivity.getName());
                                return;
                            }
                        })
                        .show();
                break;

            case 2:
                // rodzaj aktywnosci
                // pobierz listę rodzajów aktywności z bazy danych
                List<Label> activityKinds = trackDatabase.getActivityKinds();
                // przepisz opis rodzaju aktywności do tablicy
                final String[] kindNames = new String[activityKinds.size()];
                // Same pattern as the activity list: the kind names are copied into an array that
                // the callback indexes by position.
                for (int i=0; i < activityKinds.size(); i++)
                    kindNames[i] = activityKinds.get(i).getName();
                // utworz dialog z wyborem rodzaju aktywnosci
                dia = new MaterialDialog.Builder(this)
                        .title("Rodzaj aktywności")
                        .items(kindNames)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                                // pobierz rodzaj aktywnosci z bazy danych
                                selectedActivityKind = trackDatabase.getActivityKindByName(kindNames[position].toString());

                                // zmien nazwe etykiety z wybranym rodzajem aktywnosci
                                TextView textActivityKind = (TextView) findViewById(R.id.track_edit_activity_kind);
                                // The label shows the new kind, which save copies into the track.
                                textActivityKind.setText(selectedActivityKind.getName());
                                return;
                            }
                        })
                        .show();
                break;

            default:
                // Any other id gives null, so no dialog is created for it.
                dia = null;
        }
        return dia;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every string title, including "Edycja", is wrapped in a Roboto Light span before it
        // reaches the action bar.
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypefaceSpan(self, "fonts/Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
    }
}

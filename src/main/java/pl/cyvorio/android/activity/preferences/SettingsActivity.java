/*
 * Hosts the settings in a PreferencesFragment inside a toolbar activity. Nested preference screens
 * open through a ReplaceFragment helper, which calls back here to build each sub-screen's
 * fragment. The action bar's own title is replaced by a TextSwitcher that shows the title in
 * Roboto Light and fades between titles as they change. The up arrow is routed to back handling,
 * and analytics start and stop are reported around the visible period.
 */
package pl.cyvorio.android.activity.preferences;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import net.callelix.android.support.preference.ReplaceFragment;

import pl.cyvorio.android.R;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.helper.CustomTypefaceSpan;
import pl.cyvorio.android.tracking.DeviceUtils;

public class SettingsActivity extends AppCompatActivity
        implements FragmentManager.OnBackStackChangedListener,
        PreferenceFragmentCompat.OnPreferenceStartScreenCallback, ReplaceFragment.Callbacks {

    private CharSequence title;
    private ReplaceFragment preferenceHelper;

    Toolbar toolbar;
    private PreferencesFragment settingsFragment;
    TextSwitcher titleSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences_application_wrapper);

        preferenceHelper = new ReplaceFragment(this);

        // Only a fresh start adds the root fragment; after recreation the fragment manager
        // restores it, so it is looked up by the "Settings" tag instead of being added twice.
        if (savedInstanceState == null) {
            settingsFragment = PreferencesFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(R.id.content, settingsFragment, "Settings").commit();
        } else {
            settingsFragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag("Settings");
        }
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        title = getTitle();
        titleSwitcher = new TextSwitcher(toolbar.getContext());
        // Each view the switcher needs is an AppCompatTextView styled like the action bar title;
        // the switcher alternates between its two views on each setText.
        titleSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                AppCompatTextView textView = new AppCompatTextView(toolbar.getContext());
                TextViewCompat.setTextAppearance(
                        textView,
                        R.style.TextAppearance_AppCompat_Widget_ActionBar_Title
                );
                return textView;
            }
        });

        // The span covers the whole title, so the Roboto Light typeface applies to every
        // character.
        SpannableString s = new SpannableString(this.title);
        final String fontPath = "fonts/Roboto-Light.ttf";
        s.setSpan(new CustomTypefaceSpan(
                this, fontPath),
                0,
                s.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // setCurrentText shows the first title without animation; the fade animations are attached
        // only further down.
        titleSwitcher.setCurrentText(s);

        actionBar.setCustomView(titleSwitcher);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // horizontal margins of the title switcher
        final int shiftOnTabletPortrait = DeviceUtils.dpToPx(this, 16);
        // The params are read only after setCustomView has added the switcher to the bar; the 16
        // dp margin is converted to pixels for this device.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleSwitcher.getLayoutParams();
        lp.leftMargin = shiftOnTabletPortrait;
        lp.rightMargin = shiftOnTabletPortrait;

        titleSwitcher.setInAnimation(this, R.anim.abc_fade_in);
        titleSwitcher.setOutAnimation(this, R.anim.abc_fade_out);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The action bar's own title is hidden, so a nested screen's title fades in on the switcher.
        if (titleSwitcher != null) {
            SpannableString s = new SpannableString(title);
            s.setSpan(new CustomTypefaceSpan(this, "fonts/Roboto-Light.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSwitcher.setText(s);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {
            // Up is handled as a back press, so the arrow leaves the screen the same way the back
            // key does; every other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public final boolean onPreferenceStartScreen(PreferenceFragmentCompat caller,
                     PreferenceScreen pref) {
        // Opening a nested screen is delegated to the helper with this activity's fragment
        // manager; returning true tells the caller fragment that the start was handled.
        preferenceHelper.onPreferenceStartScreen(getSupportFragmentManager(), caller, pref);
        return true;
    }


    @Override
    public final void onBackStackChanged() {
    }

    @Override
    public final PreferenceFragmentCompat onBuildPreferenceFragment(String root) {
        // ReplaceFragment callback that builds the fragment for a sub-screen, rooted at the given
        // preference key.
        return PreferencesFragment.newInstance(root);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        // The analytics start comes before super.onStart and the stop after super.onStop.
        AnalyticsTracker.getInstance(this).reportStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance(this).reportStop(this);
    }

}

/*
 * Adds a TrackDatabase to the base fragment, built after super.onCreate because its constructor
 * needs the activity the base class stores there.
 */
package pl.cyvorio.android.activity.helper;

import android.os.Bundle;

import pl.cyvorio.android.activity.fragment.ExploreFragment;
import pl.cyvorio.android.db.TrackDatabase;

public class BaseListFragment extends BaseFragment {

    protected static final String fragmentTag = ExploreFragment.class.getSimpleName();
    public TrackDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new TrackDatabase(activity);
    }

}

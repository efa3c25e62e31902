/*
 * Base for the app's support-library fragments. onCreate caches the hosting activity and the
 * application object, reports a start to the analytics tracker and enables the options menu.
 * onDetach clears a child fragment manager field and then reports the stop. Subclasses must call
 * through to onCreate before using activity or app, and onDetach relies on activity having been
 * set there.
 */
package pl.cyvorio.android.activity.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.lang.reflect.Field;

import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.singleton.MyApplication;
import pl.cyvorio.android.tracking.AppLogger;

public class BaseFragment extends android.support.v4.app.Fragment {

    protected static final String logTag = BaseFragment.class.getSimpleName();
    protected MyApplication app;

    /**
     * Set in onCreate and read again in onDetach, so the analytics stop goes to the same activity
     * that got the start.
     */
    public FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(logTag, "onCreate");

        activity = getActivity();
        app = ((MyApplication)activity.getApplication());
        AnalyticsTracker.getInstance(activity).reportStart(activity);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(logTag, "onResume");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLogger.debug(logTag, "onDestroyView");
    }

    @Override
    public void onDetach() {
        AppLogger.debug(logTag, "onDetach");
        try {

            // Reaches the support Fragment's private field by reflection and sets it to null on
            // this instance; a missing or inaccessible field only prints a stack trace, and
            // detaching goes on.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        AnalyticsTracker.getInstance(activity).reportStop(activity);
        super.onDetach();
    }

}

/*
 * Wraps the Play services map fragment so the hosting activity gets the map as soon as the view
 * exists. The activity must implement MapReadyListener, or attaching fails. Each attach stores in
 * a static flag whether Google Play services are available. The flag is shared by all instances
 * and reflects only the last attach. A static helper also reports whether external storage is
 * mounted.
 */
package pl.cyvorio.android.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;

import pl.cyvorio.android.tracking.AppLogger;

public class MapFragment extends SupportMapFragment {

    private final static String tag = MapFragment.class.getSimpleName();

    private MapReadyListener listener;

    private static boolean playServicesAvailable;

    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLogger.debug(tag, "GoogleMapFragment onAttach");
        // This overwrites the static flag on every attach, so isGooglePlayServicesAvailable
        // returns false before any map fragment has been attached.
        playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
        try {
            // A host activity that does not implement the listener fails here. The exception is
            // rethrown with the activity's class name so the message shows which host is at fault.
            listener = (MapReadyListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getName()
                    + " must implement OnGoogleMapFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLogger.debug(tag, "GoogleMapFragment onCreateView");
        View view = null;
        // A NullPointerException from creating the view or from the listener is printed and
        // swallowed. The method then returns whatever view was made, which may be null.
        try {
            view = super.onCreateView(inflater, container, savedInstanceState);
            if (listener != null) {
                listener.onMapAvailable(getMap());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return view;
    }

    // Whether Google Play services were there when a map fragment was last attached.
    public static boolean isGooglePlayServicesAvailable() {
        return playServicesAvailable;
    }

    //Sprawdza czy pamiec zewnetrzna jest zamontowana
    public static boolean isExternalStorageMounted() {
        boolean isWritable;
        String state = Environment.getExternalStorageState();
        // The constant is compared first, so a null state yields false instead of throwing.
        isWritable = (Environment.MEDIA_MOUNTED).equals(state);
        return isWritable;
    }

}

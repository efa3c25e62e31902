/*
 * Callback an activity hosting MapFragment implements to receive the map once the fragment's view
 * is created.
 */
package pl.cyvorio.android.activity.fragment;

import com.google.android.gms.maps.GoogleMap;

public interface MapReadyListener {

    public void onMapAvailable(GoogleMap googleMap);

}

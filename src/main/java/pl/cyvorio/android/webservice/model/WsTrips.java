/*
 * Wraps a list of WsTrip; the getter returns the stored list itself, which is null until set.
 */
package pl.cyvorio.android.webservice.model;

import java.util.List;

public class WsTrips {

    private List<WsTrip> wsTrips;

    public List<WsTrip> getWsTrips() {
        return wsTrips;
    }

    public void setWsTrips(List<WsTrip> wsTrips) {
        this.wsTrips = wsTrips;
    }

}

/*
 * Wraps one WsTrip; trip stays null until setTrip is called.
 */
package pl.cyvorio.android.webservice.model;

public class WsTripData {
    private WsTrip trip;

    public WsTrip getTrip() {
        return trip;
    }

    public void setTrip(WsTrip trip) {
        this.trip = trip;
    }

}

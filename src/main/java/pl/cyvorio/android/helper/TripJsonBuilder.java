/*
 * Collects a track's points and statistics into a Gson JsonObject nested under "trip" and returns
 * its JSON text. Points come from the database when a dao is given, otherwise from the track
 * itself, and are turned into JSON by Gson reflection on WsGpsPoint.
 */
package pl.cyvorio.android.helper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.webservice.model.WsGpsPoint;

/**
 * Builds the trip JSON the server takes on upload: {"trip":{...,"points":[...]}}, with the keys
 * of WsTrip and WsGpsPoint. Durations are sent in seconds (importTrip multiplies them by 1000 on
 * the way back); point dates are epoch milliseconds and point times seconds from the start.
 */
public final class TripJsonBuilder {

    /**
     * @param trackDao    reads the points of a stored track; null uses track.getPoints() (imported tracks)
     * @param track       the track row, read by the column order of TrackDatabase
     * @param status      upload status (preference preferences_upload_status, e.g. "PUBLIC")
     * @param hiddenRange hidden range around the start and the end, in metres
     */
    public static StringBuilder buildTripJson(TrackDatabase trackDao, Session2 track, String status, int hiddenRange) {
        // points may be null or empty: the start coordinates are then left out, and
        // toJsonTree(null) makes "points" a JSON null element.
        List<WsGpsPoint> points = trackDao != null ? trackDao.getTrackWsGpsPoints(track.getId()) : track.getPoints();
        Gson gson = new Gson();

        JsonObject trip = new JsonObject();
        trip.addProperty("title", track.getName());
        trip.addProperty("uuid", track.getUuid());
        trip.addProperty("activityKindId", track.getActivityKindId());
        trip.addProperty("activityId", track.getActivityId());
        trip.addProperty("activityKind", track.getActivityKind());
        trip.addProperty("activity", track.getActivity());
        trip.addProperty("startPointTime", track.getStartTime());
        // The start coordinates are those of the first point, so they depend on the list's order.
        if (points != null && !points.isEmpty()) {
            trip.addProperty("startPointLatitude", points.get(0).getLat());
            trip.addProperty("startPointLongitude", points.get(0).getLon());
        }
        trip.addProperty("distance", track.getDistance());
        // Integer division truncates, e.g. 90500 ms gives 90 s.
        trip.addProperty("duration", toSeconds(track.getDuration()));
        trip.addProperty("activeDuration", toSeconds(track.getActiveDuration()));
        trip.addProperty("pauseDuration", toSeconds(track.getPauseDuration()));
        trip.addProperty("maxSpeed", track.getMaxSpeed());
        trip.addProperty("averageSpeed", track.getAverageSpeed());
        trip.addProperty("averageActiveSpeed", track.getAverageActiveSpeed());
        trip.addProperty("maxAltitude", track.getMaxAltitude());
        trip.addProperty("minAltitude", track.getMinAltitude());
        trip.addProperty("calories", track.getCalories());
        trip.addProperty("sourceId", track.getSourceId());
        trip.addProperty("status", status);
        trip.addProperty("hiddenRange", hiddenRange);
        trip.add("points", gson.toJsonTree(points));

        JsonObject root = new JsonObject();
        root.add("trip", trip);
        // The whole JSON text is built in memory before it is wrapped in the returned
        // StringBuilder.
        return new StringBuilder(gson.toJson(root));
    }

    /**
     * Null stays null, and addProperty stores it as JSON null instead of failing on unboxing.
     */
    private static Long toSeconds(Long millis) {
        return millis == null ? null : millis / 1000;
    }
}

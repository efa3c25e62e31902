/*
 * Imports workouts from the Endomondo mobile API into the app's local track model. Credentials
 * come from the stored importer row when the object is built. ensureAuthenticated pairs with those
 * credentials to get an authToken, which fetchAll and fetch then append to their request URLs.
 * fetchAll returns a short RemoteActivity summary for each listed workout. fetch turns one
 * workout's JSON into a Session2 whose GPS points are WsGpsPoint objects.
 */
package pl.cyvorio.android.importer.endomondo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import pl.cyvorio.android.importer.ApiService;
import pl.cyvorio.android.importer.AuthType;
import pl.cyvorio.android.importer.BaseApiClient;
import pl.cyvorio.android.importer.DateParser;
import pl.cyvorio.android.importer.DeviceType;
import pl.cyvorio.android.importer.FormParams;
import pl.cyvorio.android.importer.ImporterData;
import pl.cyvorio.android.importer.endomondo.model.TrackPoint;
import pl.cyvorio.android.importer.endomondo.model.WorkoutDetails;
import pl.cyvorio.android.importer.endomondo.model.WorkoutItem;
import pl.cyvorio.android.importer.endomondo.model.WorkoutList;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.remote.ApiResult;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.model.remote.ResultStatus;
import pl.cyvorio.android.webservice.model.WsGpsPoint;

public final class EndomondoService extends BaseApiClient implements ApiService {

    /**
     * Parses a workout start_time such as "2016-05-01 14:30:00" as UTC, as DateParser reads the
     * points' times.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private TrackDatabase database;
    /**
     * Gets a fresh random UUID each time ensureAuthenticated pairs; login sends its own UUID and
     * leaves this field alone.
     */
    private String deviceId = null;
    /**
     * Set from each auth reply, and null when the reply had no token line; fetchAll and fetch put
     * it straight into their query strings.
     */
    private String authToken = null;
    private Gson gson;


    /**
     * The ENDOMONDO importer row supplies the user name as its token and the password as its
     * secret, so a saved account can authenticate without login being called.
     */
    public EndomondoService(TrackDatabase trackDao) {
        this.database = trackDao;
        ImporterData importer = trackDao.getImporter(DeviceType.ENDOMONDO.name());
        this.userName = importer.getToken();
        this.password = importer.getSecret();
        gson = new GsonBuilder().setVersion(1.0).create();
    }

    public final boolean hasCredentials() {
        return this.userName != null && this.password != null;
    }

    public final void logout() {
        this.userName = null;
        this.password = null;
        this.deviceId = null;
        this.authToken = null;
    }

    /**
     * Pairs with the given credentials, and only when the reply carries an authToken are they
     * saved as the ENDOMONDO importer and kept in memory. loggedIn is not set here, so the next
     * fetch still goes through ensureAuthenticated and pairs again with a new device id.
     */
    @Override
    public final ApiResult login(String username, String password) {
        ApiResult result = new ApiResult();
        FormParams params = new FormParams();
        params.put("email", username);
        params.put("password", password);
        params.put("v", "2.4");
        params.put("action", "pair");
        params.put("deviceId", UUID.randomUUID().toString());
        params.put("country", "N/A");
        // The ApiResult returned by post replaces the empty one built above, and its message is
        // the raw reply body that extractAuthToken scans.
        result = post("https://api.mobile.endomondo.com/mobile/auth", params);
        authToken = extractAuthToken(result.getMessage());
        if (authToken != null) {
            result.setStatus(ResultStatus.OK);
            database.insertImporter(DeviceType.ENDOMONDO.name(), DeviceType.ENDOMONDO.name(), AuthType.PASSWORD.name(), username, password);
            this.userName = username;
            this.password = password;
        } else {
            result.setStatus(ResultStatus.ERROR);
        }
        return result;
    }

    /**
     * Pairs only when needed. It answers OK at once if already logged in, NEED_AUTH when either
     * credential is null, and otherwise sends a pair request whose token decides between OK and
     * ERROR. Only this path sets loggedIn.
     */
    private ApiResult ensureAuthenticated() {
        ApiResult result = new ApiResult();
        if (loggedIn) {
            result.setStatus(ResultStatus.OK);
        } else if (!hasCredentials()) {
            result.setStatus(ResultStatus.NEED_AUTH);
        } else {
            this.deviceId = UUID.randomUUID().toString();
            FormParams params = new FormParams();
            params.put("email", this.userName);
            params.put("password", this.password);
            params.put("v", "2.4");
            params.put("action", "pair");
            params.put("deviceId", this.deviceId);
            params.put("country", "N/A");
            result = post("https://api.mobile.endomondo.com/mobile/auth", params);
            authToken = extractAuthToken(result.getMessage());
            if (authToken != null) {
                result.setStatus(ResultStatus.OK);
                loggedIn = true;
            } else {
                result.setStatus(ResultStatus.ERROR);
            }
        }
        return result;
    }

    /**
     * Scans the plain-text reply line by line and returns the first line holding authToken= with
     * that text removed, or null if no line has it; a body whose lines are OK and authToken=abc
     * yields abc.
     */
    private static String extractAuthToken(String authBodyIn) {
        String authToken = null;
        for (String line : authBodyIn.split("\n")) {
            if (line.contains("authToken=")) {
                authToken = line.replace("authToken=", "");
                break;
            }
        }
        return authToken;
    }

    /**
     * Lists up to 100 workouts, the maxResults cap in the query, as RemoteActivity entries holding
     * the id, the start time text and the distance as score. A failed auth or request result is
     * returned unchanged.
     */
    @Override
    public final ApiResult fetchAll() {
        ApiResult result = null;
        if (!loggedIn) {
            result = ensureAuthenticated();
            if (result.getStatus() != ResultStatus.OK) {
                return result;
            }
        }


        StringBuilder workoutsUrl = new StringBuilder();
        workoutsUrl.append("https://api.mobile.endomondo.com/mobile/api/workouts")
                .append("?authToken=").append(authToken)
                .append("&maxResults=100")
                .append("&fields=device,simple,basic,lcp_count")
                .append("&deflate=false");

        result = get(workoutsUrl.toString());
        if (result.getStatus() != ResultStatus.OK) {
            return result;
        }

        System.out.println("message: " + result.getMessage());
        // The body is printed before parsing. If an OK reply has an empty body, workoutList is
        // null and the next line throws.
        WorkoutList workoutList = gson.fromJson(result.getMessage(), WorkoutList.class);
        System.out.println("workouts: " + workoutList.getWorkouts().size());

        List<RemoteActivity> acts = new ArrayList<RemoteActivity>(workoutList.getWorkouts().size() + 10);
        for (WorkoutItem item : workoutList.getWorkouts()) {
            RemoteActivity activity = new RemoteActivity();
            activity.setId(item.getId().toString());
            activity.setDate(item.getStartTime());
            activity.setScore(item.getDistance());
            acts.add(activity);
        }
        result.setData(acts);
        result.setStatus(ResultStatus.OK);
        return result;
    }

    /**
     * Loads one workout with its points and converts it to a Session2, with start time, duration
     * and point times all in epoch milliseconds.
     */
    @Override
    public final ApiResult fetch(String id) {
        ApiResult result = null;
        if (!loggedIn) {
            result = ensureAuthenticated();
            if (result.getStatus() != ResultStatus.OK) {
                return result;
            }
        }


        StringBuilder workoutUrl = new StringBuilder();
        workoutUrl.append("https://api.mobile.endomondo.com/mobile/api/workout/get")
                .append("?authToken=").append(authToken)
                .append("&workoutId=" + id)
                .append("&fields=simple,device,basic,motivation,interval,hr_zones,weather,polyline_encoded_small,points,tagged_users,pictures,feed,lcp_count");


        result = get(workoutUrl.toString());
        WorkoutDetails details = gson.fromJson(result.getMessage(), WorkoutDetails.class);
        // a failed request leaves no body, and an empty body gives no details either
        if (details == null) {
            result.setStatus(ResultStatus.ERROR);
            return result;
        }


        Session2 track = new Session2();
        track.setName("Workout " + details.getId());

        // map the Endomondo sport id to the local activity type
        Long sportType = null;
        // The sport is re-read through its string form. Ids without a case, and 22, fall to 10:
        // sport 3 gives 2, and sport 11 gives 10.
        switch (Integer.valueOf(details.getSport().toString())) {
            case 0:
                sportType = 1L;
                break;
            case 2:
                sportType = 2L;
                break;
            case 3:
                sportType = 2L;
                break;
            case 4:
                sportType = 17L;
                break;
            case 5:
                sportType = 20L;
                break;
            case 6:
                sportType = 18L;
                break;
            case 7:
                sportType = 9L;
                break;
            case 8:
                sportType = 19L;
                break;
            case 9:
                sportType = 25L;
                break;
            case 12:
                sportType = 8L;
                break;
            case 16:
                sportType = 26L;
                break;
            case 18:
                sportType = 3L;
                break;
            case 19:
                sportType = 23L;
                break;
            case 22:
            default:
                sportType = 10L;
        }

        track.setActivityId(sportType);
        track.setActivityKindId(3L);
        // Calories and heart rates may be absent and are set only when present; the other totals
        // are copied as they come.
        if (details.getCalories() != null) {
            track.setCalories(details.getCalories().longValue());
        }
        track.setDistance(details.getDistance());

        // The reply gives duration in seconds and Session2 takes milliseconds, so 1800 becomes
        // 1800000.
        track.setDuration(details.getDuration().longValue() * 1000L);
        track.setMaxSpeed(details.getSpeedMax());
        track.setAverageSpeed(details.getSpeedAvg());
        // Average speed also fills average active speed, since WorkoutDetails has no separate
        // moving speed.
        track.setAverageActiveSpeed(details.getSpeedAvg());
        track.setMaxAltitude(details.getAltitudeMax());
        track.setMinAltitude(details.getAltitudeMin());

        if (details.getHeartRateMax() != null) {
            track.setMaxHeartRate(details.getHeartRateMax().longValue());
        }
        if (details.getHeartRateAvg() != null) {
            track.setAverageHeartRate(details.getHeartRateAvg().doubleValue());
        }
        // start_time is read as UTC; if it fails to parse, the trace is printed and the start time
        // stays unset while the rest of the workout is still returned.
        try {
            track.setStartTime(dateFormat.parse(details.getStartTime()).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only points with a speed are kept. lastTime is set once, at the first kept point, so
        // secondsPassed counts whole seconds from that point: kept points at 0, 5000 and 12999 ms
        // after it give 0, 5 and 12.
        List<WsGpsPoint> points = new ArrayList<WsGpsPoint>(details.getPoints().size() + 10);
        Long lastTime = null;
        for (TrackPoint p : details.getPoints()) {
            if (p.getSpeed() != null) {
                Long timestamp = DateParser.parseDate(p.getTime());
                Long secondsPassed = 0L;
                if (lastTime != null) {
                    secondsPassed = (timestamp - lastTime) / 1000L;
                } else {
                    lastTime = timestamp;
                }
                points.add(new WsGpsPoint(p.getLongitude(), p.getLatitude(), p.getAltitude(), p.getSpeed(),
                    timestamp, p.getDistance(), secondsPassed, null));
            }
        }
        track.setPoints(points);
        result.setData(track);
        result.setStatus(ResultStatus.OK);
        return result;
    }
}

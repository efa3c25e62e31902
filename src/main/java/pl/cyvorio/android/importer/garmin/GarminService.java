/*
 * Imports activities from Garmin Connect by signing in through its web pages and then calling its
 * JSON activity endpoints. authenticate carries session cookies across a page load, a form post, a
 * ticket exchange and a chain of redirects, then marks the client logged in. fetchAll lists up to
 * 100 activities and keeps them in a field. fetch reads one activity's details but takes its
 * summary figures from that kept list, so fetchAll must have run first and listed the same id.
 */
package pl.cyvorio.android.importer.garmin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import pl.cyvorio.android.importer.AuthType;
import pl.cyvorio.android.importer.ApiService;
import pl.cyvorio.android.importer.BaseApiClient;
import pl.cyvorio.android.importer.DeviceType;
import pl.cyvorio.android.importer.FormParams;
import pl.cyvorio.android.importer.ImporterData;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.activity.ActivityDetails;
import pl.cyvorio.android.model.activity.ActivityDetailsResponse;
import pl.cyvorio.android.model.activity.ActivityListContainer;
import pl.cyvorio.android.model.activity.ActivityResponse;
import pl.cyvorio.android.model.activity.Measurement;
import pl.cyvorio.android.model.activity.MetricList;
import pl.cyvorio.android.model.Session2;
import pl.cyvorio.android.model.remote.ApiResult;
import pl.cyvorio.android.model.remote.RemoteActivity;
import pl.cyvorio.android.model.remote.ResultStatus;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.webservice.model.WsGpsPoint;

public class GarminService extends BaseApiClient implements ApiService {

    private static final String logTag = GarminService.class.getSimpleName();
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private TrackDatabase database;
    private List<ActivityResponse> activities;
    private Gson gson;

    /**
     * Loads the saved GARMIN importer row into the inherited user name and password.
     */
    public GarminService(TrackDatabase trackDao) {
        this.database = trackDao;
        ImporterData importer = trackDao.getImporter(DeviceType.GARMIN.name());
        this.userName = importer.getToken();
        this.password = importer.getSecret();
        gson = new GsonBuilder().setVersion(1.0).create();
    }

    public final boolean hasCredentials() {
        return this.userName != null && this.password != null;
    }

    /**
     * Clears the credentials and loggedIn, so the next fetch answers NEED_AUTH until login is
     * called again.
     */
    public final void logout() {
        this.userName = null;
        this.password = null;
        loggedIn = false;
    }

    /**
     * Replaces the credentials before authenticating; if the client is already logged in,
     * authenticate returns OK without contacting the server.
     */
    @Override
    public final ApiResult login(String username, String password) {
        this.userName = username;
        this.password = password;
        return authenticate();
    }

    /**
     * Runs the sign-in in a fixed order, each step sending the cookies stored by the steps before
     * it: load the sign-in page, post the form, cut the ticket out of the reply, exchange the
     * ticket, then follow redirects. Any exception on the way, including a reply without a ticket,
     * becomes ERROR and leaves loggedIn false.
     */
    private ApiResult authenticate() {
        HttpURLConnection connection = null;
        ApiResult result = new ApiResult();

        if (loggedIn) {
            result.setStatus(ResultStatus.OK);
        } else if (!hasCredentials()) {
            result.setStatus(ResultStatus.NEED_AUTH);
        } else {
            try {
                FormParams tokenParams = new FormParams();
                connection = openGetConnection("https://sso.garmin.com/sso/login?service=https://connect.garmin.com/modern/&webhost=olaxpw-conctmodern003.garmin.com&source=https://connect.garmin.com/pl-PL/signin&redirectAfterAccountLoginUrl=https://connect.garmin.com/modern/&redirectAfterAccountCreationUrl=https://connect.garmin.com/modern/&gauthHost=https://sso.garmin.com/sso&locale=pl&id=gauth-widget&cssUrl=https://static.garmincdn.com/com.garmin.connect/ui/css/gauth-custom-v1.2-min.css&privacyStatementUrl=//connect.garmin.com/pl-PL/privacy/&clientId=GarminConnect&rememberMeShown=true&rememberMeChecked=false&createAccountShown=true&openCreateAccount=false&usernameShown=false&displayNameShown=false&consumeServiceTicket=false&initialFocus=true&embedWidget=false&generateExtraServiceTicket=false&globalOptInShown=false&globalOptInChecked=false&mobile=false&connectLegalTerms=true", null);
                // Cookies set by the sign-in page are stored for the form post that follows.
                applyCookies(connection);
                storeCookies(connection);
                readResponse(connection);
                connection.disconnect();

                FormParams loginForm = new FormParams();
                loginForm.put("username", userName);
                loginForm.put("password", password);
                loginForm.put("_eventId", "submit");
                loginForm.put("embed", "true");
                loginForm.put("lt", params.get("lt"));
                connection = buildConnection("https://sso.garmin.com/sso/login", tokenParams);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                applyCookies(connection);
                // Cookies are applied before the body is written, since HttpURLConnection refuses
                // header changes once output has started.
                ServerClient.writeBody(connection, loginForm);

                storeCookies(connection);

                String responseTxt = readResponse(connection);
                connection.disconnect();
                // The ticket follows ?ticket= in the reply. Adding 8, the length of that text,
                // moves the index past it, and the ticket runs up to the next single quote, so
                // ?ticket=abc' gives abc. A missing ticket raises IOException, which the catch
                // turns into ERROR.
                int ticketIdx = responseTxt.indexOf("?ticket=");
                if (ticketIdx == -1) {
                    throw new IOException("Invalid login, unable to locate ticket");
                } else {
                    ticketIdx += 8;
                }

                String ticket = responseTxt.substring(ticketIdx, responseTxt.indexOf("'", ticketIdx));
                // The importer row is saved as soon as a ticket has been cut out, before the
                // exchange below has finished.
                if (ticket != null) {
                    database.insertImporter(DeviceType.GARMIN.name(), DeviceType.GARMIN.name(), AuthType.PASSWORD.name(), userName, password);
                } else {
                    logout();
                }

                // tokenParams is reused to carry only the ticket as the query of the exchange
                // request.
                tokenParams.clear();
                tokenParams.put("ticket", ticket);

                connection = openGetConnection("https://connect.garmin.com/post-auth/login", tokenParams);
                connection.setInstanceFollowRedirects(false);
                applyCookies(connection);
                // redirects are followed by hand so the cookies of every hop are kept
                int attempt = 0;
                int code = -1;
                // Each 302 with a Location header opens a new GET to that target, sending the
                // cookies gathered so far, and the first other code ends the loop. A 200 after two
                // redirects stops at attempt 2.
                while (true) {
                    code = connection.getResponseCode();
                    System.out.println("attempt: " + attempt + " => code: " + code);
                    storeCookies(connection);
                    if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        List<String> redirectTo = connection.getHeaderFields().get("Location");
                        if (redirectTo != null) {
                            String redirectUrl = redirectTo.get(0);
                            connection.disconnect();
                            connection = openGetConnection(redirectUrl, null);
                            connection.setInstanceFollowRedirects(false);
                            applyCookies(connection);
                        }
                    } else {
                        break;
                    }
                    attempt++;
                }
                connection.disconnect();

                // Reaching this point means the exchange ran without an exception, whatever its
                // final status code was.
                result.setStatus(ResultStatus.OK);
                loggedIn = true;
            } catch (Exception ex) {
                result.setStatus(ResultStatus.ERROR);
            } finally {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Adds the encoded params after a ? when params is given and otherwise uses the URL as is;
     * openConnection does not connect yet, so callers can still set headers.
     */
    private static HttpURLConnection buildConnection(String url, FormParams params) throws IOException {
        HttpURLConnection con = null;
        if (params != null) {
            String paramsStr = params.encode();
            StringBuilder urlBuilder = new StringBuilder().append(url).append("?").append(paramsStr);
            con = (HttpURLConnection) new URL(urlBuilder.toString()).openConnection();
        } else {
            con = (HttpURLConnection) new URL(url).openConnection();
        }

        return con;
    }

    /**
     * A GET with no body; callers still add cookies and redirect settings before the request goes
     * out.
     */
    private static HttpURLConnection openGetConnection(String url, FormParams params) throws IOException {
        HttpURLConnection con = buildConnection(url, params);
        con.setDoOutput(false);
        con.setRequestMethod("GET");
        return con;
    }

    /**
     * One search request for the first 100 activities (start=0, limit=100). The parsed list is
     * kept in activities for fetch, and each entry becomes a RemoteActivity with id, name, start
     * time and distance.
     */
    @Override
    public final ApiResult fetchAll() {
        ApiResult result = null;
        if (!loggedIn) {
            result = authenticate();
            if (result.getStatus() != ResultStatus.OK) {
                return result;
            }
        }

        result = get("https://connect.garmin.com/proxy/activity-search-service-1.0/json/activities?&start=0&limit=100");
        if (result.getStatus() != ResultStatus.OK) {
            return result;
        }
        ActivityListContainer json = gson.fromJson(result.getMessage(), ActivityListContainer.class);
        activities = json.getList().getActivities();
        List<RemoteActivity> acts = new ArrayList<RemoteActivity>(activities.size() + 10);
        for (ActivityResponse resp : activities) {
            RemoteActivity activity = new RemoteActivity();
            activity.setId(resp.getActivity().getActivityId());
            activity.setName(resp.getActivity().getActivityName().getValue());
            activity.setDate(resp.getActivity().getStartTime().getValue());
            // Distance arrives as text and is parsed with Double.valueOf.
            activity.setScore(Double.valueOf(resp.getActivity().getDistance().getValue()));
            acts.add(activity);
        }
        result.setData(acts);
        result.setStatus(ResultStatus.OK);

        return result;
    }

    /**
     * Reads one activity's details for its point data, but takes name, distance, speeds, calories
     * and heart rates from the matching entry kept by fetchAll.
     */
    @Override
    public final ApiResult fetch(String id) {
        ApiResult result = null;
        if (!loggedIn) {
            result = authenticate();
            if (result.getStatus() != ResultStatus.OK) {
                return result;
            }
        }

        result = get("https://connect.garmin.com/modern/proxy/activity-service-1.3/json/activityDetails/" + id);
        if (result.getStatus() != ResultStatus.OK) {
            return result;
        }
        // The reply names its top-level object after a Java class; only the first occurrence of
        // that name is rewritten to activityDetails before parsing into ActivityDetailsResponse.
        String json = result.getMessage().replaceFirst("com.garmin.activity.details.json.ActivityDetails", "activityDetails");
        ActivityDetails details = gson.fromJson(json, ActivityDetailsResponse.class).getDetails();

        // Matches on the id found inside the details, not on the id argument.
        ActivityResponse resp = findActivityById(details.getActivityId());

        Session2 track = new Session2();
        track.setId(Long.valueOf(resp.getActivity().getActivityId()));
        String sportType = resp.getActivity().getActivityType().getValue();

        // Several listed types and any unknown type become 10; mountain_biking maps to 2, the same
        // as cycling.
        Long activityType = null;
        if ("running".equals(sportType)) {
            activityType = 1L;
        } else if ("cycling".equals(sportType)) {
            activityType = 2L;
        } else if ("mountain_biking".equals(sportType)) {
            activityType = 2L;
        } else if ("walking".equals(sportType)) {
            activityType = 3L;
        } else if ("hiking".equals(sportType)) {
            activityType = 26L;
        } else if ("swimming".equals(sportType)) {
            activityType = 10L;
        } else if ("resort_skiing_snowboarding".equals(sportType)) {
            activityType = 9L;
        } else if ("cross_country_skiing".equals(sportType)) {
            activityType = 18L;
        } else if ("skate_skiing".equals(sportType)) {
            activityType = 10L;
        } else if ("backcountry_skiing_snowboarding".equals(sportType)) {
            activityType = 9L;
        } else if ("skating".equals(sportType)) {
            activityType = 17L;
        } else if ("rowing".equals(sportType)) {
            activityType = 10L;
        } else {
            activityType = 10L;
        }


        track.setActivityId(activityType);
        track.setActivityKindId(3L);
        track.setName(resp.getActivity().getActivityName().getValue());
        track.setDistance(Double.valueOf(resp.getActivity().getDistance().getValue()));
        // Calories are parsed as a decimal and truncated, so 512.7 becomes 512.
        track.setCalories(Double.valueOf(resp.getActivity().getCalories().getValue()).longValue());
        track.setMaxSpeed(Double.valueOf(resp.getActivity().getMaxSpeed().getValue()));
        track.setAverageSpeed(Double.valueOf(resp.getActivity().getAverageSpeed().getValue()));
        track.setAverageActiveSpeed(Double.valueOf(resp.getActivity().getAverageMovingSpeed().getValue()));

        // Elevation and heart-rate values are optional in the summary and are set only when
        // present.
        if (resp.getActivity().getMaxElevation() != null) {
            track.setMaxAltitude(Double.valueOf(resp.getActivity().getMaxElevation().getValue()));
        }
        if (resp.getActivity().getMinElevation() != null) {
            track.setMinAltitude(Double.valueOf(resp.getActivity().getMinElevation().getValue()));
        }
        if (resp.getActivity().getLapEnd() != null) {
            track.setMinHeartRate(Double.valueOf(resp.getActivity().getLapEnd().getValue()).longValue());
        }
        if (resp.getActivity().getMaxHeartRate() != null) {
            track.setMaxHeartRate(Double.valueOf(resp.getActivity().getMaxHeartRate().getValue()).longValue());
        }
        if (resp.getActivity().getAverageHeartRate() != null) {
            track.setAverageHeartRate(Double.valueOf(resp.getActivity().getAverageHeartRate().getValue()));
        }

        // Each metric row that parses becomes one point, with its columns looked up by measurement
        // key. A row missing one of the eight keys gets index -1 and throws, and so does a row
        // holding a non-numeric value. Only that row is skipped, after its trace is printed.
        List<WsGpsPoint> pts = new ArrayList<WsGpsPoint>(details.getMetrics().length + 10);
        Measurement[] measurements = details.getMeasurements();
        for (MetricList ml : details.getMetrics()) {
            try {
                // each value's column is looked up by its measurement key
                String[] detailParams = ml.getValues();
                Double lng = Double.valueOf(detailParams[findColumnIndex(measurements, "directLongitude")]);
                Double lat = Double.valueOf(detailParams[findColumnIndex(measurements, "directLatitude")]);
                Double speed = Double.valueOf(detailParams[findColumnIndex(measurements, "directSpeed")]);
                Double alt = Double.valueOf(detailParams[findColumnIndex(measurements, "directElevation")]);
                Double dist = Double.valueOf(detailParams[findColumnIndex(measurements, "sumDistance")]);
                // Heart rate, duration and timestamp are read as decimals and truncated, so 152.0
                // gives 152.
                Integer hr = Double.valueOf(detailParams[findColumnIndex(measurements, "directHeartRate")]).intValue();
                Long duration = Double.valueOf(detailParams[findColumnIndex(measurements, "sumDuration")]).longValue();
                Long timeMillis = Double.valueOf(detailParams[findColumnIndex(measurements, "directTimestamp")]).longValue();
                pts.add(new WsGpsPoint(lng, lat, alt, speed, timeMillis, dist, duration, null, hr));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        track.setPoints(pts);
        result.setData(track);
        result.setStatus(ResultStatus.OK);
        return result;
    }

    /**
     * Returns the metricsIndex of the first measurement whose key equals name, or -1 when none
     * matches.
     */
    private static int findColumnIndex(Measurement[] measurements, String name) {
        for (Measurement m : measurements) {
            if (m.getKey().equals(name)) {
                return Integer.valueOf(m.getMetricsIndex());
            }

        }
        return -1;
    }

    /**
     * Searches the list kept by fetchAll, in order, for the first entry with an equal activity id,
     * and returns null if none matches.
     */
    private ActivityResponse findActivityById(String id) {
        for (ActivityResponse resp : activities) {
            if (id.equals(resp.getActivity().getActivityId())) {
                return resp;
            }
        }
        return null;
    }

}

/*
 * Streams live tracking points to a remote endpoint while an activity is being recorded. Other
 * code fills the point list and sets statsBuilder. run wakes every 6 seconds and posts the
 * statistics plus all buffered points as one JSON document once 12 seconds have passed since the
 * last accepted send, points are waiting and the network is up. The buffer is emptied only when
 * the server answers OK or sends an empty body. The loop ends on interrupt, on setWorking(false),
 * or when the send block throws.
 */
package pl.cyvorio.android.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;
import pl.cyvorio.android.tracking.TrackStatistics;
import pl.cyvorio.android.webservice.model.GzipDecompressingEntity;

public class TripLiveUploaderThread extends Thread {
	private static final String TAG = "TripLiveUploaderThread";
	
	private static final String ENCODING_GZIP = "gzip";
	private static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	
	private TrackStatistics statsBuilder;
	String URL = "https://www.triptracker.example/seam/resource/restv1/live/stream";

	private List<Location> liveLocations = new ArrayList<Location>();
	/**
	 * Epoch seconds of the last accepted send; starting at 0 makes the elapsed time equal the
	 * whole current epoch time, so the first check passes as soon as points exist.
	 */
	private Long lastSentLiveDataTime = 0l;
	private Context mContext;
	private SharedPreferences preferences;
	private String uuid;
	private Long activityKindId;
	private Long activityId;
	 
	
	
	private boolean working;
	
	public TripLiveUploaderThread(Context mContext, String uuid, Long activityKindId, Long activityId){
		this.mContext = mContext;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		this.uuid = uuid;
		this.working = true;
		this.activityKindId = activityKindId;
		this.activityId = activityId;
	}

	@Override
	public void run() {
		while(working) {
			// Kept in seconds to match lastSentLiveDataTime; with the 6 second sleep, a run of
			// successful sends happens roughly every 12 to 18 seconds.
			long currentTime = new Date().getTime()/1000;
			AppLogger.debug(TAG, "live trip sender diff time: "+(currentTime - lastSentLiveDataTime) + ", liveLocations: "+liveLocations.size());
			// A failed or rejected send leaves lastSentLiveDataTime unchanged, so the next 6
			// second tick retries with the same points plus any new ones.
			if(( currentTime - lastSentLiveDataTime ) >= 12 && liveLocations.size()>0 && ServerClient.isNetworkAvailable(mContext)){
				try {
					AppLogger.debug(TAG, "sendLiveData >>>>>>>> : "+uuid);

					BasicHttpParams httpParameters = new BasicHttpParams();
					// These limits apply to each connection attempt and to each wait for data, in
					// milliseconds.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 60000); // 1 minut
					HttpConnectionParams.setSoTimeout(httpParameters, 60000);

					// A new client is built and shut down on every send, so no connection is
					// reused between posts.
					DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
					httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
						public void process(final HttpRequest request, final HttpContext context) {
							if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
								request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
							}
						}
					});

					// Wraps the body in GzipDecompressingEntity when Content-Encoding lists gzip,
					// so BasicResponseHandler reads plain text; the first loop only logs the
					// listed encodings.
					httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
						public void process(final HttpResponse response, final HttpContext context) {
							final HttpEntity entity = response.getEntity();
							final Header entityEncoding = entity.getContentEncoding();
							
							AppLogger.debug(TAG, "encoding: "+entityEncoding+", entity: "+entity.toString());
							
							if (entityEncoding != null) {
								
								HeaderElement[] elements = entityEncoding.getElements();
								for (HeaderElement he : elements) {
									AppLogger.debug(TAG, "headerElement: "+he.getName());
								}
								
								for (HeaderElement element : entityEncoding.getElements()) {
									if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
										response.setEntity(new GzipDecompressingEntity(entity));
										return;
									}
								}
							}
						}
					});

					HttpPost request = new HttpPost(URL);
					request.addHeader("Content-type", "application/json");
					// Credentials and identity are read from shared preferences on each send, so
					// changes to them apply to the next post.
					request.addHeader("login", preferences.getString("preferences_login", null));
					request.addHeader("password", preferences.getString("preferences_password", null));
					request.addHeader("facebookId", preferences.getString("preferences_facebookId", null));

					request.addHeader("phone", android.os.Build.MODEL);

					// A missing package record only drops the version header, and the post still
					// goes out.
					try {
						PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						String version = pInfo.versionName;
						request.addHeader("version", version);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					String android_id = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);
					// Falls back to the same key in the System settings table when the Secure
					// value is empty.
					if (android_id == null || android_id.length() == 0) {
						android_id = android.provider.Settings.System.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
					}
					
					request.addHeader("serialNumber", "serial_" + android_id);

					// The JSON is assembled by string concatenation; statsBuilder must be set
					// before the first send, or the resulting exception ends the loop.
					StringBuilder builder = new StringBuilder();
					builder.append("{");
					builder.append("\"trip\":{");
					builder.append("\"title\":\"Testowa trasa\",");
					builder.append("\"activityId\":"+activityId+",");
					builder.append("\"activityKindId\":"+activityKindId+",");
					builder.append("\"distance\":"+statsBuilder.getTotalDistance()+",");
					builder.append("\"duration\":"+statsBuilder.getTotalDuration()+",");
					builder.append("\"activeDuration\":"+statsBuilder.getActiveDuration()+",");
					builder.append("\"pauseDuration\":"+statsBuilder.getPauseDuration()+",");
					builder.append("\"averageActiveSpeed\":"+statsBuilder.getMovingSpeed()+",");
					builder.append("\"averageSpeed\":"+statsBuilder.getAvgSpeed()+",");
					builder.append("\"maxSpeed\":"+statsBuilder.getMaxSpeed()+",");
					builder.append("\"minAltitude\":"+statsBuilder.getMinAltitude()+",");
					builder.append("\"maxAltitude\":"+statsBuilder.getMaxAltitude()+",");
					builder.append("\"calories\":"+statsBuilder.getCalories()+",");
					builder.append("\"currentSpeed\":"+statsBuilder.getCurrentSpeed()+",");
					builder.append("\"status\":\"PUBLIC\",");
					builder.append("\"hiddenRange\":0,");
					builder.append("\"uuid\":\""+uuid+"\",");
					builder.append("\"points\":[");

					Iterator<Location> i = liveLocations.iterator();
					while(i.hasNext()) {
						Location location = i.next();
						builder.append("{");
						builder.append("\"alt\":"+location.getAltitude()+",");
						builder.append("\"date\":"+location.getTime()+",");
						builder.append("\"dist\":0,");
						builder.append("\"lat\":"+location.getLatitude()+",");
						builder.append("\"lon\":"+location.getLongitude()+",");
						builder.append("\"spd\":"+location.getSpeed()+",");
						builder.append("\"time\":"+location.getTime()+",");
						builder.append("\"accu\":"+location.getAccuracy());
						builder.append("},");
					}
					// Drops the comma after the last point; the size check in the loop guarantees
					// at least one point, so the removed character is always that comma and never
					// the opening bracket.
					builder.deleteCharAt(builder.length() - 1);

					builder.append("]}");
					builder.append("}");

					String streamContent = builder.toString();
					try {
						request.setEntity(new StringEntity(streamContent, "UTF-8"));
					}catch(java.nio.charset.UnsupportedCharsetException e){
						e.printStackTrace();
					}

					BasicResponseHandler responseHandler = new BasicResponseHandler();

					String the_string_response = null;
					try {
						// BasicResponseHandler returns the body for 2xx statuses and throws
						// HttpResponseException otherwise, so the response stays null for rejected
						// posts.
						the_string_response = httpclient.execute(request, responseHandler);

					} catch (HttpResponseException e) {
						// ignored, the result stays null and the points are sent again
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					httpclient.getConnectionManager().shutdown();

					AppLogger.debug(TAG, "result >>>>>>>>: "+"["+the_string_response+"]");

					// Only OK in any case or an empty body counts as accepted; null after an
					// exception or any other text keeps the buffer, so a reply of "ERROR" resends
					// the same points.
					if("OK".equalsIgnoreCase(the_string_response) || "".equals(the_string_response))
					{
						AppLogger.debug(TAG, "clearing liveLocations");
						liveLocations.clear();
						liveLocations = new ArrayList<Location>();
						// Taken after the response arrives, so the 12 second window counts from
						// the end of this send.
						lastSentLiveDataTime = new Date().getTime()/1000;
					}
				} catch (Exception e) {
					// Any other exception, including one thrown while building the request, stops
					// the thread for good.
					e.printStackTrace();
					working = false;
				}
			}
			try{
				Thread.sleep(6000);
			} catch (InterruptedException e) {
				AppLogger.debug(TAG, "watek wysylajacy dane live zostal zatrzymany");
				working = false;
			}
		}
	}

	public List<Location> getLiveLocations() {
		return liveLocations;
	}

	public void setLiveLocations(List<Location> liveLocations) {
		this.liveLocations = liveLocations;
	}

	public TrackStatistics getStatsBuilder() {
		return statsBuilder;
	}

	public void setStatsBuilder(TrackStatistics statsBuilder) {
		this.statsBuilder = statsBuilder;
	}

	public Long getActivityKindId() {
		return activityKindId;
	}

	public void setActivityKindId(Long activityKindId) {
		this.activityKindId = activityKindId;
	}

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public boolean isWorking() {
		return working;
	}

	public void setWorking(boolean working) {
		this.working = working;
	}
}

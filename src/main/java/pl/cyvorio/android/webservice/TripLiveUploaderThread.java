package pl.cyvorio.android.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;

import b.a.a.c.c.h;
import b.a.a.e_2;
import b.a.a.f_2;
import b.a.a.i.b.l;
import b.a.a.k_2;
import b.a.a.l.b_2;
import b.a.a.l.c;
import b.a.a.n.d;
import b.a.a.q;
import b.a.a.r;
import b.a.a.s;
import b.a.a.u;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
	String URL = "http://www.triptracker.example/seam/resource/restv1/live/stream";

	private List<Location> liveLocations = new ArrayList<Location>();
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
			long currentTime = new Date().getTime()/1000;
			AppLogger.debug(TAG, "live trip sender diff time: "+(currentTime - lastSentLiveDataTime) + ", liveLocations: "+liveLocations.size());
			if(( currentTime - lastSentLiveDataTime ) >= 12 && liveLocations.size()>0 && ServerClient.isNetworkAvailable(mContext)){
				try {
					AppLogger.debug(TAG, "sendLiveData >>>>>>>> : "+uuid);

					b_2 httpParameters = new b_2();
					c.b(httpParameters, 60000); // 1 minut
					c.a(httpParameters, 60000);

					l httpclient = new l(httpParameters);
					httpclient.a(new r() {
						public void process(final q request, final d context) {
							if (!request.a(HEADER_ACCEPT_ENCODING)) {
								request.a(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
							}
						}
					});

					httpclient.a(new u() {
						public void process(final s response, final d context) {
							final k_2 entity = response.b();
							final e_2 entityEncoding = entity.getContentEncoding();
							
							AppLogger.debug(TAG, "encoding: "+entityEncoding+", entity: "+entity.toString());
							
							if (entityEncoding != null) {
								
								f_2[] l = entityEncoding.e();
								for (f_2 he : l) {
									AppLogger.debug(TAG, "headerElement: "+he.a());
								}
								
								for (f_2 element : entityEncoding.e()) {
									if (element.a().equalsIgnoreCase(ENCODING_GZIP)) {
										response.a(new GzipDecompressingEntity(entity));
										return;
									}
								}
							}
						}
					});

					h request = new h(URL);
					request.a("Content-type", "application/json");
					request.a("login", preferences.getString("preferences_login", null));
					request.a("password", preferences.getString("preferences_password", null));
					request.a("facebookId", preferences.getString("preferences_facebookId", null));

					request.a("phone", android.os.Build.MODEL);

					try {
						PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
						String version = pInfo.versionName;
						request.a("version", version);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					String android_id = Secure.getString(mContext.getContentResolver(), Secure.ANDROID_ID);
					if (android_id == null || android_id.length() == 0) {
						android_id = android.provider.Settings.System.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
					}
					
					request.a("serialNumber", "serial_" + android_id);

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
					builder.append("\"calories\":"+statsBuilder.getCategoryIndex()+",");
					builder.append("\"currentSpeed\":"+statsBuilder.getCurrentSpeed()+",");
					builder.append("\"status\":PUBLIC,");
					builder.append("\"hiddenRange\":0,");
					builder.append("\"uuid\":"+uuid+",");
					builder.append("\"points\":[");

					Iterator<Location> i = liveLocations.iterator();
					while(i.hasNext()) {
						Location location = (Location) i.next();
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
					builder.deleteCharAt(builder.length() - 1);

					builder.append("]}");
					builder.append("}");

					String streamContent = builder.toString();
					try {
						request.a(new b.a.a.h.g(streamContent, "UTF-8"));
					}catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}

					b.a.a.i.b.g response1 = new b.a.a.i.b.g();

					String the_string_response = "";
					try {
						the_string_response = httpclient.a(request, response1);

					} catch (b.a.a.c.l e) {
						// ignored, the result stays empty
					} catch (b.a.a.c.f_2 e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					httpclient.a().b();

					AppLogger.debug(TAG, "result >>>>>>>>: "+"["+the_string_response+"]");

					if(the_string_response.equalsIgnoreCase("OK") || the_string_response.equalsIgnoreCase(""))
					{
						AppLogger.debug(TAG, "clearing liveLocations");
						liveLocations.clear();
						liveLocations = new ArrayList<Location>();
						lastSentLiveDataTime = new Date().getTime()/1000;
					}
				} catch (Exception e) {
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

/*
 * Downloads a forecast for one position and replaces the stored weather rows with it, on a new
 * background thread each time update is called. The position comes from the last workout location,
 * else the stored recent coordinates, else fixed values. XmlForecastSource parses the response,
 * and each WeatherData becomes one row in the WeatherContract provider. After a complete pass it
 * broadcasts UPDATED_FORECAST to the weather screen and the ad utilities and sets updated. When
 * offline nothing happens, and any exception is printed and ends the pass without broadcasts.
 */
package pl.cyvorio.android.singleton;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.activity.recording.WorkoutSharedData;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.weather.WeatherContract;
import pl.cyvorio.android.weather.model.WeatherData;
import pl.cyvorio.android.weather.source.XmlForecastSource;
import pl.cyvorio.android.weather.util.ConnectivityUtils;

@SuppressLint("ShowToast")
public final class WeatherUpdater {

	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	private static WeatherUpdater instance;
	
	/**
	 * Turns the forecast start into a yyyy-MM-dd day string for the date column, using the
	 * device's default time zone.
	 */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set after a complete pass and never reset in this class.
	 */
	public static boolean updated = false;
	
	Context context;
	
	public static WeatherUpdater getInstance(Context context){
		if(instance == null){
			instance = new WeatherUpdater(context);
		}
		return instance;
	}
	
	private WeatherUpdater(Context context){
		this.context = context;
	}
	
	public final void update(){		
		new Thread(){			

			public void run(){
		    	try{
		            // Allows all operations, including network access, on this worker thread.
		            // NoClassDefFoundError is caught so that platforms without StrictMode carry
		            // on.
		            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		            StrictMode.setThreadPolicy(policy);
		    	}catch(NoClassDefFoundError error){
		    		
		    	}
				
				ContentResolver resolver = context.getContentResolver();
				
				// Offline means no request, no database change and no broadcast.
				if(ConnectivityUtils.isOnline(context)){
					// Fixed coordinates, used when neither a live location nor a stored one
					// exists.
					String lat = "52";
					String lon = "21";
					
					try{							
						if(WorkoutSharedData.lastLocation != null){
							lat = String.valueOf(WorkoutSharedData.lastLocation.getLatitude());
			    		    lon = String.valueOf(WorkoutSharedData.lastLocation.getLongitude());
						}else if(AppPreferences.getRecentLatitude(context) != null){
							lat = AppPreferences.getRecentLatitude(context);
			    		    lon = AppPreferences.getRecentLongitude(context);
						}
			    		
			    		// Weather forecast
		    		    String url = "https://api.yr.no/weatherapi/locationforecastlts/1.2/?lat=" + lat + ";lon=" + lon;
		    		    AppLogger.debug("WeatherHelper", "weather url: " + url);
		    		    // The fetch and parse run synchronously on this thread, and any failure
		    		    // lands in the catch below.
		    		    List<WeatherData> weatherForecasts = new XmlForecastSource(url, "utf-8").getForecasts();
		    		    AppLogger.debug("WeatherHelper", "weatherForecasts: " + weatherForecasts.size());
		    		    
		    		    // Old rows are deleted only when new forecasts arrived, so an empty result
		    		    // keeps the previous forecast. "_id > 0" matches every row with a positive
		    		    // id.
		    		    if(weatherForecasts.size() > 0){
		    		    	resolver.delete(WeatherContract.CONTENT_URI, "_id > 0", null);
		    		    }
		    		    
		    		    for(WeatherData forecast : weatherForecasts){
		    		    	Calendar from = Calendar.getInstance();
		        		    from.setTime(forecast.getFromDate());
		        		    Calendar to = Calendar.getInstance();
		        		    to.setTime(forecast.getToDate());
		        		    AppLogger.debug("WeatherHelper", "from: " + from.get(Calendar.MONTH) + "-" + from.get(Calendar.DAY_OF_MONTH) + " " + from.get(Calendar.HOUR_OF_DAY) + ":00"
		        		    		+ ", to: " + to.get(Calendar.MONTH) + "-" + to.get(Calendar.DAY_OF_MONTH) + " " + to.get(Calendar.HOUR_OF_DAY) + ":00"
		        		    		+ ", symbol: " + forecast.getSymbol() + ", temp: " + forecast.getTemperature());
		        		    
		        		    // Add forecast to database
		    		        ContentValues  values = new ContentValues();
		    				values.clear();
		    				          
		    				// date holds the start day as text, while from_date and to_date hold
		    				// epoch milliseconds from Date.getTime().
		    				values.put("date", dateFormat.format(forecast.getFromDate()));
		    				values.put("from_date", forecast.getFromDate().getTime());
		    				values.put("from_date_str", forecast.getFromText());                  
		    				values.put("to_date", forecast.getToDate().getTime());
		    				values.put("to_date_str", forecast.getToText());
		    				values.put("temperature", forecast.getTemperature());
		    				values.put("temperature_unit", forecast.getTemperatureUnit());
		    				values.put("altitude", forecast.getAltitude());
		    				values.put("cloudiness", forecast.getCloudiness());
		    				values.put("fog", forecast.getFog());
		    				values.put("high_clouds", forecast.getHighClouds());
		    				values.put("humidity", forecast.getHumidity());
		    				values.put("latitude", forecast.getLatitude());
		    				values.put("longitude", forecast.getLongitude());
		    				values.put("low_clouds", forecast.getLowClouds());
		    				values.put("medium_clouds", forecast.getMediumClouds());
		    				values.put("precipitation", forecast.getPrecipitation());
		    				values.put("precipitation_unit", forecast.getPrecipitationUnit());
		    				values.put("pressure", forecast.getPressure());
		    				values.put("precipitation_unit", forecast.getPrecipitationUnit());
		    				values.put("type", forecast.getDataType());
		    				values.put("weather_source", forecast.getProvider());
		    				values.put("weather_symbol", forecast.getSymbol());
		    				values.put("wind_direction", forecast.getWindDirectionName());
		    				values.put("wind_direction_degrees", forecast.getWindDirection());
		    				values.put("wind_speed", forecast.getWindSpeed());
		        		    
		        		    // One insert per forecast with no transaction, so an exception partway
		        		    // through leaves only the rows inserted after the delete.
		        		    resolver.insert(WeatherContract.CONTENT_URI, values);
		    		    }
		    		    
		    		    // send message to WeatherActivity
		        		AppLogger.debug("WeatherHelper", "sendUpdatedForecastMessage");
		        		Intent	intent = new Intent("pl.cyvorio.android.weather.WeatherActivity.UPDATED_FORECAST");
		        		// The extra is sent with a null value; receivers only see that the key is
		        		// present.
		        		intent.putExtra("ReceiverData", (String)null);
		        		context.sendBroadcast(intent);
		        		
		        		// send message to the ad utils
		        		Intent	adIntent = new Intent("pl.cyvorio.android.utils.adutils.UPDATED_FORECAST");
		        		adIntent.putExtra("info", (String)null);
		        		context.sendBroadcast(adIntent);
		        		
		        		// Reached only after the delete, all inserts and both broadcasts have
		        		// succeeded.
		        		updated = true;
				    }catch(Exception e){
				    	e.printStackTrace();
				    }
				}
			}
		}.start();
		
	}
}

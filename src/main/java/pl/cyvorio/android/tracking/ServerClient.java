package pl.cyvorio.android.tracking;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;

import b.a.a.s;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.importer.FormParams;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.Workout;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ServerClient {

	static final String logTag = ServerClient.class.getSimpleName();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		return connMgr.getActiveNetworkInfo() != null
				&& connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
	}	

	public static String fetchWithDeviceInfo(Context context, String url) {
        b.a.a.l.b_2 params = new b.a.a.l.b_2();
        b.a.a.l.c.b(params, 60000); // timeout 60 sek
        b.a.a.l.c.a(params, 60000); // timeout 60 sek

        b.a.a.c.j client = new b.a.a.i.b.l(params);
        
		b.a.a.c.c.f request = new b.a.a.c.c.f(url);
		AppLogger.debug(logTag, "url: " + url.toString());		
		
		String login = AppPreferences.getLogin(context);
		String password = AppPreferences.getPassword(context);
		String facebookId = AppPreferences.getFacebookId(context);

		request.a("Content-type", "text/plain");

		request.a("phone", Build.MODEL);
		request.a("param2", Build.PRODUCT);
		
		int versionCode = 1;
		try {
			PackageInfo pckgInfo =
				context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = pckgInfo.versionCode;				
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		request.a("version", String.valueOf(versionCode));
		request.a("param3", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK + ")");

		try {
			request.a("param4", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName +
					" (" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")");			
		} catch (NameNotFoundException nnfe) {
		}
		request.a("param5", login);
		try {
			request.a("param6", Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}

		request.a("login", login);
		request.a("password", password);
		request.a("facebookId", facebookId);

		b.a.a.i.b.g response = new b.a.a.i.b.g();
		String responseString = null;
		try {
			String rawResponse = client.a(request, response);
			int startIndex = 13;
			int endIndex = rawResponse.length() - 1;
			
			responseString = rawResponse.substring(startIndex, endIndex);
		} catch (b.a.a.c.l e) {			
			AppLogger.debug(logTag, "error: " + e.getMessage());
		} catch (b.a.a.c.f_2 e) {
			AppLogger.debug(logTag, "error: " + e.getMessage());
		} catch (IOException e) {
			AppLogger.debug(logTag, "error: " + e.getMessage());
		}
		client.a().b();
		return responseString;
	}	
	
    public static String fetchText(Context context, String url) {
		b.a.a.i.b.l client = createClient();
		
		b.a.a.c.c.f request = createLoginRequest(context, url);
		try {
			request.a("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		StringBuffer answer = new StringBuffer("");
		try {			
			s response = client.a(request);
			BufferedReader reader = null;
	        try {
	        	InputStream input = response.b().getContent();
	        	reader = new BufferedReader(new InputStreamReader(input));
	            String sep = System.getProperty("line.separator");	            
	            String line = null;	            
	            while ((line = reader.readLine()) != null) {
	            	answer.append(line + sep);
	            }
	            reader.close();
	        } finally {	            
	            if (reader != null) {	            	
	                try {
	                	reader.close();
	                } catch (IOException e) {
	                	e.printStackTrace();
	                }
	            }
	        }			
		} catch (Exception ex) {
			ex.printStackTrace();			
		}
        client.a().b();
        return answer.toString();
    }
    
    public static StringBuffer fetchTextWithLogin(Context context, String url) {
		b.a.a.i.b.l client = createClient();
		b.a.a.c.c.f request = createLoginRequest(context, url);
		String login = AppPreferences.getLogin(context);
		String facebookId = AppPreferences.getFacebookId(context);
		request.a("Content-type", "text/plain");
		request.a("phone", Build.MODEL);
		request.a("param2", Build.PRODUCT);
		int versionCode = 1;
		try {
			PackageInfo pckgInfo =
				context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = pckgInfo.versionCode;				
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		request.a("version", String.valueOf(versionCode));
		request.a("param3", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK + ")");
		try {
			request.a("param4", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " (" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")");			
		} catch (NameNotFoundException nnfe) {
		}
		request.a("param5", login);
		try {
			request.a("param6", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}
		request.a("login", login);
		request.a("facebookId", facebookId);		

		StringBuffer answer = new StringBuffer("");
		try {			
			s response = client.a(request);
			BufferedReader reader = null;
	        try {
	        	InputStream input = response.b().getContent();
	        	reader = new BufferedReader(new InputStreamReader(input));
	            String sep = System.getProperty("line.separator");	            
	            String line = null;	            
	            while ((line = reader.readLine()) != null) {
	            	answer.append(line + sep);
	            }
	            reader.close();
	        } finally {	            
	            if (reader != null) {	            	
	                try {
	                	reader.close();
	                } catch (IOException e) {
	                	e.printStackTrace();
	                }
	            }
	        }			
		} catch (Exception ex) {
			ex.printStackTrace();			
		}
        client.a().b();
        return answer;
    }

    private static b.a.a.i.b.l createClient() {
        b.a.a.l.b_2 params = new b.a.a.l.b_2();
        b.a.a.l.c.b(params, 60000); // timeout 60 sek
        b.a.a.l.c.a(params, 60000); // timeout 60 sek
        b.a.a.i.b.l client = new b.a.a.i.b.l(params);
        client.a(new AcceptEncodingInterceptor());
        client.a(new GzipResponseInterceptor());
        return client;
    }

    private static b.a.a.c.c.f createLoginRequest(Context context,
			String url) {
		String login = AppPreferences.getLogin(context);				
		String password = AppPreferences.getPassword(context);
		String facebookId = AppPreferences.getFacebookId(context);
		AppLogger.debug(logTag, ">>> login from shared prefs: " + login + ", facebookId: " + facebookId);
		
		b.a.a.c.c.f request = new b.a.a.c.c.f(url);		
		request.a("Content-type", "application/json");

		request.a("login", login);
		request.a("password", password);
		request.a("facebookId", facebookId);

		request.a("phone", Build.MODEL);
		try {
			request.a("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		return request;
	}

	private static b.a.a.c.c.h createAuthPostRequest(Context context,
			String url, boolean shareOnFacebook) {
		String login = AppPreferences.getLogin(context);				
		String password = AppPreferences.getPassword(context);		
		String facebookId = AppPreferences.getFacebookId(context);
		
		b.a.a.c.c.h request = new b.a.a.c.c.h(url);
		request.a("login", login);
		request.a("password", password);
		request.a("facebookId", facebookId);
		
		request.a("phone", Build.MODEL);
		if (shareOnFacebook) {
			request.a("facebook_access_token", AppPreferences.getFacebookAccessToken(context));
			request.a("share_on_facebook", Boolean.TRUE.toString());
		}
		
		try {
			request.a("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}

		return request;
	}

	public static String uploadTrip(Context context, TrackDatabase databaseSvc,
			String url, StringBuilder content, Long trackId, boolean shareOnFacebook) throws IOException {
		AppLogger.debug(logTag, "upload trip url: " + url);
        b.a.a.c.j client = createClient();
		b.a.a.c.c.h request = createAuthPostRequest(context, url, shareOnFacebook);
		
		b.a.a.h.a.j multipart = b.a.a.h.a.j.a();
		multipart.a(b.a.a.h.a.e.a);
		multipart.a("track", content.toString(), b.a.a.h.e.c);		
		try {
			List<Workout> trackImages = databaseSvc.getTrackImages(trackId);
			AppLogger.debug(logTag, "track images: " + trackImages.size());
			for (Workout workout : trackImages) {
				File f = new File(workout.getType());
				if (f.exists()) {
					AppLogger.debug(logTag, "picture: " + f.getAbsolutePath() + ", path: " +
							workout.getType());
					String imgName = String.valueOf(workout.getStartTime().getTime());
					if (workout.getCalories() != null && workout.getDistance() != null) {
						imgName = workout.getCalories() + ":" + workout.getDistance() + ".jpg";
					}
                    // optionally downscale the photo before sending it
                    if (AppPreferences.isPhotoScalingEnabled(context)) {
                        FileInputStream inStream = new FileInputStream(f);
                         
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[16 * 1024];
                        options.inSampleSize = 4;

                        Bitmap originalBitmap = BitmapFactory.decodeStream(inStream, new Rect(), options);
                        Bitmap scaledImage = Bitmap.createScaledBitmap(originalBitmap, 1024, 768, true);

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(scaledImage);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        scaledImage.compress(Bitmap.CompressFormat.JPEG, 85, bos);

                        byte[] bitmapData = bos.toByteArray();

                        multipart.a(imgName, bitmapData);
                    } else {
					    multipart.a(imgName, f);
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		request.a(multipart.b());
		String result = "";
		result = client.a(request, new b.a.a.i.b.g());
		AppLogger.debug(logTag, "upload result: " + result);
        client.a().b();
		return result;
	}

    public static String urlEncode(String url) {
        try {
            String encoded = URLEncoder.encode(url, "UTF-8");
            return encoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static final Pattern inputPattern = Pattern.compile("<input(.*?)>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private static final Pattern attributePattern = Pattern.compile(
			"(\\w+)=\"(.*?)\"");

	private static Map<String, String> parseAttributes(String attribs) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher matcher = attributePattern.matcher(attribs);
		while (matcher.find()) {
			String name = matcher.group(1);
			String value = matcher.group(2).trim();
			if (value == null)
				value = "";
			map.put(name, value.trim());
		}
		return map;
	}

	public static void writeBody(HttpURLConnection conn, FormParams params)
			throws IOException {
		BufferedOutputStream os;
		os = new BufferedOutputStream(conn.getOutputStream());
		params.writeTo(os);
		os.flush();
		os.close();
	}

	public static Map<String, String> parseInputs(String htmlSource) {
		Matcher m = inputPattern.matcher(htmlSource);
		Map<String, String> values = new HashMap<String, String>();

		while (m.find()) {
			Map<String, String> attrs = parseAttributes(m.group(1));
			String name = attrs.get("name");
			if (name == null)
				continue;
			String value = attrs.get("value");
			if (value == null)
				value = "";
			values.put(name, value);
		}
		return values;
	}
	
}

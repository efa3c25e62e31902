/*
 * HTTP helpers for the service, built on the Apache HttpClient. GET fetches attach the stored
 * login, password and Facebook id plus device details as headers, and a multipart POST uploads a
 * trip's JSON with its photos. Other helpers scrape HTML form inputs and write a form body. Each
 * request method builds its own client for one call and then shuts its connection manager down, so
 * nothing is shared between calls. Clients from createClient request gzip and decompress it
 * transparently; fetchWithDeviceInfo uses a plain client without those interceptors.
 */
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

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.importer.FormParams;
import pl.cyvorio.android.db.TrackDatabase;
import pl.cyvorio.android.model.TrackImage;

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

	/**
	 * Package-visible so that GzipResponseInterceptor logs under the same tag.
	 */
	static final String logTag = ServerClient.class.getSimpleName();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null active network counts as unavailable, while a network that is still connecting
		// counts as available.
		return connMgr.getActiveNetworkInfo() != null
				&& connMgr.getActiveNetworkInfo().isConnectedOrConnecting();
	}	

	/**
	 * Sends a GET carrying device and credential headers. It returns the body minus its first 13
	 * characters and its last character, or null after any HTTP or I/O error.
	 */
	public static String fetchWithDeviceInfo(Context context, String url) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000); // timeout 60 sek
        HttpConnectionParams.setSoTimeout(params, 60000); // timeout 60 sek

        HttpClient client = new DefaultHttpClient(params);
        
		HttpGet request = new HttpGet(url);
		AppLogger.debug(logTag, "url: " + url.toString());		
		
		String login = AppPreferences.getLogin(context);
		String password = AppPreferences.getPassword(context);
		String facebookId = AppPreferences.getFacebookId(context);

		request.addHeader("Content-type", "text/plain");

		request.addHeader("phone", Build.MODEL);
		request.addHeader("param2", Build.PRODUCT);
		
		// Stays 1 if the package lookup fails, so the version header is always sent.
		int versionCode = 1;
		try {
			PackageInfo pckgInfo =
				context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = pckgInfo.versionCode;				
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		request.addHeader("version", String.valueOf(versionCode));
		request.addHeader("param3", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK + ")");

		// If this lookup fails, the param4 header is simply left out.
		try {
			request.addHeader("param4", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName +
					" (" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")");			
		} catch (NameNotFoundException nnfe) {
		}
		request.addHeader("param5", login);
		// Errors reading the id are ignored, and param6 is then omitted.
		try {
			request.addHeader("param6", Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}

		request.addHeader("login", login);
		request.addHeader("password", password);
		request.addHeader("facebookId", facebookId);

		// BasicResponseHandler returns the body for status codes below 300 and throws
		// HttpResponseException otherwise, which lands in the first catch.
		BasicResponseHandler response = new BasicResponseHandler();
		String responseString = null;
		try {
			String rawResponse = client.execute(request, response);
			int startIndex = 13;
			int endIndex = rawResponse.length() - 1;
			
			// A 20-character body keeps indices 13 through 18, which is six characters.
			responseString = rawResponse.substring(startIndex, endIndex);
		} catch (HttpResponseException e) {			
			AppLogger.debug(logTag, "error: " + e.getMessage());
		} catch (ClientProtocolException e) {
			AppLogger.debug(logTag, "error: " + e.getMessage());
		} catch (IOException e) {
			AppLogger.debug(logTag, "error: " + e.getMessage());
		}
		// Runs on success and on error alike, because every checked exception is caught above.
		client.getConnectionManager().shutdown();
		return responseString;
	}	
	
    /**
     * Reads the whole body line by line and ends each line, the last one included, with the
     * platform line separator. On any error it keeps whatever was already read, so the result is
     * never null and is empty if the failure came early.
     */
    public static String fetchText(Context context, String url) {
		DefaultHttpClient client = createClient();
		
		HttpGet request = createLoginRequest(context, url);
		try {
			// addHeader appends rather than replaces, so this repeats the version header that
			// createLoginRequest already set.
			request.addHeader("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}

		StringBuffer answer = new StringBuffer("");
		try {			
			// The body is read whatever the status code, so error pages come back like normal
			// text.
			HttpResponse response = client.execute(request);
			BufferedReader reader = null;
	        try {
	        	InputStream input = response.getEntity().getContent();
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
        client.getConnectionManager().shutdown();
        return answer.toString();
    }
    
    /**
     * Uses the same read loop as fetchText but adds fetchWithDeviceInfo's device headers on top of
     * createLoginRequest's, and returns the buffer itself.
     */
    public static StringBuffer fetchTextWithLogin(Context context, String url) {
		DefaultHttpClient client = createClient();
		HttpGet request = createLoginRequest(context, url);
		String login = AppPreferences.getLogin(context);
		String facebookId = AppPreferences.getFacebookId(context);
		// Because addHeader appends, the request carries both this text/plain Content-type and the
		// application/json one. It also carries login and facebookId twice, and two version
		// headers: the name from createLoginRequest and the numeric code added below.
		request.addHeader("Content-type", "text/plain");
		request.addHeader("phone", Build.MODEL);
		request.addHeader("param2", Build.PRODUCT);
		int versionCode = 1;
		try {
			PackageInfo pckgInfo =
				context.getApplicationContext().getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = pckgInfo.versionCode;				
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		request.addHeader("version", String.valueOf(versionCode));
		request.addHeader("param3", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK + ")");
		try {
			request.addHeader("param4", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + " (" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + ")");			
		} catch (NameNotFoundException nnfe) {
		}
		request.addHeader("param5", login);
		try {
			request.addHeader("param6", Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
		}
		request.addHeader("login", login);
		request.addHeader("facebookId", facebookId);		

		StringBuffer answer = new StringBuffer("");
		try {			
			HttpResponse response = client.execute(request);
			BufferedReader reader = null;
	        try {
	        	InputStream input = response.getEntity().getContent();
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
        client.getConnectionManager().shutdown();
        return answer;
    }

    /**
     * Adds the Accept-Encoding request interceptor and the gzip response interceptor, so callers
     * read decompressed entities without checking the encoding.
     */
    private static DefaultHttpClient createClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000); // timeout 60 sek
        HttpConnectionParams.setSoTimeout(params, 60000); // timeout 60 sek
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.addRequestInterceptor(new AcceptEncodingInterceptor());
        client.addResponseInterceptor(new GzipResponseInterceptor());
        return client;
    }

    /**
     * Builds the headers shared by every authenticated GET; the version header holds versionName
     * and is left out if the lookup fails.
     */
    private static HttpGet createLoginRequest(Context context,
			String url) {
		String login = AppPreferences.getLogin(context);				
		String password = AppPreferences.getPassword(context);
		String facebookId = AppPreferences.getFacebookId(context);
		AppLogger.debug(logTag, ">>> login from shared prefs: " + login + ", facebookId: " + facebookId);
		
		HttpGet request = new HttpGet(url);		
		request.addHeader("Content-type", "application/json");

		request.addHeader("login", login);
		request.addHeader("password", password);
		request.addHeader("facebookId", facebookId);

		request.addHeader("phone", Build.MODEL);
		try {
			request.addHeader("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}
		return request;
	}

	/**
	 * POST counterpart of createLoginRequest; only when shareOnFacebook is true does it add the
	 * stored Facebook access token and a share_on_facebook header of "true".
	 */
	private static HttpPost createAuthPostRequest(Context context,
			String url, boolean shareOnFacebook) {
		String login = AppPreferences.getLogin(context);				
		String password = AppPreferences.getPassword(context);		
		String facebookId = AppPreferences.getFacebookId(context);
		
		HttpPost request = new HttpPost(url);
		request.addHeader("login", login);
		request.addHeader("password", password);
		request.addHeader("facebookId", facebookId);
		
		request.addHeader("phone", Build.MODEL);
		if (shareOnFacebook) {
			request.addHeader("facebook_access_token", AppPreferences.getFacebookAccessToken(context));
			request.addHeader("share_on_facebook", Boolean.TRUE.toString());
		}
		
		try {
			request.addHeader("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		}

		return request;
	}

	/**
	 * Posts the trip as a STRICT multipart body: a "track" part holding the JSON content, then one
	 * binary part per stored image whose file exists. Errors while gathering images are swallowed,
	 * and the upload still goes out with the parts added so far. Errors from the request itself
	 * propagate as IOException, including HttpResponseException for a status of 300 or above.
	 */
	public static String uploadTrip(Context context, TrackDatabase databaseSvc,
			String url, StringBuilder content, Long trackId, boolean shareOnFacebook) throws IOException {
		AppLogger.debug(logTag, "upload trip url: " + url);
        HttpClient client = createClient();
		HttpPost request = createAuthPostRequest(context, url, shareOnFacebook);
		
		MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
		multipart.setMode(HttpMultipartMode.STRICT);
		multipart.addTextBody("track", content.toString(), ContentType.APPLICATION_JSON);		
		try {
			List<TrackImage> trackImages = databaseSvc.getTrackImages(trackId);
			AppLogger.debug(logTag, "track images: " + trackImages.size());
			for (TrackImage image : trackImages) {
				File f = new File(image.getPath());
				if (f.exists()) {
					AppLogger.debug(logTag, "picture: " + f.getAbsolutePath() + ", path: " +
							image.getPath());
					// Parts are named after the image time in milliseconds, or
					// "latitude:longitude.jpg" when both coordinates are set.
					String imgName = String.valueOf(image.getTime().getTime());
					if (image.getLatitude() != null && image.getLongitude() != null) {
						imgName = image.getLatitude() + ":" + image.getLongitude() + ".jpg";
					}
                    // optionally downscale the photo before sending it
                    if (AppPreferences.isSyncOptimizeImages(context)) {
                        FileInputStream inStream = new FileInputStream(f);
                         
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inTempStorage = new byte[16 * 1024];
                        // Decodes at a quarter of each dimension, a sixteenth of the pixels,
                        // before the exact scaling below.
                        options.inSampleSize = 4;

                        Bitmap originalBitmap = BitmapFactory.decodeStream(inStream, new Rect(), options);
                        // fits within 1024x768, keeping the photo's proportions
                        float scale = Math.min(1024f / originalBitmap.getWidth(), 768f / originalBitmap.getHeight());
                        // A 4000x3000 photo decodes to 1000x750, the scale is min(1.024, 1.024),
                        // and the result is 1024x768; the scale can exceed 1, so small photos are
                        // enlarged.
                        Bitmap scaledImage = Bitmap.createScaledBitmap(originalBitmap, Math.round(originalBitmap.getWidth() * scale),
                                Math.round(originalBitmap.getHeight() * scale), true);

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(scaledImage);

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Re-encoded as JPEG at quality 85 and sent from memory; without the
                        // preference the file goes out unchanged.
                        scaledImage.compress(Bitmap.CompressFormat.JPEG, 85, bos);

                        byte[] bitmapData = bos.toByteArray();

                        multipart.addBinaryBody(imgName, bitmapData);
                    } else {
					    multipart.addBinaryBody(imgName, f);
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		request.setEntity(multipart.build());
		String result = "";
		result = client.execute(request, new BasicResponseHandler());
		AppLogger.debug(logTag, "upload result: " + result);
        client.getConnectionManager().shutdown();
		return result;
	}

    /**
     * Form-encodes with UTF-8, so "a b&c" becomes "a+b%26c"; on UnsupportedEncodingException the
     * input is returned unchanged.
     */
    public static String urlEncode(String url) {
        try {
            String encoded = URLEncoder.encode(url, "UTF-8");
            return encoded;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * A lazy match with DOTALL and case ignored, so a tag may span lines. Group 1 runs from after
     * "<input" to the first ">", even when that ">" sits inside an attribute value.
     */
    public static final Pattern inputPattern = Pattern.compile("<input(.*?)>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * Only double-quoted name="value" pairs match; single-quoted or unquoted attributes are not
	 * seen.
	 */
	private static final Pattern attributePattern = Pattern.compile(
			"(\\w+)=\"(.*?)\"");

	/**
	 * Maps each attribute name to its trimmed value; a repeated attribute keeps its last value.
	 */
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

	/**
	 * Writes params into the connection's request body through a buffer, then flushes and closes
	 * that output stream.
	 */
	public static void writeBody(HttpURLConnection conn, FormParams params)
			throws IOException {
		BufferedOutputStream os;
		os = new BufferedOutputStream(conn.getOutputStream());
		params.writeTo(os);
		os.flush();
		os.close();
	}

	/**
	 * Collects the value of every named input, so name="token" value="x1" gives token → x1. Inputs
	 * without a name are skipped, a missing value becomes "", and a repeated name keeps the last
	 * value.
	 */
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

/*
 * Base for API clients that send form-encoded POSTs and plain GETs over HttpURLConnection and keep
 * a session through cookies. The Set-Cookie headers from each reply go into a shared set, and
 * applyCookies sends that set back on later requests, so a login call must run before any call
 * that needs its session. get and post catch every exception and report failures and non-200
 * replies as an ApiResult with ERROR status.
 */
package pl.cyvorio.android.importer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.cyvorio.android.model.remote.ApiResult;
import pl.cyvorio.android.model.remote.HttpMethod;
import pl.cyvorio.android.model.remote.ResultStatus;
import pl.cyvorio.android.tracking.ServerClient;

public abstract class BaseApiClient implements ApiService {

	/**
	 * Holds whole Set-Cookie header strings, so an identical header is stored once, but a header
	 * that differs in any text, such as a new value, adds another entry.
	 */
	final protected Set<String> cookies = new HashSet<String>();
	final protected FormParams params = new FormParams();

	public long lastSyncTime = 0;
	public String userName = null;	
	public String password = null;	

	public boolean loggedIn = false;	

	
	
	protected final void applyCookies(final HttpURLConnection connection) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String cookie : cookies) {
			if (!first) {
				sb.append("; ");
			}
			// Only the name=value part before the first semicolon is sent; for example "sid=abc;
			// Path=/" contributes "sid=abc".
			sb.append(cookie.split(";", 2)[0]);
			first = false;
		}
		connection.addRequestProperty("Cookie", sb.toString());
	}

	protected final void storeCookies(final HttpURLConnection connection) {
		List<String> list;
		list = connection.getHeaderFields().get("Set-Cookie");
		if (list == null) {
			// Retried with a lowercase key in case the header map holds the name in that case.
			list = connection.getHeaderFields().get("set-cookie");
		}
		if (list != null) {
			cookies.addAll(list);
		}
	}

	protected final String readResponse(final HttpURLConnection connection)
			throws java.io.IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				connection.getInputStream()));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		String html = sb.toString();
		Map<String, String> params = ServerClient.parseInputs(html);
		// Input fields parsed from the page overwrite entries with the same name in the shared
		// params.
		this.params.putAll(params);
		return html;
	}

	private static String readStream(final InputStream stream) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream;
		// an empty stream gives an empty string.
		java.util.Scanner s = new java.util.Scanner(stream).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public final ApiResult post(
			final String url, final FormParams post) {
		ApiResult result = new ApiResult();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			applyCookies(connection);
			OutputStream out = new BufferedOutputStream(
					connection.getOutputStream());
			post.writeTo(out);
			out.flush();
			out.close();
			storeCookies(connection);
			// For codes of 400 and above getInputStream throws, so those replies end in the catch
			// block with the IOException as the error and no HTTP code set; the else branch below
			// only sees other non-200 codes, such as 204.
			String message = readStream(connection.getInputStream());
			result.setMessage(message);
			int httpCode = connection.getResponseCode();
			result.setHttpCode(httpCode);
			String httpCodeDescription = connection.getResponseMessage();
			if (httpCode == 200) {
				result.setStatus(ResultStatus.OK);
			} else {
				Exception error = new Exception(httpCodeDescription);
				result.setError(error);
				result.setStatus(ResultStatus.ERROR);
			}
			
		} catch (Exception error) {
			result.setError(error);
			result.setStatus(ResultStatus.ERROR);
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	
	
	public final ApiResult get(
			final String url) {
		ApiResult result = new ApiResult();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(HttpMethod.GET.toString());
			applyCookies(connection);
			connection.connect();
			storeCookies(connection);
			String message = readStream(connection.getInputStream());
		
			result.setMessage(message);
			
			int httpCode = connection.getResponseCode();
			result.setHttpCode(httpCode);
			String httpCodeDescription = connection.getResponseMessage();
			if (httpCode == 200) {
				result.setStatus(ResultStatus.OK);
			} else {
				Exception error = new Exception(httpCodeDescription);
				result.setError(error);
				result.setStatus(ResultStatus.ERROR);
			}
		} catch (Exception error) {
			result.setError(error);
			result.setStatus(ResultStatus.ERROR);
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}

/*
 * Adds an "Accept-Encoding: gzip" header to every outgoing request unless the caller already set
 * one, so a caller's own value is never duplicated or replaced.
 */
package pl.cyvorio.android.tracking;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

final class AcceptEncodingInterceptor implements HttpRequestInterceptor {
	
	@Override
	public final void process(HttpRequest request, HttpContext context) {
		if (!request.containsHeader("Accept-Encoding")) {
			request.addHeader("Accept-Encoding", "gzip");
		}
	}

}

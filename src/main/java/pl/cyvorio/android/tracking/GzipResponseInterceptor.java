/*
 * Decompresses gzip responses. When the response entity's Content-Encoding lists a gzip element,
 * the entity is swapped for a GzipDecompressingEntity, so readers get plain bytes. Other encodings
 * and responses without an entity pass through untouched. ServerClient.createClient installs it
 * together with the request-side gzip header.
 */
package pl.cyvorio.android.tracking;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

final class GzipResponseInterceptor implements HttpResponseInterceptor {

	@Override
	public final void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			Header encoding = entity.getContentEncoding();
			AppLogger.debug(ServerClient.logTag, "encoding: " + encoding);
			
			if (encoding != null) {
				for (HeaderElement next : encoding.getElements()) {
					AppLogger.debug(ServerClient.logTag, "headerElement: " + next.getName() +
							" => " + next.getValue());
				}
				
				// wrap the entity so that gzip content is decompressed on read
				for (HeaderElement elem : encoding.getElements()) {
					// The name match ignores case, and the first gzip element returns at once, so
					// the entity is wrapped at most once.
					if (elem.getName().equalsIgnoreCase("gzip")) {
						AppLogger.debug(ServerClient.logTag, "gzip");
						response.setEntity(new GzipDecompressingEntity(entity));
						return;
					}
				}
			}
			
		}
	}
}

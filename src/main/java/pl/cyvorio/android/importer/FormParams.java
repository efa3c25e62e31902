/*
 * A string map that serializes itself as an application/x-www-form-urlencoded body, joining
 * URL-encoded key=value pairs with '&'. writeTo streams the pairs to an output stream, and encode
 * returns the same text as a string. Both follow the HashMap's iteration order, so the order of
 * pairs is not fixed.
 */
package pl.cyvorio.android.importer;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import pl.cyvorio.android.tracking.ServerClient;

@TargetApi(Build.VERSION_CODES.FROYO) public final class FormParams extends HashMap<String, String> {

	/**
	 * Writes no trailing separator and does not flush or close the stream; in post the caller
	 * flushes and closes it.
	 */
	public final void writeTo(final OutputStream out) throws IOException {
		DataOutputStream dos = new DataOutputStream(out);
		boolean first = true;
		for (String key : this.keySet()) {
			if (!first) {
				dos.writeByte('&');
			}
			String value = get(key);
			dos.writeBytes(ServerClient.urlEncode(key));
			dos.writeByte('=');
			dos.writeBytes(ServerClient.urlEncode(value));
			first = false;
		}
	}

	public final String encode() {
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (String key : this.keySet()) {
			if (!first) {
				sb.append('&');
			}
			String value = get(key);
			sb.append(ServerClient.urlEncode(key));
			sb.append('=');
			sb.append(ServerClient.urlEncode(value));
			first = false;
		}
		return sb.toString();
	}

}

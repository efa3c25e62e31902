// Part of the server stand-in (Garmin Connect's hosts): one HTTP/1.1 exchange over a plain socket, its header names sent as real servers write them.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * com.sun.net.httpserver writes every header name as "Set-cookie" (first letter upper, the rest lower),
 * and a client that looks the name up as written ("Set-Cookie", as the importer does) under the JDK's
 * HttpURLConnection finds nothing. This exchange reads one request (Content-Length body) and answers it
 * with each name in its usual form ("Set-Cookie", "Content-Type") and Connection: close.
 */
final class RawExchange extends HttpExchange {

	private final Socket socket;
	private final Headers requestHeaders = new Headers();
	private final Headers responseHeaders = new Headers();
	private final String method;
	private final URI uri;
	private final InputStream body;
	private final OutputStream out;
	private int code = -1;

	RawExchange(Socket socket) throws IOException {
		this.socket = socket;
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String[] request = line(in).split(" ");
		method = request[0];
		uri = URI.create(request[1]);
		for (String header = line(in); !header.isEmpty(); header = line(in)) {
			int colon = header.indexOf(':');
			requestHeaders.add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
		}
		String length = requestHeaders.getFirst("Content-Length");
		body = new ByteArrayInputStream(in.readNBytes(length == null ? 0 : Integer.parseInt(length)));
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed in the request head");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** "Set-cookie" as "Set-Cookie": each part after a dash begins upper case. */
	private static String usualName(String name) {
		StringBuilder b = new StringBuilder(name);
		for (int i = 0; i < b.length(); i++) {
			if (i == 0 || b.charAt(i - 1) == '-') {
				b.setCharAt(i, Character.toUpperCase(b.charAt(i)));
			}
		}
		return b.toString();
	}

	@Override
	public void sendResponseHeaders(int rCode, long responseLength) throws IOException {
		code = rCode;
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(rCode).append(rCode == 200 ? " OK" : rCode == 302 ? " Found" : " Status").append("\r\n");
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
			for (String value : header.getValue()) {
				head.append(usualName(header.getKey())).append(": ").append(value).append("\r\n");
			}
		}
		// Both -1 and 0 become Content-Length: 0 here, whereas the JDK's HttpExchange sends no
		// body for -1 and a chunked body for 0.
		head.append("Content-Length: ").append(Math.max(responseLength, 0)).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public void close() {
		try {
			out.flush();
			socket.close();
		} catch (IOException e) {
			// the client went away
		}
	}

	@Override
	public Headers getRequestHeaders() {
		return requestHeaders;
	}

	@Override
	public Headers getResponseHeaders() {
		return responseHeaders;
	}

	@Override
	public URI getRequestURI() {
		return uri;
	}

	@Override
	public String getRequestMethod() {
		return method;
	}

	@Override
	public InputStream getRequestBody() {
		return body;
	}

	@Override
	public OutputStream getResponseBody() {
		return out;
	}

	@Override
	public int getResponseCode() {
		return code;
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return (InetSocketAddress) socket.getRemoteSocketAddress();
	}

	@Override
	public InetSocketAddress getLocalAddress() {
		return (InetSocketAddress) socket.getLocalSocketAddress();
	}

	@Override
	public String getProtocol() {
		// Always HTTP/1.1, whatever the request line says, where the JDK's exchange reports the
		// request's own protocol.
		return "HTTP/1.1";
	}

	@Override
	public HttpContext getHttpContext() {
		// There is no context here, where the JDK's exchange returns the HttpContext that matched
		// the request.
		return null;
	}

	/**
	 * Attributes are never stored: getAttribute always gives null and setAttribute ignores its
	 * arguments, unlike the JDK's exchange, which keeps them.
	 */
	@Override
	public Object getAttribute(String name) {
		return null;
	}

	@Override
	public void setAttribute(String name, Object value) {
	}

	@Override
	public void setStreams(InputStream i, OutputStream o) {
	}

	@Override
	public HttpPrincipal getPrincipal() {
		return null;
	}
}

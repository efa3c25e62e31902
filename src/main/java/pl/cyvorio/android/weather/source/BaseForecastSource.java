/*
 * Holds a forecast source's URL and name, and opens the input stream that subclasses parse. The
 * URL is checked at construction, so a malformed string fails there with an unchecked exception.
 */
package pl.cyvorio.android.weather.source;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Forecast representation.
 */
public abstract class BaseForecastSource implements ForecastSource {
	private URL url;
	private String name;
	private InputStream stream;

	/**
	 * Class constructor.
	 * 
	 * @param url
	 * @param name
	 */
	protected BaseForecastSource(String url, String name) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		this.name = name;
	}

	/**
	 * Opens input stream to url.
	 * 
	 * @return InputStream
	 */
	protected final InputStream openStream() {
		// Returns the held stream if one is set; otherwise each call opens a new connection, and
		// the caller owns and must close the returned stream.
		if (this.stream != null) {
			return stream;
		}

		try {
			URLConnection connection = url.openConnection();
			return connection.getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);

		}
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
}

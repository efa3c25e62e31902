/*
 * Parses a weatherdata XML feed into WeatherData entries sorted by start time. getForecasts
 * registers android.sax listeners on the weatherdata/product/time/location path and its children,
 * then runs one parse over the stream from openStream. A single mutable WeatherData collects
 * attribute values while a time element is open. The start listener of a time element resets the
 * measurements and records the interval, the child listeners fill in fields, and the end listener
 * stores or merges the result into a map keyed by the from text. After parsing, the map values are
 * copied to a list and sorted by fromDate.
 */
package pl.cyvorio.android.weather.source;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import org.xml.sax.Attributes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import pl.cyvorio.android.weather.model.ProviderType;
import pl.cyvorio.android.weather.model.WeatherData;

/**
 * Forecast representation.
 */
public class XmlForecastSource extends BaseForecastSource {
	private static final String tag = XmlForecastSource.class.getName();
	// date parser for the timestamps in the XML
	static final SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// the trailing Z marks UTC times
		isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Class constructor.
	 * 
	 * @param url
	 * @param name
	 */
	public XmlForecastSource(String url, String name) {
		super(url, name);
	}

	@Override
	public final List<WeatherData> getForecasts() {
		// Listeners fire only for elements on the exact paths registered here, so a time element
		// outside weatherdata/product, or any unregistered child of location, is ignored.
		RootElement root = new RootElement("weatherdata");
		Element product = root.getChild("product");

		// model data object
		final WeatherData weatherData = new WeatherData();
		// map to group weather forecasts by time
		final Map<String, WeatherData> dataByTime = new HashMap<String, WeatherData>();
		// The provider is set once, before parsing; the time start listener never clears it, so
		// every stored copy carries YR_NO.
		weatherData.setProvider(ProviderType.YR_NO.toString());

		// adding global handlers for tree
		Element time = product.getChild("time");
		time.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// getValue returns null for a missing attribute, so a time element without
				// datatype, from or to throws here, which ends the parse and surfaces as a
				// RuntimeException from getForecasts.
				String dataType = attributes.getValue("datatype").toString();
				String fromText = attributes.getValue("from").toString();
				String toText = attributes.getValue("to").toString();
				weatherData.setFromText(fromText);
				weatherData.setToText(toText);
				// a time element gives only its own children, so none of the previous one's is kept
				weatherData.setTemperature(null);
				weatherData.setTemperatureUnit(null);
				weatherData.setWindSpeed(null);
				weatherData.setWindDirectionName(null);
				weatherData.setWindDirection(null);
				weatherData.setHumidity(null);
				weatherData.setPressure(null);
				weatherData.setPressureUnit(null);
				weatherData.setCloudiness(null);
				weatherData.setFog(null);
				weatherData.setLowClouds(null);
				weatherData.setMediumClouds(null);
				weatherData.setHighClouds(null);
				weatherData.setPrecipitation(null);
				weatherData.setPrecipitationUnit(null);
				weatherData.setSymbol(null);

				try {
					// The format works in UTC, so a from value ending in T12:00:00Z parses to
					// 12:00 UTC whatever the device's zone; these dates are what the final sort
					// compares.
					weatherData.setFromDate(XmlForecastSource.isoDateFormat.parse(fromText));
					weatherData.setToDate(XmlForecastSource.isoDateFormat.parse(toText));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				weatherData.setDataType(dataType);
			}
		});

		// saving or merging weather models together
		time.setEndElementListener(new EndElementListener() {
			public void end() {
				// Entries are grouped by the raw from text, not by the parsed date, so two
				// spellings of the same instant stay separate entries.
				WeatherData value = dataByTime.get(weatherData.getFromText());

				// The first element with a given from is stored as a copy, since weatherData keeps
				// changing. Later ones with the same from only replace the symbol and the
				// precipitation. If the first carries a temperature and the second a symbol, the
				// entry keeps the first temperature and the second symbol.
				if (value == null) {
					// saves a copy of the current state
					dataByTime.put(weatherData.getFromText(),
							new WeatherData(weatherData));
				} else {
					// These fields are replaced even if the later element had no symbol or
					// precipitation child: the start listener reset them to null, so the null is
					// copied in.
					value.setSymbol(weatherData.getSymbol());
					value.setPrecipitation(weatherData.getPrecipitation());
					value.setPrecipitationUnit(weatherData.getPrecipitationUnit());
				}
			}
		});

		// Latitude, longitude and altitude are not reset by the time start listener, so a time
		// element without a location keeps the previous element's coordinates.
		Element location = time.getChild("location");

		// latitude, longitude, altitude
		location.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				String latitude = attributes.getValue("latitude").toString();
				String longitude = attributes.getValue("longitude").toString();
				String altitude = attributes.getValue("altitude").toString();

				// Double.valueOf throws NumberFormatException on text that is not a number, which
				// aborts the parse in the same way as a missing attribute.
				weatherData.setLatitude(Double.valueOf(latitude));
				weatherData.setLongitude(Double.valueOf(longitude));
				weatherData.setAltitude(Double.valueOf(altitude));
			}
		});

		// temperature
		Element temperature = location.getChild("temperature");
		// Each measurement listener sets a field only when its attribute is present, so an absent
		// attribute leaves the null from the time start listener; the unit is stored separately
		// from the value.
		temperature.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("value") != null) {
					String value = attributes.getValue("value").toString();
					weatherData.setTemperature(Double.valueOf(value));
				}

				if (attributes.getValue("unit") != null) {
					String unit = attributes.getValue("unit").toString();
					weatherData.setTemperatureUnit(unit);
				}
			}
		});

		// windSpeed
		Element windSpeed = location.getChild("windSpeed");
		// Only the mps attribute is read, so the wind speed is stored in metres per second.
		windSpeed.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("mps") != null) {
					String mps = attributes.getValue("mps").toString();
					weatherData.setWindSpeed(Double.valueOf(mps));
				}
			}
		});
	
		// windDirection (name and deg)
		Element windDirection = location.getChild("windDirection");
		// Name and degrees are stored independently, so one can be present without the other.
		windDirection.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("name") != null) {
					String name = attributes.getValue("name").toString();
					weatherData.setWindDirectionName(name);
				}

				if (attributes.getValue("deg") != null) {
					String deg = attributes.getValue("deg").toString();
					weatherData.setWindDirection(Double.valueOf(deg));
				}
			}
		});

		// humidity
		Element humidity = location.getChild("humidity");
		humidity.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("value") != null) {
					String value = attributes.getValue("value").toString();
					weatherData.setHumidity(Double.valueOf(value));
				}
			}
		});

		// pressure
		Element pressure = location.getChild("pressure");
		pressure.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("value") != null) {
					String value = attributes.getValue("value").toString();
					weatherData.setPressure(Double.valueOf(value));
				}

				if (attributes.getValue("unit") != null) {
					String unit = attributes.getValue("unit").toString();
					weatherData.setPressureUnit(unit);
				}
			}
		});

		// cloudiness
		Element cloudiness = location.getChild("cloudiness");
		// Cloudiness, fog and the three cloud layers are all read from the percent attribute.
		cloudiness.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("percent") != null) {
					String percent = attributes.getValue("percent").toString();
					weatherData.setCloudiness(Double.valueOf(percent));
				}
			}
		});

		// fog
		Element fog = location.getChild("fog");
		fog.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("percent") != null) {
					String percent = attributes.getValue("percent").toString();
					weatherData.setFog(Double.valueOf(percent));
				}
			}
		});

		// lowClouds
		Element lowClouds = location.getChild("lowClouds");
		lowClouds.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("percent") != null) {
					String percent = attributes.getValue("percent").toString();
					weatherData.setLowClouds(Double.valueOf(percent));
				}
			}
		});

		// mediumClouds
		Element mediumClouds = location.getChild("mediumClouds");
		mediumClouds.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("percent") != null) {
					String percent = attributes.getValue("percent").toString();
					weatherData.setMediumClouds(Double.valueOf(percent));
				}
			}
		});

		// highClouds
		Element highClouds = location.getChild("highClouds");
		highClouds.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("percent") != null) {
					String percent = attributes.getValue("percent").toString();
					weatherData.setHighClouds(Double.valueOf(percent));
				}
			}
		});

		// precipitation
		Element precipitation = location.getChild("precipitation");
		precipitation.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("value") != null) {
					String value = attributes.getValue("value").toString();
					weatherData.setPrecipitation(Double.valueOf(value));
				}

				if (attributes.getValue("unit") != null) {
					String value = attributes.getValue("unit").toString();
					weatherData.setPrecipitationUnit(value);
				}
			}
		});

		// symbol
		Element symbol = location.getChild("symbol");
		// The symbol id is kept as text; the merge in the end listener lets a later time element
		// with the same from supply it.
		symbol.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				if (attributes.getValue("id") != null) {
					String id = attributes.getValue("id").toString();
					weatherData.setSymbol(id);
				}
			}
		});

		// getName() is passed as the charset for decoding the stream, so it must be a charset name
		// Java recognizes, or the reader throws before parsing starts. Any failure, including
		// exceptions thrown in the listeners, is printed and rethrown unchecked, so no partial
		// list is returned.
		try {
			// parsing XML from the source stream
			Xml.parse(
				new BufferedReader(new InputStreamReader(openStream(), this.getName())),
				root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// switching to list
		List<WeatherData> forecasts = new ArrayList<WeatherData>();

		// collecting the grouped forecasts
		for (String key : dataByTime.keySet()) {
			forecasts.add(dataByTime.get(key));
		}
		
		// sorting by start time
		Collections.sort(forecasts, new Comparator<Object>() {
		    @Override
		    public int compare(final Object o1, final Object o2) {
		    	WeatherData p1 = (WeatherData) o1;
		    	WeatherData p2 = (WeatherData) o2;
		        // Orders by fromDate milliseconds, ascending, and returns 0 for equal starts;
		        // Collections.sort is stable, so ties keep their collected order.
		        return p1.getFromDate().getTime() < p2.getFromDate().getTime() ? -1 : (p1.getFromDate().getTime() == p2.getFromDate().getTime() ? 0 : 1);
		    }
		});
		
		// The returned list is a new ArrayList the caller can modify, and its entries are the
		// copies stored in the map.
		return forecasts;
	}
}

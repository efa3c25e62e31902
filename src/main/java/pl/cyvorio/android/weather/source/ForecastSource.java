package pl.cyvorio.android.weather.source;

import java.util.List;

import pl.cyvorio.android.weather.model.WeatherData;

/**
 * ForecastSource interface.
 */
public interface ForecastSource {

	/**
	 * Reads the forecasts from the source.
	 * @return list of weather data
	 */
	List<WeatherData> getForecasts();
}

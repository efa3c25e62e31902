package pl.cyvorio.android.weather.model;

/**
 * Weather model provider representation.
 */
public enum ProviderType {
	/**
	 * The only provider. XmlForecastSource stores its toString(), the constant name, in
	 * WeatherData.provider.
	 */
	YR_NO
}

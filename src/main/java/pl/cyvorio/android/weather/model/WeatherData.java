package pl.cyvorio.android.weather.model;

import java.util.Date;

/**
 * Weather model data object.
 */
public final class WeatherData {
	/**
	 * Every field is a reference type that starts null. The parser only sets what the XML
	 * provides, so any getter may return null.
	 */
	private String dataType;
	private Double latitude;
	private Double longitude;
	private Double altitude;
	private Date fromDate;
	private String fromText;
	private Date toDate;
	private String toText;

	private Double temperature;
	private String temperatureUnit;
	private Double windSpeed;
	private String windDirectionName;
	private Double windDirection;
	private Double humidity;
	private Double pressure;
	private String pressureUnit;
	private Double cloudiness;
	private String reserved;
	private Double fog;
	private Double lowClouds;
	private Double mediumClouds;
	private Double highClouds;
	private Double precipitation;
	private String precipitationUnit;
	private String symbol;
	private String provider;

	public WeatherData() {

	}

	/**
	 * Shallow copy. The two Date fields are the same instances as in other, while Strings and
	 * Doubles cannot change. A null other throws NullPointerException.
	 */
	public WeatherData(final WeatherData other) {
		this.dataType = other.dataType;
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.altitude = other.altitude;
		this.fromDate = other.fromDate;
		this.fromText = other.fromText;
		this.toDate = other.toDate;
		this.toText = other.toText;
		this.temperature = other.temperature;
		this.temperatureUnit = other.temperatureUnit;
		this.windSpeed = other.windSpeed;
		this.windDirectionName = other.windDirectionName;
		this.windDirection = other.windDirection;
		this.humidity = other.humidity;
		this.pressure = other.pressure;
		this.pressureUnit = other.pressureUnit;
		this.cloudiness = other.cloudiness;
		this.reserved = other.reserved;
		this.fog = other.fog;
		this.lowClouds = other.lowClouds;
		this.mediumClouds = other.mediumClouds;
		this.highClouds = other.highClouds;
		this.precipitation = other.precipitation;
		this.precipitationUnit = other.precipitationUnit;
		this.symbol = other.symbol;
		this.provider = other.provider;
	}

	/**
	 * @return the dataType
	 */
	public final String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            the dataType to set
	 */
	public final void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the latitude
	 */
	public final Double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public final void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public final Double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public final void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the altitude
	 */
	public final Double getAltitude() {
		return altitude;
	}

	/**
	 * @param altitude
	 *            the altitude to set
	 */
	public final void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	/**
	 * @return the fromDate
	 */
	public final Date getFromDate() {
		// Returns the stored Date itself, not a copy. Changing it also changes every WeatherData
		// copied from this one.
		return fromDate;
	}

	/**
	 * @param fromDate
	 *            the fromDate to set
	 */
	public final void setFromDate(Date fromDate) {
		// Keeps the caller's Date instance, so later changes to it show through this object.
		this.fromDate = fromDate;
	}

	/**
	 * @return the toDate
	 */
	public final Date getToDate() {
		return toDate;
	}

	/**
	 * @param toDate
	 *            the toDate to set
	 */
	public final void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	/**
	 * @return the temperature
	 */
	public final Double getTemperature() {
		return temperature;
	}

	/**
	 * @param temperature
	 *            the temperature to set
	 */
	public final void setTemperature(Double temperature) {
		this.temperature = temperature;
	}

	/**
	 * @return the temperatureUnit
	 */
	public final String getTemperatureUnit() {
		return temperatureUnit;
	}

	/**
	 * @param temperatureUnit
	 *            the temperatureUnit to set
	 */
	public final void setTemperatureUnit(String temperatureUnit) {
		this.temperatureUnit = temperatureUnit;
	}

	/**
	 * @return the windSpeed
	 */
	public final Double getWindSpeed() {
		return windSpeed;
	}

	/**
	 * @param windSpeed
	 *            the windSpeed to set
	 */
	public final void setWindSpeed(Double windSpeed) {
		this.windSpeed = windSpeed;
	}

	/**
	 * @return the windDirectionName
	 */
	public final String getWindDirectionName() {
		return windDirectionName;
	}

	/**
	 * @param windDirectionName
	 *            the windDirectionName to set
	 */
	public final void setWindDirectionName(String windDirectionName) {
		this.windDirectionName = windDirectionName;
	}

	/**
	 * @return the windDirection
	 */
	public final Double getWindDirection() {
		return windDirection;
	}

	/**
	 * @param windDirection
	 *            the windDirection to set
	 */
	public final void setWindDirection(Double windDirection) {
		this.windDirection = windDirection;
	}

	/**
	 * @return the humidity
	 */
	public final Double getHumidity() {
		return humidity;
	}

	/**
	 * @param humidity
	 *            the humidity to set
	 */
	public final void setHumidity(Double humidity) {
		this.humidity = humidity;
	}

	/**
	 * @return the pressure
	 */
	public final Double getPressure() {
		return pressure;
	}

	/**
	 * @param pressure
	 *            the pressure to set
	 */
	public final void setPressure(Double pressure) {
		this.pressure = pressure;
	}

	/**
	 * @param pressureUnit
	 *            the pressureUnit to set
	 */
	public final void setPressureUnit(String pressureUnit) {
		this.pressureUnit = pressureUnit;
	}

	/**
	 * @return the cloudiness
	 */
	public final Double getCloudiness() {
		return cloudiness;
	}

	/**
	 * @param cloudiness
	 *            the cloudiness to set
	 */
	public final void setCloudiness(Double cloudiness) {
		this.cloudiness = cloudiness;
	}

	/**
	 * @return the fog
	 */
	public final Double getFog() {
		return fog;
	}

	/**
	 * @param fog
	 *            the fog to set
	 */
	public final void setFog(Double fog) {
		this.fog = fog;
	}

	/**
	 * @return the lowClouds
	 */
	public final Double getLowClouds() {
		return lowClouds;
	}

	/**
	 * @param lowClouds
	 *            the lowClouds to set
	 */
	public final void setLowClouds(Double lowClouds) {
		this.lowClouds = lowClouds;
	}

	/**
	 * @return the mediumClouds
	 */
	public final Double getMediumClouds() {
		return mediumClouds;
	}

	/**
	 * @param mediumClouds
	 *            the mediumClouds to set
	 */
	public final void setMediumClouds(Double mediumClouds) {
		this.mediumClouds = mediumClouds;
	}

	/**
	 * @return the highClouds
	 */
	public final Double getHighClouds() {
		return highClouds;
	}

	/**
	 * @param highClouds
	 *            the highClouds to set
	 */
	public final void setHighClouds(Double highClouds) {
		this.highClouds = highClouds;
	}

	/**
	 * @return the precipitation
	 */
	public final Double getPrecipitation() {
		return precipitation;
	}

	/**
	 * @param precipitation
	 *            the precipitation to set
	 */
	public final void setPrecipitation(Double precipitation) {
		this.precipitation = precipitation;
	}

	/**
	 * @return the precipitationUnit
	 */
	public final String getPrecipitationUnit() {
		return precipitationUnit;
	}

	/**
	 * @param precipitationUnit
	 *            the precipitationUnit to set
	 */
	public final void setPrecipitationUnit(String precipitationUnit) {
		this.precipitationUnit = precipitationUnit;
	}

	/**
	 * @return the symbol
	 */
	public final String getSymbol() {
		return symbol;
	}

	/**
	 * @param symbol
	 *            the symbol to set
	 */
	public final void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return the provider
	 */
	public final String getProvider() {
		return provider;
	}

	/**
	 * @param provider
	 *            the provider to set
	 */
	public final void setProvider(String provider) {
		// XmlForecastSource stores ProviderType.YR_NO.toString() here.
		this.provider = provider;
	}

	/**
	 * @return the fromText
	 */
	public final String getFromText() {
		return fromText;
	}

	/**
	 * @param fromText
	 *            the fromText to set
	 */
	public final void setFromText(String fromText) {
		this.fromText = fromText;
	}

	/**
	 * @return the toText
	 */
	public final String getToText() {
		return toText;
	}

	/**
	 * @param toText
	 *            the toText to set
	 */
	public final void setToText(String toText) {
		this.toText = toText;
	}

	/**
	 * Only toDate is hashed, matching equals. A null toDate hashes to 31, otherwise the hash is 31
	 * + toDate.hashCode().
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((toDate == null) ? 0 : toDate.hashCode());
		return result;
	}

	/**
	 * Equality rests on toDate alone. Two forecasts ending at the same instant are equal whatever
	 * their other fields, so a set or map keyed by WeatherData keeps one per end time.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison rather than instanceof. The class is final, so both give the same
		// result here.
		if (getClass() != obj.getClass())
			return false;
		WeatherData other = (WeatherData) obj;
		// A null toDate equals only another null toDate.
		if (toDate == null) {
			if (other.toDate != null)
				return false;
		} else if (!toDate.equals(other.toDate))
			return false;
		return true;
	}
}

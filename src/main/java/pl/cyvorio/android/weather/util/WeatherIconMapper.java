/*
 * Translates a forecast symbol code into the text of one of the app's string resources by
 * comparing it, ignoring case, against a fixed list. A null symbol yields the generic weather
 * icon, and any code not in the list yields the cloud-and-sun icon. Several codes share one icon,
 * such as the snow variants.
 */
package pl.cyvorio.android.weather.util;

import android.content.Context;

import pl.cyvorio.android.R;

public final class WeatherIconMapper {

	/**
	 * Returns the resource's string value rather than its id, so callers get text they can use
	 * directly; each check is an exact match, so the order of the checks does not change the
	 * result.
	 */
	public static String getWeatherIcon(Context context, String symbol) {
		// Null is checked first because otherwise equalsIgnoreCase would be called on a null
		// reference.
		if (symbol == null)
			return context.getResources().getString(R.string.icon_weather);
		if (symbol.equalsIgnoreCase("SUN"))
			return context.getResources().getString(R.string.icon_sun_2);
		if (symbol.equalsIgnoreCase("LIGHTCLOUD"))
			return context.getResources().getString(R.string.icon_cloud_sun);
		if (symbol.equalsIgnoreCase("PARTLYCLOUD"))
			return context.getResources().getString(R.string.icon_cloud_sun);
		if (symbol.equalsIgnoreCase("CLOUD"))
			return context.getResources().getString(R.string.icon_clouds);
		if (symbol.equalsIgnoreCase("LIGHTRAINSUN"))
			return context.getResources().getString(R.string.icon_drizzle);
		if (symbol.equalsIgnoreCase("LIGHTRAINTHUNDERSUN"))
			return context.getResources().getString(R.string.icon_cloud_flash);
		if (symbol.equalsIgnoreCase("SLEETSUN"))
			return context.getResources().getString(R.string.icon_hail);
		if (symbol.equalsIgnoreCase("LIGHTSLEETSUN"))
			return context.getResources().getString(R.string.icon_hail);
		if (symbol.equalsIgnoreCase("SNOWSUN"))
			return context.getResources().getString(R.string.icon_snow);
		if (symbol.equalsIgnoreCase("LIGHTSNOW"))
			return context.getResources().getString(R.string.icon_snow);
		if (symbol.equalsIgnoreCase("LIGHTSNOWSUN"))
			return context.getResources().getString(R.string.icon_snow);
		if (symbol.equalsIgnoreCase("LIGHTRAIN"))
			return context.getResources().getString(R.string.icon_drizzle);
		if (symbol.equalsIgnoreCase("RAIN"))
			return context.getResources().getString(R.string.icon_rain);
		if (symbol.equalsIgnoreCase("RAINTHUNDER"))
			return context.getResources().getString(R.string.icon_cloud_flash);
		// SLEET shares the plain snow icon, while SNOW and SNOWTHUNDER below take the heavy snow
		// icon.
		if (symbol.equalsIgnoreCase("SLEET"))
			return context.getResources().getString(R.string.icon_snow);
		if (symbol.equalsIgnoreCase("SNOW"))
			return context.getResources().getString(R.string.icon_snow_heavy);
		if (symbol.equalsIgnoreCase("SNOWTHUNDER"))
			return context.getResources().getString(R.string.icon_snow_heavy);
		if (symbol.equalsIgnoreCase("FOG"))
			return context.getResources().getString(R.string.icon_fog);
		if (symbol.equalsIgnoreCase("SLEETSUNTHUNDER"))
			return context.getResources().getString(R.string.icon_snow);
		if (symbol.equalsIgnoreCase("SNOWSUNTHUNDER"))
			return context.getResources().getString(R.string.icon_snow);
		if (symbol.equalsIgnoreCase("LIGHTRAINTHUNDER"))
			return context.getResources().getString(R.string.icon_rain);
		if (symbol.equalsIgnoreCase("SLEETTHUNDER"))
			return context.getResources().getString(R.string.icon_cloud_flash);

		// Fallback for any code not listed; for example, an unknown "HAIL" ends here and shows the
		// same icon as LIGHTCLOUD.
		return context.getResources().getString(R.string.icon_cloud_sun);
	}

}

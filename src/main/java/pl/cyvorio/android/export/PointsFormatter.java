/*
 * Turns a list of locations into one output string.
 */
package pl.cyvorio.android.export;

import android.location.Location;

import java.util.List;

public interface PointsFormatter {

	String format(List<Location> locations);

}

/*
 * Gives an activity's intensity multiplier: a fixed value, or one scaled from the sampled speed
 * closest to the measured speed.
 */
package pl.cyvorio.android.calorie;

public final class ActivityFactor {

	private String activityName;
	private Double factor;
	private Double[] speeds;
	private Double[] factors;

	public ActivityFactor(String activityName, double factor) {
		this.activityName = activityName;
		this.factor = factor;
	}

	public ActivityFactor(String activityName, Double[] speeds,
			Double[] factors) {
		this.activityName = activityName;
		this.speeds = speeds;
		this.factors = factors;
	}

	// Scales the factor of the nearest sampled speed to the given speed;
	// activities without samples return their fixed factor.
	public final double interpolate(Double value) {
		if (speeds == null || speeds.length == 0 || value == null) {
			return factor;
		}
		factor = 0.0;
		// Pairs of adjacent samples are scanned and the scan stops once both are farther than the
		// best match, so speeds must be ascending for that stop to hold. Value 18 on the cycling
		// table matches 17.66 and returns 18 * 7 / 17.66 ≈ 7.13, which is also kept in the factor
		// field.
		double bestDistance = 999;
		for (int i = 1; i < speeds.length; i++) {
			double distanceLeft = Math.abs(value - speeds[i - 1]);
			double distanceRight = Math.abs(value - speeds[i]);
			if (bestDistance < distanceLeft && bestDistance < distanceRight)
				break;
			if (distanceLeft <= distanceRight) {
				factor = value * factors[i - 1] / speeds[i - 1];
				bestDistance = distanceLeft;
			} else {
				factor = value * factors[i] / speeds[i];
				bestDistance = distanceRight;
			}
		}
		return factor;
	}
}

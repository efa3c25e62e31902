/*
 * CalorieCalculator loads the body profile from default preferences when it is constructed, and
 * the static calculateCalories reads that stored profile. A new instance must therefore be created
 * after each preference change. ActivityFactor turns a speed into a MET value, either from speed
 * and MET samples or from one fixed value.
 */
package pl.cyvorio.android.calorie;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import pl.cyvorio.android.AppTestRunner;

@RunWith(AppTestRunner.class)
public class CalorieCalculatorTest {

	@Test
	public void harrisBenedictTimesMetForTheProfile() {
		Context context = RuntimeEnvironment.getApplication();
		// default profile: man, 75 kg, 175 cm, 25 years: BMR 1803.9 kcal a day
		new CalorieCalculator(context);
		// the top speed sample of running (17.47 km/h) is worth 18 MET: 1803.9 * 18 / 24
		assertEquals(1353, CalorieCalculator.calculateCalories("bieg", 3600000, 17.47));
		// An activity with no factor gives 0, and so does a zero duration.
		assertEquals(0, CalorieCalculator.calculateCalories("samochód", 3600000, 50));
		assertEquals(0, CalorieCalculator.calculateCalories("bieg", 0, 10));

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("preferences_gender", "0").putString("preferences_weight", "60")
				.putString("preferences_height", "165").putString("preferences_age", "30").commit();
		// The calculator is rebuilt so the newly stored profile replaces the default one.
		new CalorieCalculator(context);
		// woman: BMR 1393.85; kayak is a fixed 7 MET, half an hour
		assertEquals(203, CalorieCalculator.calculateCalories("kajak", 1800000, 5));
	}

	@Test
	public void activityFactorScalesTheNearestSpeedSample() {
		ActivityFactor cycling = new ActivityFactor("jazda na rowerze",
				new Double[]{16.1, 17.66, 20.85, 24.05, 28.15, 30.6}, new Double[]{5., 7., 9., 11., 13., 14.});
		// 20.0 km/h is nearest to the 20.85 sample, which is worth 9 MET. That MET is scaled by
		// the speed ratio: 20 * 9 / 20.85, about 8.63.
		assertEquals(20 * 9 / 20.85, cycling.interpolate(20.0), 1e-9);
		assertEquals(5.0, cycling.interpolate(16.1), 1e-9);
		assertEquals(14.0, cycling.interpolate(30.6), 1e-9);
		// A single-value factor returns its MET whatever the speed.
		assertEquals(7.0, new ActivityFactor("kajak", 7).interpolate(12.0), 1e-9);
	}
}

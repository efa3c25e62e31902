/*
 * Estimates calories burned in a workout from the user's gender, weight, height and age and from a
 * multiplier for the activity. The constructor loads those profile values from AppPreferences into
 * static fields and fills a static map from activity keys to ActivityFactor entries. The static
 * calculateCalories then looks up the key, gets the multiplier for the given speed, computes basal
 * metabolic rate and scales it by duration. A CalorieCalculator must be constructed before
 * calculateCalories is called, and each new one reloads the profile and rebuilds the map for all
 * later calls.
 */
package pl.cyvorio.android.calorie;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pl.cyvorio.android.activity.preferences.AppPreferences;
import pl.cyvorio.android.tracking.AppLogger;

public final class CalorieCalculator {

	private static Map<String, ActivityFactor> activities;
	private static boolean male;
	private static Double weight;
	private static Integer height;
	private static Integer age;

	public CalorieCalculator(Context context) {
		male = AppPreferences.isGenderMale(context);
		height = AppPreferences.getHeight(context);
		weight = AppPreferences.getWeight(context);
		age = AppPreferences.getAge(context);

		// Each key gets its own ActivityFactor even when the tables are identical, because
		// interpolate overwrites the instance's factor field.
		activities = new HashMap<String, ActivityFactor>();

		// Fixed-factor entries return the same multiplier whatever the speed.
		activities.put("kajak", new ActivityFactor(
				"kajakarstwo: \u015bredni wysi\u0142ek", 7));

		// Sampled entries scale the multiplier with speed; the cycling, running and walking keys
		// each share one pair of tables.
		activities
				.put("rower g\u00f3rski",
						new ActivityFactor("jazda na rowerze",
								new Double[] { 16.1, 17.66, 20.85, 24.05,
										28.15, 30.6 }, new Double[] { 5., 7.,
										9., 11., 13., 14.0 }));

		activities
				.put("rower miejski",
						new ActivityFactor("jazda na rowerze",
								new Double[] { 16.1, 17.66, 20.85, 24.05,
										28.15, 30.6 }, new Double[] { 5., 7.,
										9., 11., 13., 14.0 }));

		activities
				.put("rower szosowy",
						new ActivityFactor("jazda na rowerze",
								new Double[] { 16.1, 17.66, 20.85, 24.05,
										28.15, 30.6 }, new Double[] { 5., 7.,
										9., 11., 13., 14.0 }));

		activities
				.put("rower trekkingowy",
						new ActivityFactor("jazda na rowerze",
								new Double[] { 16.1, 17.66, 20.85, 24.05,
										28.15, 30.6 }, new Double[] { 5., 7.,
										9., 11., 13., 14.0 }));

		activities.put("jazda konna", new ActivityFactor(
				"jazda konno", 4));

		activities.put("\u0142y\u017cwy", new ActivityFactor(
				"jazda na \u0142y\u017cwach", 7));

		activities.put("nartorolki", new ActivityFactor(
				"jazda na rolkach", 12.5));

		activities.put("rolki", new ActivityFactor(
				"jazda na rolkach", 12.5));

		activities
				.put("bieg",
						new ActivityFactor("bieg", new Double[] { 8., 8.37,
								9.68, 10.9, 12., 12.86, 13.85, 14.46, 16.07,
								17.47 }, new Double[] { 8., 9., 10., 11., 12.5,
								13.5, 14., 15., 16., 18. }));

		activities
				.put("bieganie",
						new ActivityFactor("bieganie", new Double[] { 8., 8.37,
								9.68, 10.9, 12., 12.86, 13.85, 14.46, 16.07,
								17.47 }, new Double[] { 8., 9., 10., 11., 12.5,
								13.5, 14., 15., 16., 18. }));

		activities.put("snowboard", new ActivityFactor(
				"jazda na snowboardzie", 7));

		activities.put("narty", new ActivityFactor(
				"jazda na nartach", 7));

		activities
				.put("marsz",
						new ActivityFactor("marsz", new Double[] { 3.2, 4.02,
								4.82, 5.6, 6.4, 7.24, 8. }, new Double[] {
								2.5, 3., 3.3, 3.8, 5., 6.3, 8. }));

		activities
				.put("spacer",
						new ActivityFactor("spacer", new Double[] { 3.2, 4.02,
								4.82, 5.6, 6.4, 7.24, 8. }, new Double[] {
								2.5, 3., 3.3, 3.8, 5., 6.3, 8. }));

		activities
				.put("w\u0119dr\u00f3wka",
						new ActivityFactor("w\u0119dr\u00f3wka", new Double[] { 3.2,
								4.02, 4.82, 5.6, 6.4, 7.24, 8. }, new Double[] {
								2.5, 3., 3.3, 3.8, 5., 6.3, 8. }));

		activities
				.put("nordic walking",
						new ActivityFactor("nordic walking", new Double[] {
								3.2, 4.02, 4.82, 5.6, 6.4, 7.24, 8. },
								new Double[] { 2.5, 3., 3.3, 3.8, 5., 6.3, 8. }));

	}

	public static int calculateCalories(final String activityType,
			double timeInMillis, double v) {

		// An unknown key falls through to return 0.
		ActivityFactor activityFactor = activities.get(activityType);
		if (activityFactor != null) {

			double act = activityFactor.interpolate(v);

			double BMR = 0;
			try {
				// A zero or negative duration also yields 0.
				if (timeInMillis > 0) {
					// Muzczyzna = 66,5 + (13,75 x masa w kg) + (5,003 x wzrost
					// w cm) - (6,775 x wiek)
					// Kobieta = 655,1 + (9,563 x masa w kg) + (1,850 x
					// wzrost w cm) - (4,676 x wiek)
					if (male) {
						// Example: a man of 80 kg, 180 cm and 30 years gives 66.5 + 1100 + 900.54
						// - 203.25 = 1863.79.
						BMR = 66.5 + (13.75 * weight) + (5.003 * height)
								- (6.775 * age);
					} else {
						BMR = 655.1 + (9.563 * weight) + (1.85 * height)
								- (4.676 * age);
					}

					// duration in minutes
					double time = timeInMillis / 1000 / 60;
					// BMR is a daily figure, so it is divided by 24 for an hourly rate, then
					// multiplied by the multiplier and by the minutes over 60; one hour at factor
					// 7 with the BMR above gives 1863.79 * 7 / 24 ≈ 543.6, rounded to 544.
					double kalorie = Math.round(BMR * (act) / 24 * time / 60);

					AppLogger.debug("CalorieCalculator", "calories: " + kalorie
							+ ", activity: " + activityType + ", time: " + time
							+ ", value: " + v + ", activityFactor: " + act
							+ ", male: " + male + ", age: " + age
							+ ", weight: " + weight + ", weight: " + weight
							+ ", height: " + height);
					return (int) kalorie;
				}
			} catch (Exception e) {
				// Any exception while computing is printed and the method returns 0.
				e.printStackTrace();
			}
		}
		return 0;
	}
}

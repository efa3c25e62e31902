/*
 * Top-level object of the workout-list reply; Gson fills workouts from the key of the same name,
 * as no @SerializedName is given.
 */
package pl.cyvorio.android.importer.endomondo.model;

import java.util.ArrayList;
import java.util.List;

public class WorkoutList {
    private List<WorkoutItem> workouts = new ArrayList<WorkoutItem>();

    /**
     * @return the workouts
     */
    public final List<WorkoutItem> getWorkouts() {
        return workouts;
    }
}

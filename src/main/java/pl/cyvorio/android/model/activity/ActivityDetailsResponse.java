/*
 * Wrapper around one ActivityDetails read through getDetails, whose toString embeds the inner
 * object's own toString.
 */
package pl.cyvorio.android.model.activity;

public class ActivityDetailsResponse {
    private ActivityDetails activityDetails;

    public final ActivityDetails getDetails() {
        return activityDetails;
    }

    @Override
    public String toString() {
        return "ClassPojo [activityDetails = " + activityDetails + "]";
    }
}

package pl.cyvorio.android.model.activity;

/**
 * Wraps ActivityDetails. toString labels it as activityDetails.
 */
public class ActivityDetailsResponse {
    private ActivityDetails details;

    public final ActivityDetails getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "ClassPojo [activityDetails = " + details + "]";
    }
}

/*
 * Carries one activity with no constructor or setters, so its fields get values only by reflective
 * assignment such as a JSON mapper's; an instance made with new returns null from every getter.
 * Since field names are the JSON keys, renaming a field changes which key it reads.
 */
package pl.cyvorio.android.model.activity;

/**
 * Read-only activity record made of an id string and thirteen single-value wrappers, each with a
 * getter; field names are the JSON keys. startTime uses the generic ActivityAttribute type. Any wrapper
 * can be null when absent, so check the wrapper and then its value before use.
 */
public final class ActivityItem {
    /**
     * The only plain field; a missing key leaves it null just like the wrappers.
     */
    private String activityId;
    private ActivityLocation activityName;
    /**
     * Declared with the general attribute type, so readers use the ActivityAttribute API instead
     * of one of the specific wrapper types.
     */
    private ActivityAttribute startTime;
    private ActivitySchedule distance;
    private ActivityTiming activityType;
    private ActivityStatus calories;
    private ActivityCategory maxSpeed;
    private ActivitySummary averageSpeed;
    private ActivityVenue averageMovingSpeed;
    private ActivityOrganizer maxElevation;
    private ActivityContact minElevation;
    private ActivityPrice lapEnd;
    private ActivityRating maxHeartRate;
    private ActivityMedia averageHeartRate;

    public final String getActivityId() {
        return activityId;
    }

    public final ActivityLocation getActivityName() {
        return activityName;
    }

    public final ActivityAttribute getStartTime() {
        return startTime;
    }

    public final ActivitySchedule getDistance() {
        return distance;
    }

    public final ActivityTiming getActivityType() {
        return activityType;
    }

    public final ActivityStatus getCalories() {
        return calories;
    }

    public final ActivityCategory getMaxSpeed() {
        return maxSpeed;
    }

    public final ActivitySummary getAverageSpeed() {
        return averageSpeed;
    }

    public final ActivityVenue getAverageMovingSpeed() {
        return averageMovingSpeed;
    }

    public final ActivityOrganizer getMaxElevation() {
        return maxElevation;
    }

    public final ActivityContact getMinElevation() {
        return minElevation;
    }

    public final ActivityPrice getLapEnd() {
        return lapEnd;
    }

    public final ActivityRating getMaxHeartRate() {
        return maxHeartRate;
    }

    public final ActivityMedia getAverageHeartRate() {
        return averageHeartRate;
    }
}

/*
 * Holds a list of ActivityResponse entries, exposed through a getter with no setter.
 */
package pl.cyvorio.android.model.activity;

import java.util.List;

public final class ActivityList {
    private List<ActivityResponse> activities;

    public final List<ActivityResponse> getActivities() {
        return activities;
    }
}

package pl.cyvorio.android.model.activity;

/**
 * Wraps a single ActivityItem. There is no setter, so the field is only read here.
 */
public final class ActivityResponse {
    private ActivityItem activity;

    public final ActivityItem getActivity() {
        return activity;
    }
}

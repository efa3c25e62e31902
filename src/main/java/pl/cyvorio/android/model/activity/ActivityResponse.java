package pl.cyvorio.android.model.activity;

/**
 * Wraps a single Activity2. There is no setter, so the field is only read here.
 */
public final class ActivityResponse {
    private Activity2 activity;

    public final Activity2 getActivity() {
        return activity;
    }
}

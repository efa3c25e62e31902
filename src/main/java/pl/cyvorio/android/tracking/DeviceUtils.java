/*
 * Static helpers that read the display metrics and configuration of the given context.
 */
package pl.cyvorio.android.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size helpers.
 */
public final class DeviceUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A small screen has no room for the top bar above the recording stats.
     */
    public static boolean shouldHideTopBar(Activity activity) {
        int screenSize = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Only the small size class hides the bar; normal, large and xlarge screens keep it.
        return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}

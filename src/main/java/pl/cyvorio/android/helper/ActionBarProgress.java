/*
 * Shows or hides an indeterminate progress spinner in the action bar by swapping the action view
 * of the menu item whose id is 1. Nothing happens when the menu is null, when that item is absent
 * or when the device runs below API level 14.
 */
package pl.cyvorio.android.helper;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import pl.cyvorio.android.R;

public final class ActionBarProgress {
    public static void setProgressVisible(FragmentActivity activity, Menu menu, final boolean showProgress) {
        final int apiLevel = Build.VERSION.SDK_INT;
        if (menu != null) {
            if (apiLevel >= 14) {
                final MenuItem menuItem = menu.findItem(1);
                if (menuItem != null) {
                    // The swap is posted to the UI thread, so callers may invoke this from a
                    // background thread.
                    activity.runOnUiThread(new Runnable() {
                        public final void run() {
                            if (showProgress) {
                                menuItem.setActionView(R.layout.actionbar_indeterminate_progress);
                                return;
                            }
                            menuItem.setActionView(null);
                            return;
                        }
                    });
                }
            }
        }
    }
}

/*
 * Handles clicks on the home navigation drawer. The drawer is closed at once, and the clicked
 * position is sent as a message to the activity's handler after a 250 ms delay on a separate
 * thread.
 */
package pl.cyvorio.android.activity;

import android.view.View;
import android.widget.AdapterView;

import pl.cyvorio.android.tracking.AppLogger;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;

    HomeItemClickListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        AppLogger.debug(this.activity.logTag, "onItemClick: " + position);

        // The delay runs on its own thread so the UI thread stays free to close the drawer
        // meanwhile.
        new Thread() {
            @Override
            public final void run() {
                try {
                    // An interruption only shortens the wait; the message is still sent.
                    sleep(250L);
                } catch (InterruptedException ignored) {
                }
                // The Looper behind the handler, not this thread, decides where the message is
                // handled.
                HomeItemClickListener.this.activity.createHandler().sendEmptyMessage(position);
            }
        }.start();
        this.activity.drawerLayout.closeDrawer(this.activity.drawerList);
    }
}

/*
 * App widget provider that, on the standard update broadcast or one custom action, pushes the
 * simple stats layout to every placed StatsWidget instance; onUpdate only defers to the base
 * class.
 */
package pl.cyvorio.android.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import pl.cyvorio.android.R;

public class StatsWidget extends AppWidgetProvider {
    private static final String TAG = "StatsWidget";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Broadcasts missing a context or intent are logged and dropped rather than processed.
        if (context == null || intent == null) {
            Log.e(TAG, "Invalid input parameter");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "No Action");
            return;
        }
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                || action.equals("pl.cyvorio.android.utils.adutils.UPDATED_FORECAST")) {
            // Nothing is set on this fresh RemoteViews, so each instance shows the layout's own
            // defaults.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_stats_simple);
            // Tell the AppWidgetManager to perform an update on the current app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Asks for every instance of this provider rather than only the ids in the intent;
            // with none placed, the array is empty.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, StatsWidget.class));
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }
}

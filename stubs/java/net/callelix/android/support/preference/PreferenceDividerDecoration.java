// Stand-in for the add-on preference library's divider decoration: thin lines between the preferences of a
// preference list; drawBottom() and drawBetweenCategories() switch on the optional lines.
package net.callelix.android.support.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceGroupAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PreferenceDividerDecoration extends RecyclerView.ItemDecoration {

	private final Paint paint = new Paint();
	private final int height;
	private boolean drawBottom;
	private boolean drawBetweenCategories;

	public PreferenceDividerDecoration(Context context) {
		height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
		paint.setColor(0x1f000000);
	}

	/** Also draws a line below the last preference. */
	public PreferenceDividerDecoration drawBottom() {
		drawBottom = true;
		return this;
	}

	/** Also draws lines above and below category headers. */
	public PreferenceDividerDecoration drawBetweenCategories() {
		drawBetweenCategories = true;
		return this;
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.Adapter adapter = parent.getAdapter();
		int count = parent.getChildCount();
		for (int n = 0; n < count; n++) {
			View child = parent.getChildAt(n);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				continue;
			}
			boolean last = position == adapter.getItemCount() - 1;
			if (last && !drawBottom) {
				continue;
			}
			if (!drawBetweenCategories && (isCategory(adapter, position)
					|| (!last && isCategory(adapter, position + 1)))) {
				continue;
			}
			int bottom = child.getBottom() + Math.round(child.getTranslationY());
			canvas.drawRect(parent.getPaddingLeft(), bottom - height,
					parent.getWidth() - parent.getPaddingRight(), bottom, paint);
		}
	}

	private static boolean isCategory(RecyclerView.Adapter adapter, int position) {
		return adapter instanceof PreferenceGroupAdapter
				&& ((PreferenceGroupAdapter) adapter).getItem(position) instanceof PreferenceCategory;
	}
}

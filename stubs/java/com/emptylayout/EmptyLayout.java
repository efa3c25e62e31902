// Stand-in for an empty/loading/error state view library: shows a message, with a spinner while loading, in place
// of a list (as the list's empty view) or inside a container; hide() takes it away again.
package com.emptylayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmptyLayout {

	/** Tags the message view, so that a target gets one however often a state view is made for it. */
	private static final Object MARK = new Object();

	private final View target;
	private final LinearLayout messageView;
	private final ProgressBar progress;
	private final TextView text;
	private String emptyMessage = "Brak danych";
	private String loadingMessage = "Trwa ładowanie...";
	private String errorMessage = "Wystąpił błąd";

	public EmptyLayout(Context context, View target) {
		this.target = target;
		LinearLayout existing = find();
		if (existing == null) {
			existing = new LinearLayout(context);
			existing.setOrientation(LinearLayout.VERTICAL);
			existing.setGravity(Gravity.CENTER);
			int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
			existing.setPadding(padding, padding, padding, padding);
			ProgressBar bar = new ProgressBar(context);
			bar.setIndeterminate(true);
			existing.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setTextColor(0xff757575);
			existing.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			existing.setVisibility(View.GONE);
			existing.setTag(MARK);
			attach(existing);
		}
		messageView = existing;
		progress = (ProgressBar) existing.getChildAt(0);
		text = (TextView) existing.getChildAt(1);
	}

	private boolean replacesTarget() {
		return target instanceof AdapterView || !(target instanceof ViewGroup);
	}

	/** The message view made for the target before, if any: right after a list, first in a container. */
	private LinearLayout find() {
		View candidate = null;
		if (replacesTarget()) {
			ViewGroup parent = (ViewGroup) target.getParent();
			if (parent != null) {
				candidate = parent.getChildAt(parent.indexOfChild(target) + 1);
			}
		} else {
			candidate = ((ViewGroup) target).getChildAt(0);
		}
		return candidate != null && candidate.getTag() == MARK ? (LinearLayout) candidate : null;
	}

	private void attach(LinearLayout view) {
		if (replacesTarget()) {
			ViewGroup parent = (ViewGroup) target.getParent();
			if (parent != null) {
				parent.addView(view, parent.indexOfChild(target) + 1, target.getLayoutParams());
			}
		} else {
			((ViewGroup) target).addView(view, 0, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setEmptyMessage(String message) {
		emptyMessage = message;
	}

	public void setLoadingMessage(String message) {
		loadingMessage = message;
	}

	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	/** Shows the empty message. */
	public void showEmpty() {
		show(emptyMessage, false);
	}

	/** Shows the loading message with a spinner. */
	public void showLoading() {
		show(loadingMessage, true);
	}

	/** Shows the error message. */
	public void showError() {
		show(errorMessage, false);
	}

	/** Takes the message away and shows the list again. */
	public void hide() {
		if (target instanceof AdapterView) {
			((AdapterView<?>) target).setEmptyView(null);
		}
		messageView.setVisibility(View.GONE);
		if (replacesTarget()) {
			target.setVisibility(View.VISIBLE);
		}
	}

	private void show(String message, boolean loading) {
		text.setText(message);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		messageView.setVisibility(View.VISIBLE);
		if (target instanceof AdapterView) {
			// the list's empty view: the list shows again by itself once its adapter has rows
			((AdapterView<?>) target).setEmptyView(messageView);
		} else if (replacesTarget()) {
			target.setVisibility(View.GONE);
		}
	}
}

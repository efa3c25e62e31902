// Stand-in for the add-on preference library's seek bar preference, on top of preference-v7: adds an info text
// shown beside the bar.
package net.callelix.android.support.preference;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SeekBarPreference extends android.support.v7.preference.SeekBarPreference {

	private CharSequence info;

	public SeekBarPreference(Context context) {
		super(context);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the info text shown beside the bar. */
	public void setInfo(CharSequence info) {
		this.info = info;
		notifyChanged();
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		View view = holder.findViewById(android.support.v7.preference.R.id.seekbar_value);
		if (view instanceof TextView && info != null) {
			view.setVisibility(View.VISIBLE);
			((TextView) view).setText(info);
		}
	}
}

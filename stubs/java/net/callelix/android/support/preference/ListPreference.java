// Stand-in for the add-on preference library's list preference, on top of preference-v7.
package net.callelix.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.support.v7.preference.ListPreference {

	public ListPreference(Context context) {
		super(context);
	}

	public ListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

// Stand-in for the add-on preference library's multi-select list preference, on top of preference-v7's.
package net.callelix.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

public class MultiSelectListPreference extends android.support.v14.preference.MultiSelectListPreference {

	public MultiSelectListPreference(Context context) {
		super(context);
	}

	public MultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

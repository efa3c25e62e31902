// Stand-in for the add-on preference library's preference category, on top of preference-v7.
package net.callelix.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends android.support.v7.preference.PreferenceCategory {

	public PreferenceCategory(Context context) {
		super(context);
	}

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

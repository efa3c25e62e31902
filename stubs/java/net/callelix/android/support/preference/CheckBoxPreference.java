// Stand-in for the add-on preference library's check box preference, on top of preference-v7.
package net.callelix.android.support.preference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.support.v7.preference.CheckBoxPreference {

	public CheckBoxPreference(Context context) {
		super(context);
	}

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

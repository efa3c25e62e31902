// Stand-in for the add-on preference library's ringtone preference, on top of preference-v7: a list of the
// phone's notification sounds (their URIs as values) with a silent choice (empty value) first.
package net.callelix.android.support.preference;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class RingtonePreference extends android.support.v7.preference.ListPreference {

	public RingtonePreference(Context context) {
		this(context, null);
	}

	public RingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		List<CharSequence> titles = new ArrayList<CharSequence>();
		List<CharSequence> uris = new ArrayList<CharSequence>();
		titles.add("Cichy");
		uris.add("");
		try {
			RingtoneManager manager = new RingtoneManager(context);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
					uris.add(manager.getRingtoneUri(cursor.getPosition()).toString());
				}
			}
		} catch (RuntimeException e) {
			// no sound list on this phone: only the silent choice
		}
		setEntries(titles.toArray(new CharSequence[titles.size()]));
		setEntryValues(uris.toArray(new CharSequence[uris.size()]));
	}
}

/*
 * Builds the navigation menu rows from parallel arrays. titles sets the row count, and icons is
 * read at the same index, so it must be at least as long as titles. Position 0 is a profile header
 * whose text comes from the stored login state. Position 4 uses a divider layout. Every row gets
 * an icon glyph drawn with the given typeface.
 */
package pl.cyvorio.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.preferences.AppPreferences;

public final class MenuAdapter extends BaseAdapter {
	String[] titles;
	String[] subtitles;
	String[] icons;
	Context context;
	Typeface iconTypeface;
	LayoutInflater inflater;
	
	public MenuAdapter(Context context, Typeface iconTypeface, String[] titles, String[] subtitles, String[] icons) {
		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
		this.icons = icons;
		this.iconTypeface = iconTypeface;
		
	}
 
	@Override
	public int getCount() {
		return titles.length;
	}
 
	@Override
	public Object getItem(int position) {
		return titles[position];
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        
        // The inflater is fetched again on every call. convertView is never reused.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(position == 0){
        	// profile header
        	itemView = inflater.inflate(R.layout.menu_list_item_profile, parent, false);
	        // All three values are read again each time the header is drawn, so a change in login
	        // state shows up on the next redraw.
	        String login = AppPreferences.getLogin(context);
	        String fbId = AppPreferences.getFacebookId(context);
	        String fbUserName = AppPreferences.getFacebookUserName(context);
  
	        
	    	TextView desc = (TextView) itemView.findViewById(R.id.subtitle);
	    	TextView title = (TextView) itemView.findViewById(R.id.title);
	        // Login name comes first. Without it, a stored Facebook id shows the Facebook user
	        // name. With neither, the anonymous text and sign-in prompt are shown.
	        if(login != null) {
	        	title.setText(login);
	        	desc.setText("zalogowany");
	        } else if(fbId != null) {
	        	title.setText(fbUserName);
	        	desc.setText("zalogowany");
	        } else {
	        	title.setText("Anonimowy");
	        	desc.setText("zaloguj się");
	        }

        } else if(position == 4){
        	itemView = inflater.inflate(R.layout.menu_list_item_divider, parent, false);
        } else {
        	itemView = inflater.inflate(R.layout.menu_list_item, parent, false);
        }
        
        // The header's title was already set from preferences above. Every other row uses
        // titles[position].
        if(position != 0) {
           	((TextView) itemView.findViewById(R.id.title)).setText(titles[position]);
        }
        // Every layout, the divider one included, must contain an icon view, or the call below
        // fails on null.
        TextView icon = (TextView) itemView.findViewById(R.id.icon);
        icon.setTypeface(iconTypeface);
        icon.setText(icons[position]);
        
        return itemView;
	}
}

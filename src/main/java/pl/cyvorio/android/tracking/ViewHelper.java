/*
 * Small view utilities: pressed feedback for card buttons and plain views, and swapping a
 * container's content for a freshly inflated layout.
 */
package pl.cyvorio.android.tracking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import pl.cyvorio.android.R;

public final class ViewHelper {

	/**
	 * The view must be a CardViewButton, because the listener casts to it on touch; a null view is
	 * only printed.
	 */
	public static void addCardViewTouchListener(final View view) {
		if (view != null) {
			View.OnTouchListener listener = new CardViewTouchListener();			
			view.setOnTouchListener(listener);			
		} else {
			System.out.println("addCardViewButtonOnTouchListener view: " + view);			
		}
	}
	
	public static void setTouchBackground(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				|| motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			view.setBackgroundResource(R.drawable.background_dark);
		} else {
			view.setBackgroundResource(R.drawable.background_white);							
		}		
	}

	public static void inflateLayoutInto(Activity act, View layoutContainer,
			int layoutToInflate) {
		ViewGroup layout = (ViewGroup) layoutContainer;
		// Clearing first, inflating with attachToRoot false and then adding at index 0 leaves the
		// new layout as the container's only child, with layout params generated for that
		// container.
		layout.removeAllViews();
    	LayoutInflater lInflater = act.getLayoutInflater();		
    	View newLayout = lInflater.inflate(layoutToInflate, layout, false);
    	layout.addView(newLayout, 0);
	}

}

/*
 * Drops a card button's elevation from 4 to 2 while a finger is down or moving on it, and restores
 * it for up, cancel and every other action.
 */
package pl.cyvorio.android.tracking;

import android.view.MotionEvent;
import android.view.View;

import pl.cyvorio.android.helper.CardViewButton;

final class CardViewTouchListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		CardViewButton cardView = (CardViewButton) view;
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
				|| motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			cardView.setCardElevation(2.0F);
		} else {
			cardView.setCardElevation(4.0F);
		}
		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}
}

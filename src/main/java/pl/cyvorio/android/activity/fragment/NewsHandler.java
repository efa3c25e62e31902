/*
 * Applies downloaded text on the handler's thread. Code 0 fills the news page and code 1 fills the
 * help page. Each case hides its loading indicator, or shows an error message when the text is
 * null. It reads the views that the pager adapter stored on the fragment.
 */
package pl.cyvorio.android.activity.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import pl.cyvorio.android.tracking.AppLogger;

final class NewsHandler extends Handler {

	final InfoFragment fragment;

	NewsHandler(InfoFragment fr) {
		fragment = fr;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Codes match fetchNews: 0 is news and 1 is help; any other code is ignored.
		switch (msg.what) {
		case 0: {

			// Failures, for example the page views not yet being set, are caught and only printed.
			try {
				String strData = msg
						.getData()
						.getString("text");

				if (strData != null) {
					fragment.newsStatus.hide();
					AppLogger.debug(InfoFragment.TAG, "view: "+ fragment.currentView);
					
					// Change the text
					fragment.newsText.setText(Html.fromHtml(strData));
				} else {
					// A null text means nothing was fetched, so the loading indicator turns into
					// an error.
					fragment.newsStatus.setErrorMessage("Brak wiadomości lub nie masz aktywnego połączenia internetowego");
					fragment.newsStatus.showError();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		case 1: {

			try {
				
				String helpData = msg
						.getData()
						.getString("text");

				if (helpData != null) {
					fragment.helpStatus.hide();

					AppLogger.debug(InfoFragment.TAG, "view: "+ fragment.currentView);
					
					// Change the text
					fragment.helpText.setText(Html.fromHtml(helpData));
				} else {
					fragment.helpStatus.setErrorMessage("Brak wiadomości lub nie masz aktywnego połączenia internetowego");
					fragment.helpStatus.showError();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		}
	}
}

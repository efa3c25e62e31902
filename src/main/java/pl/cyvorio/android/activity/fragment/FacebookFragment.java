/*
 * Shows a web page in a WebView with JavaScript and zoom controls enabled, and sends an analytics
 * event every time the view is created.
 */
package pl.cyvorio.android.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.BaseFragment;
import pl.cyvorio.android.helper.AnalyticsTracker;

/**
 * Fragment zawierający widok strony na Facebooku.
 */
public final class FacebookFragment extends BaseFragment {

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_facebook, container, false);

		// tracking facebook fragment
		AnalyticsTracker.getInstance((Context) activity).sendEvent("pl.cyvorio.android.fragment.FragmentFacebook", "Facebook", null);

		final WebView webView = (WebView) view.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://m.facebook.com/tracksite");
		// An initial scale of 1 percent is below any usable zoom, so the WebView starts at its
		// smallest allowed scale. Together with the wide viewport, this shows the page zoomed out.
		webView.setInitialScale(1);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);

		return view;
	}
}

// Stand-in for Google Mobile Ads: a plain banner view. No ads are served, so it keeps the request and takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class AdView extends View {

	private AdSize adSize;
	private String adUnitId;
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		if (this.adSize != null) {
			throw new IllegalStateException("The ad size can only be set once on AdView.");
		}
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		if (this.adUnitId != null) {
			throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
		}
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void loadAd(AdRequest request) {
		if (adSize == null || adUnitId == null) {
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		}
		lastRequest = request;
	}

	/** The last request handed to loadAd, or null. */
	public AdRequest getLastRequest() {
		return lastRequest;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// nothing is ever loaded into it
		setMeasuredDimension(0, 0);
	}
}

// Stand-in for Google Mobile Ads: a banner view. No ads are fetched; it takes the size of its AdSize and shows a
// plain box with one word, so that a screen shows where its ad would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class AdView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdSize adSize;
	private String adUnitId;
	private int adWidth;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		if (this.adSize != null) {
			throw new IllegalStateException("ad size already set");
		}
		this.adSize = adSize;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId) {
		if (this.adUnitId != null) {
			throw new IllegalStateException("ad unit id already set");
		}
		this.adUnitId = adUnitId;
	}

	/**
	 * After these checks nothing is fetched and no AdListener is ever called, unlike the real
	 * AdView.
	 */
	public void loadAd(AdRequest request) {
		if (adSize == null || adUnitId == null) {
			throw new IllegalStateException("set the ad size and the ad unit id first");
		}
	}

	/** The AdSize's dp in pixels of this display, within what the parent allows. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		adWidth = adSize == null ? 0 : Math.round(adSize.getWidth() * density);
		int height = adSize == null ? 0 : Math.round(adSize.getHeight() * density);
		setMeasuredDimension(resolveSize(adWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/** The ad's box, centred where the view is wider than the ad. */
	@Override
	protected void onDraw(Canvas canvas) {
		float width = Math.min(getWidth(), adWidth);
		float left = (getWidth() - width) / 2f;
		paint.setColor(Color.rgb(96, 125, 139));
		canvas.drawRect(left, 0, left + width, getHeight(), paint);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() * 0.4f);
		canvas.drawText("Reklama", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}

/*
 * Map overlay that draws an arrow bitmap turned to a bearing. setBearing adds the change since the
 * previous bearing to the shared matrix. In the non-shadow pass, draw copies arrowBitmap through
 * that matrix and paints the result at a fixed offset.
 */
package pl.cyvorio.android.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * renders the rotated arrow bitmap at the canvas
 */
public class ArrowOverlay extends Overlay {

	private static final String TAG = ArrowOverlay.class.getSimpleName();

	private int height;
	private int width;

	private int lastLatitudeSpan;
	private Paint paint;
	private Bitmap buffer;
	private float lastBearing;
	private float bearing;
	private String label;
	private String caption;

	private Bitmap arrowBitmap;
	private Matrix matrix = new Matrix();

	@Override public void draw(final Canvas canvas,
									 final MapView mapView, final boolean shadow) {

		if (!shadow) {

			// Runs on the first draw, since buffer starts null, and whenever the map's latitude
			// span differs from lastLatitudeSpan.
			if (buffer == null || lastLatitudeSpan != mapView.getLatitudeSpan()) {

				// new empty buffer of the map size
				buffer = Bitmap.createBitmap(mapView.getWidth(),
						mapView.getHeight(), Bitmap.Config.ARGB_8888);

				// width and height select the region of arrowBitmap to copy and matrix rotates it;
				// arrowBitmap must be non-null and both sizes above zero.
				Bitmap arrow = Bitmap.createBitmap(arrowBitmap, 0, 0, width,
						height, matrix, true);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(arrow);
				final Bitmap scaledBitmap = bitmapDrawable.getBitmap();

				// draw arrow
				canvas.drawBitmap(scaledBitmap, 20f, 30f, paint);
			}

		}

	}

	public final void setBearing(final float newBearing) {

		bearing = newBearing;
		// The matrix keeps the running rotation, so only the difference is applied: going from 30
		// to 45 degrees rotates it by 15.
		matrix.postRotate(bearing - lastBearing);
		System.out.println("obraca strzalke o: " + (bearing - lastBearing)
				+ "   => bearing: " + bearing + " - lastBearing: "
				+ lastBearing);

		// Must follow the rotation. Without it, after 30 then 45, a call with 60 would rotate by
		// 30 and leave the arrow at 75 degrees.
		lastBearing = bearing;

	}

	public final void setLabel(final String label) {

		this.label = label;

	}

	public final void setCaption(final String caption) {

		this.caption = caption;
	}

}

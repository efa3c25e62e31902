// Stand-in for Google Play services maps: the plain view of a map (background, lines, markers; no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;

/**
 * Not a class of the real library, whose map view draws tiles; this one draws only a background,
 * the lines and the markers.
 */
final class MapSurfaceView extends View {

	final GoogleMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	MapSurfaceView(Context context) {
		super(context);
		map = new GoogleMap(this);
		setClickable(true);
	}

	/** One map tile is 256 dp wide. */
	float tileSize() {
		return 256f * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			post(new Runnable() {
				public void run() {
					map.mapLoaded();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.tap(event.getX(), event.getY())) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_HYBRID
				|| map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? Color.rgb(70, 90, 60) : Color.rgb(232, 236, 224));
		Projection projection = map.getProjection();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		for (Polyline line : map.getPolylines()) {
			Path path = new Path();
			boolean first = true;
			for (LatLng point : line.getPoints()) {
				Point p = projection.toScreenLocation(point);
				if (first) {
					path.moveTo(p.x, p.y);
					first = false;
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			paint.setColor(line.getColor());
			paint.setStrokeWidth(line.getWidth());
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		for (Marker marker : map.getMarkers()) {
			MarkerOptions options = marker.getOptions();
			Point p = projection.toScreenLocation(marker.getPosition());
			Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap(getResources());
			if (icon != null) {
				canvas.drawBitmap(icon, p.x - icon.getWidth() * options.getAnchorU(),
						p.y - icon.getHeight() * options.getAnchorV(), null);
			} else {
				// A marker without an icon becomes a red dot here, where the real map draws its
				// default pin.
				paint.setColor(Color.RED);
				canvas.drawCircle(p.x, p.y, tileSize() / 40f, paint);
			}
		}
	}
}

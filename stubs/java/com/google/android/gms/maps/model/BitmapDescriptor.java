// Stand-in for Google Play services maps: a marker image (a resource id or a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final int resourceId;
	final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The image; a resource is decoded with the given resources. Null when it cannot be had. */
	public Bitmap getBitmap(android.content.res.Resources resources) {
		// Not in the real BitmapDescriptor, which gives no public way to read its image back.
		if (bitmap != null) {
			return bitmap;
		}
		return android.graphics.BitmapFactory.decodeResource(resources, resourceId);
	}
}

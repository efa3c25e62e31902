/*
 * Produces LocationPointWriter instances; each create call returns a new
 * ContentResolverPointWriter bound to the given Context's ContentResolver.
 */
package pl.cyvorio.android.db;

import android.content.Context;

public final class LocationPointWriterFactory {
    private static LocationPointWriterFactory INSTANCE = new LocationPointWriterFactory();

    public static LocationPointWriter create(Context context) {
        return new ContentResolverPointWriter(context.getContentResolver());
    }
}

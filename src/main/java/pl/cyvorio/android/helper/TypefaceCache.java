/*
 * Keeps one Typeface per asset path in a static map for the life of the process. Lookup and load
 * happen under one lock on the map, so two threads asking for the same new path load it only once.
 */
package pl.cyvorio.android.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts loaded from assets (e.g. "fonts/Roboto-Light.ttf"), each read once and then shared.
 */
public final class TypefaceCache {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                cache.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}

/*
 * Replaces the paint's typeface with a font from TypefaceCache both when drawing and when
 * measuring, so the measured width matches the drawn text.
 */
package pl.cyvorio.android.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Span that draws and measures its text with a font from assets.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Context context, String assetPath) {
        // The family name given to TypefaceSpan is never used, since both update methods set the
        // typeface directly without calling super.
        super("");
        typeface = TypefaceCache.getTypeface(context, assetPath);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}

/*
 * Chronometer whose setTypeface calls, on devices below API level 14 and outside the layout
 * editor, load a Roboto asset font through TypefaceCache in place of the requested one. On API 14
 * or newer, or in the editor, neither override calls the superclass, so the typeface stays as it
 * was.
 */
package pl.cyvorio.android.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class RobotoChronometer extends Chronometer {
    Context context;

    public RobotoChronometer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        isInEditMode();
    }

    public RobotoChronometer(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        isInEditMode();
    }

    public RobotoChronometer(Context context) {
        super(context);
        this.context = context;
        isInEditMode();
    }


    /**
     * Whatever typeface is passed, Roboto Light is applied.
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (!isInEditMode() && Build.VERSION.SDK_INT < 14) {
            super.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/Roboto-Light.ttf"));
            System.out.println("roboto3");
        }
    }

    /**
     * Only the style picks the font: italic gives Roboto Condensed Regular, style 1 (bold) gives
     * Roboto Regular, and others such as 0 or bold italic 3 give Roboto Light.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (!isInEditMode() && Build.VERSION.SDK_INT < 14) {
            if (style == Typeface.ITALIC) {
                super.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/RobotoCondensed-Regular.ttf"));
            } else if (style == 1) {
                super.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/Roboto-Regular.ttf"));
            } else {
                super.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/Roboto-Light.ttf"));
            }
        }
    }
}

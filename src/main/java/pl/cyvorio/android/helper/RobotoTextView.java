/*
 * Text view that, below API level 14 and outside the layout editor, substitutes a Roboto asset
 * font loaded through TypefaceCache for any typeface it is given. From API 14 on, or in the
 * editor, the overrides never reach the superclass, so the view keeps its existing typeface.
 */
package pl.cyvorio.android.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {
    Context context;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        isInEditMode();
    }

    public RobotoTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        isInEditMode();
    }

    public RobotoTextView(Context context) {
        super(context);
        this.context = context;
        isInEditMode();
    }

    /**
     * The argument is not used; the font is always Roboto Light.
     */
    @Override
    public void setTypeface(Typeface tf) {
        if (!isInEditMode() && Build.VERSION.SDK_INT < 14) {
            super.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/Roboto-Light.ttf"));
            System.out.println("roboto");
        }
    }

    /**
     * The requested typeface is ignored and the style alone decides: italic selects Roboto
     * Condensed Regular, 1 (bold) Roboto Regular, and any other value, for example 0 or 3, Roboto
     * Light.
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

/*
 * Builds a card-shaped button whose content is a centered horizontal row holding an optional icon
 * followed by an optional label, both read from the XML attributes given at inflation. The icon
 * and its size come from the app's styleable, while text, text size and background come from
 * android namespace attributes. Outside the layout editor the label gets a Roboto Light asset
 * typeface through TypefaceCache. setLabel later replaces the label text.
 */
package pl.cyvorio.android.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cyvorio.android.Styleables;
import pl.cyvorio.android.tracking.DeviceUtils;

public class CardViewButton extends CardView {
    private ImageView iconView;
    private LinearLayout container;
    private TextView textView;
    private String text;
    Context context;

    public CardViewButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        this.initFromAttributes(attrs);
        isInEditMode();
    }

    public CardViewButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        this.initFromAttributes(attrs);
        isInEditMode();
    }

    /**
     * This constructor skips initFromAttributes, so the view gets no row, icon or label and
     * setLabel cannot be used on it.
     */
    public CardViewButton(Context context) {
        super(context);
        this.context = context;
        isInEditMode();
    }

    /**
     * Runs once from the attribute-taking constructors; attrs must be non-null because its
     * attributes are read directly below.
     */
    private void initFromAttributes(AttributeSet attrs) {

        container = new LinearLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A right margin of 5 dp, converted to pixels, separates the icon from the label; these
        // params are applied only to the icon.
        buttonLayout.setMargins(0, 0, DeviceUtils.dpToPx(getContext(), 5), 0);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CARD_VIEW_BUTTON, 0, 0);

        // Index 0 of the styleable is the icon resource and -1 marks it absent; index 1 is the
        // icon size, which getDimension returns in pixels, falling back to 36 pixels.
        int icon = a.getResourceId(0, -1);
        float iconSize = a.getDimension(1, 36);

        if (icon != -1) {
            iconView = new ImageView(getContext());
            iconView.setLayoutParams(buttonLayout);
            iconView.setImageDrawable(getResources().getDrawable(icon));
            // The size is truncated to whole pixels and used for both sides, so the icon is
            // square: 36.7 gives 36 by 36.
            iconView.getLayoutParams().height=(int)iconSize;
            iconView.getLayoutParams().width=(int)iconSize;
            container.addView(iconView);
        }

        // In the layout editor the background and asset typeface are skipped, and "dp" is stripped
        // from textSize as well as "dip" and "sp".
        if (!isInEditMode()) {

            // A resource reference, a color or a drawable resource, is resolved first. Otherwise a
            // literal color is read, and -1 marks it absent, so opaque white (0xFFFFFFFF equals -1)
            // leaves the background unset.
            int background = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", -1);
            if (background != -1) setBackgroundResource(background);
            else {
                int background_color = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", -1);
                if (background_color != -1) setBackgroundColor(background_color);
            }

            String padding = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "padding");

            // A string resource reference wins; otherwise the raw attribute text is used, and a
            // null result means no label view is created.
            int textInt = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (textInt != -1) text = getResources().getString(textInt);
            else text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

            if (text != null) {
                textView = new TextView(getContext());
                textView.setText(text);

                textView.setTextColor(Color.BLACK);
                // Style 0 is the normal style of the cached typeface.
                textView.setTypeface(TypefaceCache.getTypeface(getContext(), "fonts/Roboto-Light.ttf"), 0);
                if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") != null) {

                    // A "dip" or "sp" suffix is removed, so the value must otherwise parse as a
                    // float. The fraction is dropped: "14.5dip" gives 14.
                    String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize").replace("dip", "").replace("sp", "");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(textSize).intValue());
                } else
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setGravity(Gravity.CENTER);
                container.addView(textView);
            }

        } else {

            // Text is resolved the same way as above, resource reference first and raw text
            // second.
            int textInt = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", -1);
            if (textInt != -1) text = getResources().getString(textInt);
            else text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");

            if (text != null) {
                textView = new TextView(getContext());
                textView.setText(text);

                textView.setTextColor(Color.BLACK);
                if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize") != null) {

                    String textSize = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize").replace("dip", "").replace("dp", "").replace("sp", "");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.valueOf(textSize).intValue());
                } else
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setGravity(Gravity.CENTER);
                container.addView(textView);
            }
        }

        // The row is added even when it holds neither icon nor label.
        addView(container);

    }

    /**
     * textView exists only when an android:text attribute was present at inflation; the text field
     * mirrors the label shown.
     */
    public final void setLabel(String label){
        textView.setText(label);
        text = label;
    }
}

package pl.cyvorio.android;

/**
 * Attribute sets the custom views read from XML (declared in res/values/ui_attrs.xml).
 */
public final class Styleables {
    /** CardViewButton: 0 icon (reference), 1 iconSize (dimension). */
    public static final int[] CARD_VIEW_BUTTON = R.styleable.CardViewButton;
}

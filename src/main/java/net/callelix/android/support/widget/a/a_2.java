/*
 * Declares an empty final class with no fields or methods.
 */
package net.callelix.android.support.widget.a;

public final class a_2 {

}

/*
 * Declares one public static final int constant, a, that other code can read.
 */
package net.callelix.android.support.widget.a;

public final class c {

    public static final int a = 0x7f030025;

}

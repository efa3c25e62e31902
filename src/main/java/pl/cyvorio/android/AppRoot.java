/*
 * Declares an empty final class with no fields or methods.
 */
package pl.cyvorio.android;

public final class AppRoot {

}

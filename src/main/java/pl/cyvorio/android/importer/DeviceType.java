/*
 * Enumeration with two constants that name device kinds, and no other members.
 */
package pl.cyvorio.android.importer;

public enum DeviceType {

	GARMIN, ENDOMONDO

}

package pl.cyvorio.android.importer;

/**
 * Enum containing all supported methods of authentication.
 */
public enum AuthType {
	PASSWORD,
	OAUTH;
}

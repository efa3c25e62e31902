/*
 * Mutable holder of a user id, token and secret with plain accessors and no checks; userId is a
 * boxed Long, so unboxing it while still null throws NullPointerException.
 */
package pl.cyvorio.android.importer;

/**
 * Holds a user id with a token and secret; every field starts as null.
 */
public final class ImporterData {

	private Long userId;
	private String token;
	private String secret;
	
 	public final Long getUserId() {
		return userId;
	}
	public final void setUserId(Long userId) {
		this.userId = userId;
	}
	public final String getToken() {
		return token;
	}
	public final void setToken(String token) {
		this.token = token;
	}
	public final String getSecret() {
		return secret;
	}
	public final void setSecret(String secret) {
		this.secret = secret;
	}
	
}

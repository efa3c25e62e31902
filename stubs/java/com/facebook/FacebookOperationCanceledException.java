// Stand-in for the Facebook SDK 3.x: handed to session callbacks when sign-in is cancelled.
package com.facebook;

/**
 * Extends RuntimeException directly, unlike the SDK's class, which extends FacebookException.
 */
public class FacebookOperationCanceledException extends RuntimeException {

	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}

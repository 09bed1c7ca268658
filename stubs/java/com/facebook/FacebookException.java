/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. The error a login reports through FacebookCallback.onError.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	public FacebookException(String message) {
		super(message);
	}
}

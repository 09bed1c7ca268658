/*
 * Stand-in for com.facebook.FacebookCallback (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. How a login ends: onSuccess, onCancel or onError.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}

/*
 * Stand-in for com.facebook.FacebookException (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the type this app names: the error a login reports through FacebookCallback.onError (never, here).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}

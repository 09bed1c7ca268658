/*
 * Stand-in for com.facebook.login.LoginManager (Facebook Android SDK 4.x, a sign-in service this app cannot reach here).
 * Only the members this app calls. A login reaches no service: on the main thread, after the call returns (as a real login returns later, through the activity result), it ends in the registered callback's onCancel, unless a test has set the outcome with setNextResult.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;
	private static LoginResult nextResult;

	/** The callback of the latest registerCallback; a login ends there. */
	private FacebookCallback<LoginResult> callback;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** For tests only: the next login succeeds with this result. */
	public static synchronized void setNextResult(LoginResult result) {
		nextResult = result;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final LoginResult result;
		// The activity and permissions are ignored here, whereas the SDK rejects publish
		// permissions with a FacebookException and opens its login screen.
		synchronized (LoginManager.class) {
			result = nextResult;
			nextResult = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onCancel();
				}
			}
		});
	}

	/** No session is kept here, so there is nothing to end. */
	public void logOut() {
	}
}

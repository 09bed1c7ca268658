/*
 * Forwards each result, unchanged, to one listener.
 */
package com.zalmevik.android.volley;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries a web call's result from WebIntentService back to the thread whose Handler it was
 * built with, and hands it to the listener.
 */
public class ResponseReceiver extends ResultReceiver {

	private Listener mListener;

	public ResponseReceiver(Handler handler) {
		super(handler);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		// setListener must be called before a result arrives, as mListener is used without a null
		// check.
		mListener.onReceiveResult(resultCode, resultData);
	}

	public interface Listener {
		void onReceiveResult(int resultCode, Bundle resultData);
	}
}

package com.zalmevik.android.utils;

import com.zalmevik.android.volley.RequestParams;

/**
 * Holds the parameters of the request being started, from WebserviceHandler to WebIntentService.
 */
public class WebserviceRequest {

	private static WebserviceRequest mInstance;
	private RequestParams params;

	public static synchronized WebserviceRequest getInstance() {
		if (mInstance == null) {
			mInstance = new WebserviceRequest();
		}
		return mInstance;
	}

	public synchronized RequestParams getParams() {
		return params;
	}

	public synchronized void setParams(RequestParams params) {
		this.params = params;
	}
}

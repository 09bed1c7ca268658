/*
 * A lazily created singleton whose methods all lock on it, so parameters set and taken on
 * different threads pair up in order.
 */
package com.zalmevik.android.utils;

import com.zalmevik.android.volley.RequestParams;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds the parameters of the requests being started, from WebserviceHandler to WebIntentService,
 * first in, first out: each started intent takes the parameters set for it.
 */
public class WebserviceRequest {

	private static WebserviceRequest mInstance;
	private final Queue<RequestParams> params = new LinkedList<>();

	public static synchronized WebserviceRequest getInstance() {
		if (mInstance == null) {
			mInstance = new WebserviceRequest();
		}
		return mInstance;
	}

	public synchronized RequestParams getParams() {
		// Null when nothing is queued.
		return params.poll();
	}

	public synchronized void setParams(RequestParams params) {
		this.params.add(params);
	}
}

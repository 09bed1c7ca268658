/*
 * A plain mutable holder for one request's settings, filled through its setters before it is
 * queued.
 */
package com.zalmevik.android.volley;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything WebIntentService needs to build one Volley request. Values left unset are null,
 * and WebIntentService then falls back to the StringRequest defaults.
 */
public class RequestParams {

	/**
	 * An unset method stays 0, which is Volley's Request.Method.GET.
	 */
	private int method;
	private String url;
	private String methodName;
	/**
	 * getHeaders returns this same map as a Map, so later changes to it show up in every later
	 * getHeaders call.
	 */
	private HashMap<String, String> headers;
	private String contentType;
	/**
	 * Raw body bytes, stored and returned as the same array.
	 */
	private byte[] contentBody;

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public byte[] getContentBody() {
		return contentBody;
	}

	public void setContentBody(byte[] contentBody) {
		this.contentBody = contentBody;
	}

	/**
	 * No caller sets form parameters, so this stays null.
	 */
	public Map<String, String> getParams() {
		return null;
	}

	/**
	 * No caller sets a priority, so this stays null and Volley's default applies.
	 */
	public Request.Priority getPriority() {
		return null;
	}
}

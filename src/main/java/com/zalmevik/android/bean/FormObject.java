/*
 * Plain holder; required defaults to false and the view and message to null, so a field is
 * optional unless setRequired(true) is called.
 */
package com.zalmevik.android.bean;

import android.view.View;

/**
 * A generated feedback form field: its view, whether it must be filled, and the field name used
 * in the "please enter" message.
 */
public class FormObject {
	boolean required;
	View object;
	String message;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public View getObject() {
		return object;
	}

	public void setObject(View object) {
		this.object = object;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}

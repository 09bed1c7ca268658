/*
 * Plain holder; both fields are null until their setters run.
 */
package com.zalmevik.android.bean;

/**
 * One choice of a feedback form list: the text shown and the value sent.
 */
public class FeedBackMasterData {
	String text;
	String value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

/*
 * Extends FeedBackMasterData with one venue id string and its plain getter and setter.
 */
package com.zalmevik.android.bean;

public class SiteFeedBackMasterData extends FeedBackMasterData { 
	String venueId;

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

}

/*
 * Holds the image URL, album name, date, order id and substore id for one list row, with public
 * fields and accessors only for the substore id.
 */
package com.zalmevik.android.utils;

public class ListItem {
	public String Imgurl;
	public String Date;
	public String albumName;
	public String OrderId;
	public String subStoreId;

	/**
	 * Arguments come in the order URL, album name, date, order id, substore id, which differs from
	 * the field order, so date is the third argument.
	 */
	public ListItem(String Imgurl, String albumName, String date, String OrderId, String substoreid) {
		this.Imgurl = Imgurl;
		this.Date = date;
		this.albumName = albumName;
		this.OrderId = OrderId;
		this.subStoreId = substoreid;
		
	}

	/**
	 * @return the subStoreId
	 */
	public String getSubStoreId() {
		return subStoreId;
	}

	/**
	 * @param subStoreId the subStoreId to set
	 */
	public void setSubStoreId(String subStoreId) {
		this.subStoreId = subStoreId;
	}
	
	

}

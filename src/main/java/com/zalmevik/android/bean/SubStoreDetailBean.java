/*
 * A mutable data record for one sub-store: id, internal and display names, and thumbnail,
 * background and header image strings, plus its list of image entries.
 */
package com.zalmevik.android.bean;

import java.util.ArrayList;

public class SubStoreDetailBean {

	private String	SubStoreName;
	private String	SubStoreThumb;
	private String	SubStoreId;
	private String	SubStoreBackGroundImage;
	private String	SubStoreDisplayName;
	private String	SubStoreHeaderImage;
	/**
	 * Starts as an empty list, so getImageDetailBean returns null only after setImageDetailBean is
	 * given null.
	 */
	private ArrayList<ImageDeatilBean> ImageDetailBean = new ArrayList<ImageDeatilBean>();
	
	public String getSubStoreId() {
		return SubStoreId;
	}
	public void setSubStoreId(String subStoreId) {
		SubStoreId = subStoreId;
	}
	
	public String getSubStoreName() {
		return SubStoreName;
	}
	public void setSubStoreName(String subStoreName) {
		SubStoreName = subStoreName;
	}
	
	public String getSubStoreDisplayName() {
		return SubStoreDisplayName;
	}
	public void setSubStoreDisplayName(String subStoreDisplayName) {
		SubStoreDisplayName = subStoreDisplayName;
	}

	public String getSubStoreThumb() {
		return SubStoreThumb;
	}
	public void setSubStoreThumb(String subStoreThumb) {
		SubStoreThumb = subStoreThumb;
	}
	
	
	public ArrayList<ImageDeatilBean> getImageDetailBean() {
		return ImageDetailBean;
	}
	
	/**
	 * Stores the caller's list reference instead of copying it, so later changes through either
	 * reference are shared.
	 */
	public void setImageDetailBean(ArrayList<ImageDeatilBean> imageDetailBean) {
		ImageDetailBean = imageDetailBean;
	}
	public String getSubStoreBackGroundImage() {
		return SubStoreBackGroundImage;
	}
	public void setSubStoreBackGroundImage(String subStoreBackGroundImage) {
		SubStoreBackGroundImage = subStoreBackGroundImage;
	}
	public String getSubStoreHeaderImage() {
		return SubStoreHeaderImage;
	}
	public void setSubStoreHeaderImage(String subStoreHeaderImage) {
		SubStoreHeaderImage = subStoreHeaderImage;
	}
	
}

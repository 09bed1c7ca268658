/*
 * A plain data holder for one album: sub-store id, name and thumbnail, identification code, order
 * id and package name, all strings set through setters, plus a list of image entries.
 */
package com.zalmevik.android.bean;

import java.util.ArrayList;

public class AlbumDetailBean {

	private String	SubStoreId;
	private String	SubStoreName;
	private String	SubStoreThumb;
	private ArrayList<ImageDeatilBean> ImageDetailBean = new ArrayList<ImageDeatilBean>();
	
	
	private String IdentificationCode;
	private String OrderId;
	private String PackageName;
	
	/**
	 * Returns the bean's own list, created empty with the object and with no setter to replace it,
	 * so callers add images by mutating it.
	 */
	public ArrayList<ImageDeatilBean> getImageDetailBean() {
		return ImageDetailBean;
	}
	
	
	
	public String getIdentificationCode() {
		return IdentificationCode;
	}
	public void setIdentificationCode(String identificationCode) {
		IdentificationCode = identificationCode;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getPackageName() {
		return PackageName;
	}
	public void setPackageName(String packageName) {
		PackageName = packageName;
	}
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
	public String getSubStoreThumb() {
		return SubStoreThumb;
	}
	public void setSubStoreThumb(String subStoreThumb) {
		SubStoreThumb = subStoreThumb;
	}
}

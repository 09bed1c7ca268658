/*
 * A mutable data record for one image or media item, with a getter and setter for each field and
 * no logic beyond storing values. Dates, expiry values, most ids and the stock-shot level are kept
 * as strings exactly as set, so any parsing or comparison happens in the callers.
 */
package com.zalmevik.android.bean;

public class ImageDeatilBean {

	
	/**
	 * ImageId and IsStockShot start at 0 and MediaType starts at "1"; every other field is null
	 * until its setter runs.
	 */
	private int	ImageId = 0;
	private String	ImageName;
	private String	ImageDate;
	private String	ImageUrl;
	private String	ImageThumbUrl;
	private String	ImageExipiryDate;
	private String	ImageDateUnix;
	private String	ImageOriginalId;
	private String	ImageLocationID;
	private String	MediaType = "1";
	private int IsStockShot = 0;
	private String StockShotLevel;
	
	
	private String LocalPath;
	private String SubStoreName;
	private String ImageExpiryDateUnix;
	
	public String getImageLocationID() {
		return ImageLocationID;
	}
	public void setImageLocationID(String imageLocationID) {
		ImageLocationID = imageLocationID;
	}
	public String getStockShotLevel() {
		return StockShotLevel;
	}
	public void setStockShotLevel(String stockShotLevel) {
		StockShotLevel = stockShotLevel;
	}
	public String getMediaType() {
		return MediaType;
	}
	public void setMediaType(String mediaType) {
		MediaType = mediaType;
	}
	public String getImageDateUnix() {
		return ImageDateUnix;
	}
	public void setImageDateUnix(String imageDateUnix) {
		ImageDateUnix = imageDateUnix;
	}
	/**
	 * getImageExipiryDate and getImageExpiryDateUnix back two separate fields, so setting one
	 * leaves the other untouched.
	 */
	public String getImageExipiryDate() {
		return ImageExipiryDate;
	}
	public void setImageExipiryDate(String imageExipiryDate) {
		ImageExipiryDate = imageExipiryDate;
	}
	public String getImageOriginalId() {
		return ImageOriginalId;
	}
	public void setImageOriginalId(String imageOriginalId) {
		ImageOriginalId = imageOriginalId;
	}
	public String getLocalPath() {
		return LocalPath;
	}
	public void setLocalPath(String localPath) {
		LocalPath = localPath;
	}
	public String getImageDate() {
		return ImageDate;
	}
	public void setImageDate(String imageDate) {
		ImageDate = imageDate;
	}
	public String getImageThumbUrl() {
		return ImageThumbUrl;
	}
	public void setImageThumbUrl(String imageThumbUrl) {
		ImageThumbUrl = imageThumbUrl;
	}
	/**
	 * Returns 0 when no id was set, which callers cannot tell apart from an explicit id of 0.
	 */
	public int getImageId() {
		return ImageId;
	}
	public void setImageId(int imageId) {
		ImageId = imageId;
	}
	public int getIsStockShot() {
		return IsStockShot;
	}
	/**
	 * Stored as given, with no range check on the int value.
	 */
	public void setIsStockShot(int isStockShot) {
		IsStockShot = isStockShot;
	}
	public String getImageName() {
		return ImageName;
	}
	public void setImageName(String imageName) {
		ImageName = imageName;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getSubStoreName() {
		return SubStoreName;
	}
	public void setSubStoreName(String subStoreName) {
		SubStoreName = subStoreName;
	}
	public String getImageExpiryDateUnix() {
		return ImageExpiryDateUnix;
	}
	public void setImageExpiryDateUnix(String imageExpiryDateUnix) {
		ImageExpiryDateUnix = imageExpiryDateUnix;
	}
	

}

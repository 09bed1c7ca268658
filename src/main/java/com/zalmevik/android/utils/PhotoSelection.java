/*
 * Holds one photo's descriptive strings plus a selection flag that toggle flips, and lets Android
 * pass the object between components as a Parcelable. writeToParcel writes fifteen strings in a
 * fixed order, and CREATOR rebuilds the object through the private Parcel constructor, which reads
 * them back in that same order. The selected flag is not written, so a rebuilt copy always starts
 * unselected.
 */
package com.zalmevik.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

// Our custom object that will remember
// if it is selected or not.
@SuppressWarnings("serial")
public class PhotoSelection implements Parcelable {

	private static long serialVersionUID = 1L;

	/**
	 * Starts false in every instance; only toggle changes it, and the value is lost when the
	 * object crosses a Parcel.
	 */
	public boolean selected = false;
	public String ImagePath;
	public String ImageThumbPath;
	public String ImagName;
	public String imgId;
	public String isStockShot;
	public String imgCaptureDate;
	public String LocalPath;
	public String subStoreName;
	public String ImgLat;
	public String ImgLog;
	public String ISMYALBUM;
	public String SubstoreID;
	/**
	 * Both constructors assign this field, so the "1" default never survives into a constructed
	 * object.
	 */
	public String MediaType = "1";
	public String ImageLocationID;
	public String StockShotLevel;

	/**
	 * Reads the strings in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field on one side only shifts every later value into the wrong field.
	 */
	private PhotoSelection(Parcel in){
		ImagePath = in.readString();
		ImageThumbPath = in.readString();
		ImagName = in.readString();
		imgId = in.readString();
		isStockShot = in.readString();
		imgCaptureDate = in.readString();
		LocalPath = in.readString();
		subStoreName = in.readString();
		ImgLat = in.readString();
		ImgLog = in.readString();
		ISMYALBUM = in.readString();
		SubstoreID = in.readString();
		MediaType = in.readString();
		ImageLocationID = in.readString();
		StockShotLevel = in.readString();
	}
	public PhotoSelection(String ImagePath, String ImageThumbPath, String ImagName, String imgId,String isStockShot,
			String imgCaptureDate, String LocalPath, String subStoreName, String ImgLat,String ImgLog,String ISMYALBUM,
			String Substorid,String MediaType,String ImageLocationID,String StockShotLevel) {
		this.selected = false;
		this.ImagePath = ImagePath;
		this.ImageThumbPath = ImageThumbPath;
		this.ImagName = ImagName;
		this.imgId = imgId;
		this.isStockShot = isStockShot;
		this.imgCaptureDate = imgCaptureDate;
		this.LocalPath = LocalPath;
		this.subStoreName = subStoreName;
		this.ImgLat = ImgLat;
		this.ImgLog = ImgLog;
		this.ISMYALBUM = ISMYALBUM;
		this.SubstoreID = Substorid;
		this.MediaType = MediaType;
	    this.ImageLocationID = ImageLocationID;
	    this.StockShotLevel = StockShotLevel;
	}

	/**
	 * Inverts the flag, so two calls restore the original state.
	 */
	public void toggle() {
		this.selected = !this.selected;
	}
	@Override
    public int describeContents() {
        return 0;
    }
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ImagePath);
		out.writeString(ImageThumbPath);
		out.writeString(ImagName);
		out.writeString(imgId);
		out.writeString(isStockShot);
		out.writeString(imgCaptureDate);
		out.writeString(LocalPath);
		out.writeString(subStoreName);
		out.writeString(ImgLat);
		out.writeString(ImgLog);
		out.writeString(ISMYALBUM);
		out.writeString(SubstoreID);
		out.writeString(MediaType);
		out.writeString(ImageLocationID);
		out.writeString(StockShotLevel);
	}
	
	/**
	 * Android finds this static field by the name CREATOR when unparcelling; newArray returns an
	 * array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<PhotoSelection> CREATOR = new Parcelable.Creator<PhotoSelection>() {

		@Override
		public PhotoSelection createFromParcel(Parcel source) 
		{
			return new PhotoSelection(source);
		}

		@Override
		public PhotoSelection[] newArray(int size) {
			return new PhotoSelection[size];
		}
	};
}

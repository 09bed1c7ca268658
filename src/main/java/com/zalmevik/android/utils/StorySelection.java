/*
 * Holds one image's path, thumbnail, name, id, capture date and local path plus a selection flag,
 * and can be sent through an Android Parcel. writeToParcel writes the six strings in order, and
 * CREATOR rebuilds the object through the private constructor, which reads them in that same
 * order. The selected flag is not written, so rebuilt copies start unselected.
 */
package com.zalmevik.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

// Our custom object that will remember
// if it is selected or not.
@SuppressWarnings("serial")
public class StorySelection implements Parcelable {

	private static long serialVersionUID = 1L;

	public boolean selected = false;
	public String ImagePath;
	public String ImageThumbPath;
	public String ImagName;
	public String imgId;
	public String imgCaptureDate;
	public String LocalPath;

	/**
	 * The read order must match writeToParcel field for field, or each later value lands in the
	 * wrong field.
	 */
	private StorySelection(Parcel in){
		ImagePath = in.readString();
		ImageThumbPath = in.readString();
		ImagName = in.readString();
		imgId = in.readString();
		imgCaptureDate = in.readString();
		LocalPath = in.readString();
	}
	public StorySelection(String ImagePath, String ImageThumbPath, String ImagName, String imgId,
			String imgCaptureDate, String LocalPath) {
		this.selected = false;
		this.ImagePath = ImagePath;
		this.ImageThumbPath = ImageThumbPath;
		this.ImagName = ImagName;
		this.imgId = imgId;
		this.imgCaptureDate = imgCaptureDate;
		this.LocalPath = LocalPath;
	}

	/**
	 * Each call inverts the flag; the constructors always start it at false.
	 */
	public void toggle() {
		this.selected = !this.selected;
	}
	@Override
    public int describeContents() {
        return 7;
    }
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(ImagePath);
		out.writeString(ImageThumbPath);
		out.writeString(ImagName);
		out.writeString(imgId);
		out.writeString(imgCaptureDate);
		out.writeString(LocalPath);
	}
	
	/**
	 * Android locates this field by its name to unparcel the class and to allocate typed arrays of
	 * it.
	 */
	public static final Parcelable.Creator<StorySelection> CREATOR = new Parcelable.Creator<StorySelection>() {

		@Override
		public StorySelection createFromParcel(Parcel source) 
		{
			return new StorySelection(source);
		}

		@Override
		public StorySelection[] newArray(int size) {
			return new StorySelection[size];
		}
	};
}

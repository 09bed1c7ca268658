/*
 * Carries one server file record across screens as a Parcelable. writeToParcel writes the eight
 * fields in a fixed order, the private Parcel constructor reads them back in that order, and
 * CREATOR calls that constructor. The toggle field is the selection mark, flipped by toggle() and
 * carried in the parcel as 1 or 0.
 */
package com.zalmevik.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock file from the server (an audio track or a stock image) and whether it is selected.
 */
public class StockAudio implements Parcelable {
	String fileName;
	String displayName;
	String filePath;
	String fileType;
	int id;
	long fileSize;
	String fileDate;
	boolean toggle;

	public StockAudio() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private StockAudio(Parcel in) {
		fileName = in.readString();
		displayName = in.readString();
		filePath = in.readString();
		fileType = in.readString();
		id = in.readInt();
		fileSize = in.readLong();
		fileDate = in.readString();
		// Any non-zero int reads as true; writeToParcel writes only 1 or 0.
		toggle = in.readInt() != 0;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public boolean isToggle() {
		return toggle;
	}

	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	public void toggle() {
		toggle = !toggle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(displayName);
		dest.writeString(filePath);
		dest.writeString(fileType);
		dest.writeInt(id);
		dest.writeLong(fileSize);
		dest.writeString(fileDate);
		dest.writeInt(toggle ? 1 : 0);
	}

	/**
	 * Android finds this field by name to recreate the object on the receiving side.
	 */
	public static final Parcelable.Creator<StockAudio> CREATOR = new Parcelable.Creator<StockAudio>() {
		@Override
		public StockAudio createFromParcel(Parcel in) {
			return new StockAudio(in);
		}

		@Override
		public StockAudio[] newArray(int size) {
			return new StockAudio[size];
		}
	};
}

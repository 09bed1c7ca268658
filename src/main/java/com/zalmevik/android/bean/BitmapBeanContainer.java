/*
 * A singleton that keeps one decoded Bitmap and the path it was requested with, recycling the old
 * bitmap when another path or an explicit replacement arrives.
 */
package com.zalmevik.android.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapBeanContainer {

	private Bitmap mBitmap;
	private String mlocalPath = "";
	private static BitmapBeanContainer minstance = null;

	public static BitmapBeanContainer getBitmapBeanContainer() {
		if (null == minstance) {
			minstance = new BitmapBeanContainer();
		}
		return minstance;
	}

	/**
	 * Decodes when nothing is cached, the path differs or the cached bitmap was recycled;
	 * otherwise it returns the cached one, which is null if decoding failed.
	 */
	public Bitmap getBitmap(String localPath) {
		if (null == mBitmap) {
			System.out.println("=================>null bitmap");
			getDecodedBitmap(localPath);
		} 
		else if(!mlocalPath.equals(localPath)){
			System.out.println("=================>different path");
			mBitmap.recycle();
			mBitmap =null;
			getDecodedBitmap(localPath);
			
		}else if (mBitmap.isRecycled()) {
			System.out.println("=================>recycled bitmap");
			mBitmap = null;
			getDecodedBitmap(localPath);

		}

		mlocalPath = localPath;

		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap =null;
		}
		this.mBitmap = bitmap;
	}

	public void clearBitmap() {

		if (null != mBitmap) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	/**
	 * Decodes only an existing file at a non-blank path and stores the result in mBitmap; a file
	 * that fails to decode is deleted.
	 */
	private Bitmap getDecodedBitmap(String localPath) {
		if (null != localPath && localPath.trim().length() > 0) {

			File f = new File(localPath);
			if (f.exists()) {

				mBitmap = BitmapFactory.decodeFile(localPath);
				if (null == mBitmap) {
					f.delete();
				}

				return mBitmap;
			}
		}
		return mBitmap;
	}
}

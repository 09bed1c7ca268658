/*
 * Makes an editable copy of a bitmap with Bitmap.copy, keeping its pixel format.
 */
package com.zalmevik.android.utils;

import android.graphics.Bitmap;

public class ConvertToMutable {

	/**
	 * Returns a mutable copy of the bitmap, in its own config (ARGB_8888 when it has none). The
	 * source is left as it is, since callers may still hold it in a cache.
	 */
	public static Bitmap convertToMutable(Bitmap imgIn) {
		// getConfig can return null for formats that have no Config, hence the fallback.
		Bitmap.Config config = imgIn.getConfig() != null ? imgIn.getConfig() : Bitmap.Config.ARGB_8888;
		return imgIn.copy(config, true);
	}
}

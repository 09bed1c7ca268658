/*
 * Replaces the legacy shadow's handling of the seven-argument Bitmap.createBitmap. A request that
 * covers a whole mutable bitmap with no transform gets a new mutable copy in the same config.
 * Every other request falls through to the legacy shadow's result.
 */
package com.zalmevik.android.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmap, corrected where it parts from the platform: Bitmap.createBitmap of a
 * whole mutable bitmap makes a copy on a device (only an immutable source is handed back as it is),
 * while the legacy shadow hands back the source itself. The editor keeps such copies apart from the
 * bitmaps that views show and that it recycles.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class PlatformBitmapShadow extends ShadowLegacyBitmap {

	@Implementation
	protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) {
		// A null matrix and an identity matrix both count as no transform. Any offset, smaller
		// size or real matrix takes the legacy path.
		if (src.isMutable() && x == 0 && y == 0 && width == src.getWidth() && height == src.getHeight()
				&& (matrix == null || matrix.isIdentity())) {
			return src.copy(src.getConfig(), true);
		}
		return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, matrix, filter);
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage of GPUImage for Android 1.x, the OpenGL
// image filter library, which cannot render on this host. It holds the image it is given and hands
// it back unfiltered; the filter changes nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

	private Bitmap mCurrentBitmap;

	/**
	 * The context is ignored here; the library's constructor throws IllegalStateException when the
	 * device lacks OpenGL ES 2.0.
	 */
	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		mCurrentBitmap = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
	}

	public void requestRender() {
	}

	/**
	 * A new bitmap holding the image, as the library returns a new bitmap each time; null without
	 * an image or when the image was recycled.
	 */
	public Bitmap getBitmapWithFilterApplied() {
		if (mCurrentBitmap == null || mCurrentBitmap.isRecycled()) {
			return null;
		}
		Bitmap.Config config = mCurrentBitmap.getConfig();
		return mCurrentBitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
	}
}

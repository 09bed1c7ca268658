// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage of GPUImage for Android 1.x, the OpenGL
// image filter library, which cannot render on this host. It holds the image and the filter it is
// given and works the filter out on the CPU where the filter changes each pixel on its own (the
// colour filters); the others (blur, sharpen, vignette, highlights, white balance) hand it back as
// it is.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

	private Bitmap mCurrentBitmap;
	private GPUImageFilter mFilter;

	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		mCurrentBitmap = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		mFilter = filter;
	}

	public void requestRender() {
	}

	/**
	 * A new bitmap holding the image with the filter applied, as the library returns a new bitmap
	 * each time; null without an image or when the image was recycled.
	 */
	public Bitmap getBitmapWithFilterApplied() {
		if (mCurrentBitmap == null || mCurrentBitmap.isRecycled()) {
			return null;
		}
		Bitmap.Config config = mCurrentBitmap.getConfig();
		Bitmap result = mCurrentBitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
		if (mFilter != null) {
			int width = result.getWidth();
			int height = result.getHeight();
			int[] pixels = new int[width * height];
			result.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = mFilter.filterPixel(pixels[i]);
			}
			result.setPixels(pixels, 0, width, 0, 0, width, height);
		}
		return result;
	}
}

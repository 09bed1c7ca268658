// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter of GPUImage for Android 1.x,
// the OpenGL image filter library, which cannot render on this host. Keeps the channel factors it
// is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {

	private float mRed;
	private float mGreen;
	private float mBlue;

	public GPUImageRGBFilter(float red, float green, float blue) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the saturation it
// is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

	private float mSaturation;

	public GPUImageSaturationFilter(float saturation) {
		mSaturation = saturation;
	}

	public void setSaturation(float saturation) {
		mSaturation = saturation;
	}
}

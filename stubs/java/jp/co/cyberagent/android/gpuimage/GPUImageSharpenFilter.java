// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the sharpness it
// is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

	private float mSharpness;

	public GPUImageSharpenFilter(float sharpness) {
		mSharpness = sharpness;
	}

	public void setSharpness(float sharpness) {
		mSharpness = sharpness;
	}
}

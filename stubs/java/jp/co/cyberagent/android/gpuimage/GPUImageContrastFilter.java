// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the contrast it is
// given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float mContrast;

	public GPUImageContrastFilter(float contrast) {
		mContrast = contrast;
	}

	public void setContrast(float contrast) {
		mContrast = contrast;
	}
}

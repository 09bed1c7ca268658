// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the exposure it is
// given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

	private float mExposure;

	public GPUImageExposureFilter(float exposure) {
		mExposure = exposure;
	}

	public void setExposure(float exposure) {
		mExposure = exposure;
	}
}

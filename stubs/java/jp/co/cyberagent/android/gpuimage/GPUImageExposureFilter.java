// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the exposure it is
// given.
// filterPixel does its shader's work on the CPU for GPUImage.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

	private float mExposure;

	public GPUImageExposureFilter(float exposure) {
		mExposure = exposure;
	}

	public void setExposure(float exposure) {
		mExposure = exposure;
	}

	@Override
	int filterPixel(int color) {
		float factor = (float) Math.pow(2.0, mExposure);
		return rgb(color, red(color) * factor, green(color) * factor, blue(color) * factor);
	}
}

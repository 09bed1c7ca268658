// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the contrast it is
// given.
// filterPixel does its shader's work on the CPU for GPUImage.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float mContrast;

	public GPUImageContrastFilter(float contrast) {
		mContrast = contrast;
	}

	public void setContrast(float contrast) {
		mContrast = contrast;
	}

	@Override
	int filterPixel(int color) {
		return rgb(color, (red(color) - 0.5f) * mContrast + 0.5f, (green(color) - 0.5f) * mContrast + 0.5f,
				(blue(color) - 0.5f) * mContrast + 0.5f);
	}
}

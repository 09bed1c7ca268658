// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter of GPUImage for Android 1.x,
// the OpenGL image filter library, which cannot render on this host. Keeps no settings.
// filterPixel does its shader's work on the CPU for GPUImage.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

	public GPUImageSepiaFilter() {
	}

	@Override
	int filterPixel(int color) {
		float r = red(color), g = green(color), b = blue(color);
		return rgb(color, 0.3588f * r + 0.7044f * g + 0.1368f * b, 0.2990f * r + 0.5870f * g + 0.1140f * b,
				0.2392f * r + 0.4696f * g + 0.0912f * b);
	}
}

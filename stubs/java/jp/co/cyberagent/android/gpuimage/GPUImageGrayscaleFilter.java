// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps no settings.
// filterPixel does its shader's work on the CPU for GPUImage.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

	public GPUImageGrayscaleFilter() {
	}

	@Override
	int filterPixel(int color) {
		float luminance = luminance(color);
		return rgb(color, luminance, luminance, luminance);
	}
}

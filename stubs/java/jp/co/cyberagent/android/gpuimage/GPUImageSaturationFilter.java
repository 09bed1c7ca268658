// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

	public GPUImageSaturationFilter(float saturation) {
	}

	public void setSaturation(float saturation) {
	}
}

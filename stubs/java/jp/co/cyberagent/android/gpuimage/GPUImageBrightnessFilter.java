// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

	public GPUImageBrightnessFilter(float brightness) {
	}

	public void setBrightness(float brightness) {
	}
}

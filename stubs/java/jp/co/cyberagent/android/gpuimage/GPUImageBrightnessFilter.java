// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the brightness it
// is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

	private float mBrightness;

	public GPUImageBrightnessFilter(float brightness) {
		mBrightness = brightness;
	}

	public void setBrightness(float brightness) {
		mBrightness = brightness;
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter of GPUImage for Android 1.x,
// the OpenGL image filter library, which cannot render on this host. Its settings change nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

	public GPUImageSharpenFilter(float sharpness) {
	}

	public void setSharpness(float sharpness) {
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter of GPUImage for Android 1.x, the
// OpenGL image filter library, which cannot render on this host. Its settings change nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {

	public GPUImageRGBFilter(float red, float green, float blue) {
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter of GPUImage for Android 1.x, the
// OpenGL image filter library, which cannot render on this host. The plain filter, which leaves the
// image as it is; the other filters extend it.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	public GPUImageFilter() {
	}
}

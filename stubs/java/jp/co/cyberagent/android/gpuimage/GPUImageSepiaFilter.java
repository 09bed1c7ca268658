// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter of GPUImage for Android 1.x,
// the OpenGL image filter library, which cannot render on this host. Keeps no settings.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

	public GPUImageSepiaFilter() {
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {

	public GPUImageVignetteFilter() {
	}

	public void setVignetteStart(float vignetteStart) {
	}
}

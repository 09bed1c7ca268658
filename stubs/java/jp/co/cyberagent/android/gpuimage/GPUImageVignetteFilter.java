// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the vignette start
// it is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {

	private float mVignetteStart = 0.3f;

	public GPUImageVignetteFilter() {
	}

	public void setVignetteStart(float vignetteStart) {
		mVignetteStart = vignetteStart;
	}
}

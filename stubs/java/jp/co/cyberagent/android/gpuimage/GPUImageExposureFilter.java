// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

	public GPUImageExposureFilter(float exposure) {
	}

	public void setExposure(float exposure) {
	}
}

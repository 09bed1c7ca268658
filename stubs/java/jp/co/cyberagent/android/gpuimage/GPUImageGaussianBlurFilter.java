// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	public GPUImageGaussianBlurFilter(float blurSize) {
	}

	public void setBlurSize(float blurSize) {
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter of GPUImage for
// Android 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the blur
// size it is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

	private float mBlurSize;

	public GPUImageGaussianBlurFilter(float blurSize) {
		mBlurSize = blurSize;
	}

	public void setBlurSize(float blurSize) {
		mBlurSize = blurSize;
	}
}

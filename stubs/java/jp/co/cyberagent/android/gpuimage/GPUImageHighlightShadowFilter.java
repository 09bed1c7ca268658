// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter of GPUImage for
// Android 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the
// shadows and highlights it is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

	private float mShadows;
	private float mHighlights;

	public GPUImageHighlightShadowFilter(float shadows, float highlights) {
		mShadows = shadows;
		mHighlights = highlights;
	}

	public void setShadows(float shadows) {
		mShadows = shadows;
	}

	public void setHighlights(float highlights) {
		mHighlights = highlights;
	}
}

// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter of GPUImage for
// Android 1.x, the OpenGL image filter library, which cannot render on this host. Its settings
// change nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

	public GPUImageHighlightShadowFilter(float shadows, float highlights) {
	}

	public void setShadows(float shadows) {
	}

	public void setHighlights(float highlights) {
	}
}

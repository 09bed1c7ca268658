// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	public GPUImageContrastFilter(float contrast) {
	}

	public void setContrast(float contrast) {
	}
}

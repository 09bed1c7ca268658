// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter of GPUImage for Android
// 1.x, the OpenGL image filter library, which cannot render on this host. Its settings change
// nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

	public GPUImageWhiteBalanceFilter(float temperature, float tint) {
	}

	public void setTemperature(float temperature) {
	}
}

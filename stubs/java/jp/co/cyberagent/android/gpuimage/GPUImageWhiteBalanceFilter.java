// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter of GPUImage for
// Android 1.x, the OpenGL image filter library, which cannot render on this host. Keeps the
// temperature and tint it is given.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

	private float mTemperature;
	private float mTint;

	public GPUImageWhiteBalanceFilter(float temperature, float tint) {
		mTemperature = temperature;
		mTint = tint;
	}

	public void setTemperature(float temperature) {
		mTemperature = temperature;
	}
}

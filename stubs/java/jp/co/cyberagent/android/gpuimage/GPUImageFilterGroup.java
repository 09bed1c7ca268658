// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup of GPUImage for Android 1.x,
// the OpenGL image filter library, which cannot render on this host. The filters it
// is given change nothing.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

	public GPUImageFilterGroup(List<GPUImageFilter> filters) {
	}
}

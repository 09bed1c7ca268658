// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup of GPUImage for Android 1.x,
// the OpenGL image filter library, which cannot render on this host. Keeps the filters it is
// given.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

	private List<GPUImageFilter> mFilters;

	public GPUImageFilterGroup(List<GPUImageFilter> filters) {
		mFilters = filters;
	}
}

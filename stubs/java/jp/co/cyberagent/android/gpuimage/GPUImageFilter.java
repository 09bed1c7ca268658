// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter of GPUImage for Android 1.x, the
// OpenGL image filter library, which cannot render on this host. The plain filter, which leaves
// the image as it is; the other filters extend it and keep their settings, and the colour filters
// work their shader out on the CPU in filterPixel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	public GPUImageFilter() {
	}

	/**
	 * The filter's change of one ARGB pixel, in place of its shader; the plain filter keeps it.
	 */
	int filterPixel(int color) {
		return color;
	}

	/**
	 * The pixel with the given red, green and blue (0 to 1, clamped) and its own alpha.
	 */
	static int rgb(int color, float red, float green, float blue) {
		return (color & 0xff000000) | (channel(red) << 16) | (channel(green) << 8) | channel(blue);
	}

	static float red(int color) {
		return ((color >> 16) & 0xff) / 255f;
	}

	static float green(int color) {
		return ((color >> 8) & 0xff) / 255f;
	}

	static float blue(int color) {
		return (color & 0xff) / 255f;
	}

	/**
	 * The luminance the library's shaders use.
	 */
	static float luminance(int color) {
		return 0.2125f * red(color) + 0.7154f * green(color) + 0.0721f * blue(color);
	}

	private static int channel(float value) {
		return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
	}
}

/*
 * Builds the editor's two effect lists and a title-to-FilterType table, makes a GPUImage filter
 * for each type, and maps a 0–100 slider onto that filter's setting. The constructor fills
 * filterListItem, toolsListItem and filters together, so an item's resolved title leads to its
 * FilterType. createFilterForType then makes a fresh filter for that type, and a FilterAdjuster
 * wrapped around the filter moves its setting as the slider moves.
 */
package com.zalmevik.android.editutils;

import android.content.Context;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.EffectListItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * The editor's filters and tools over GPUImage.
 *
 * filterListItem is the Filter tab and the story themes, in this order: Normal, Storm, Tangy, Dust,
 * Zap (a story theme is a position in it). toolsListItem is the Tools tab. filters names every
 * filter and tool (by its title text) next to its FilterType, so a list item is found by
 * filters.names.indexOf(getString(item.TitleId)). Rotate is in the tools list but is no filter.
 *
 * A tool's slider runs from 0 to 100. Vignette, the tilt shifts, highlights and shadows start at 0
 * (no effect); the others start at 50, their neutral middle.
 */
public class ImageFilters {

	/**
	 * The first five are the Filter tab's looks and the rest are the tools. createFilterForType
	 * gives NORMAL, and any type without a case, a plain GPUImageFilter that draws the image
	 * unchanged.
	 */
	public enum FilterType {
		NORMAL, STORM, TANGY, DUST, ZAP, ENHANCE, BRIGHTNESS, CONTRAST, LUX, HIGHLIGHT, SHADOW, SATURATION, SHARPEN, WARMTH,
		VIGNETTE, TILT_SHIFT_LINEAR, TILT_SHIFT_RADIAL
	}

	/**
	 * Filter titles and their types at the same positions.
	 */
	public static class FilterList {
		/**
		 * Kept in step by addFilter: the title at index i belongs to the type at index i.
		 */
		public List<String> names = new LinkedList<String>();
		public List<FilterType> filters = new LinkedList<FilterType>();

		void addFilter(String name, FilterType filter) {
			names.add(name);
			filters.add(filter);
		}
	}

	public ArrayList<EffectListItem> filterListItem = new ArrayList<EffectListItem>();
	/**
	 * Each item's Value is where its slider starts when the editor opens.
	 */
	public ArrayList<EffectListItem> toolsListItem = new ArrayList<EffectListItem>();
	/**
	 * Holds 17 entries: the five filters, then the twelve tools in toolsListItem's order. Rotate
	 * has no entry, so indexOf on its title returns -1.
	 */
	public FilterList filters = new FilterList();

	/**
	 * The order of these calls is both the order on screen and the order in filters. Moving a call
	 * changes which look a story theme position means.
	 */
	public ImageFilters(Context context) {
		addFilter(context, R.drawable.img_normal, R.string.filter_effect_normal, FilterType.NORMAL);
		addFilter(context, R.drawable.img_storm, R.string.filter_effect_storm, FilterType.STORM);
		addFilter(context, R.drawable.img_tangy, R.string.filter_effect_tangy, FilterType.TANGY);
		addFilter(context, R.drawable.img_dust, R.string.filter_effect_dust, FilterType.DUST);
		addFilter(context, R.drawable.img_zap, R.string.filter_effect_zap, FilterType.ZAP);

		addTool(context, android.R.drawable.btn_star_big_on, R.string.enhance, FilterType.ENHANCE, 50);
		addTool(context, android.R.drawable.ic_menu_day, R.string.tool_effect_britness, FilterType.BRIGHTNESS, 50);
		addTool(context, android.R.drawable.ic_menu_view, R.string.tool_effect_contrast, FilterType.CONTRAST, 50);
		addTool(context, android.R.drawable.star_big_on, R.string.tool_effect_lux, FilterType.LUX, 50);
		addTool(context, android.R.drawable.ic_menu_today, R.string.tool_effect_highlight, FilterType.HIGHLIGHT, 0);
		addTool(context, android.R.drawable.ic_menu_month, R.string.tool_effect_shadow, FilterType.SHADOW, 0);
		addTool(context, android.R.drawable.ic_menu_gallery, R.string.tool_effect_saturatin, FilterType.SATURATION, 50);
		addTool(context, android.R.drawable.ic_menu_zoom, R.string.tool_effect_sharpen, FilterType.SHARPEN, 50);
		addTool(context, android.R.drawable.ic_menu_compass, R.string.tool_effect_warmth, FilterType.WARMTH, 50);
		addTool(context, android.R.drawable.ic_menu_crop, R.string.tool_effect_vignette, FilterType.VIGNETTE, 0);
		addTool(context, android.R.drawable.ic_menu_sort_by_size, R.string.tool_effect_tilt_shift_l, FilterType.TILT_SHIFT_LINEAR, 0);
		addTool(context, android.R.drawable.ic_menu_mylocation, R.string.tool_effect_tilt_shift_r, FilterType.TILT_SHIFT_RADIAL, 0);
		// Added straight to the list with no FilterType, so filters stays one entry shorter than
		// the two lists together.
		toolsListItem.add(new EffectListItem(android.R.drawable.ic_menu_rotate, R.string.tool_effect_rotate));
	}

	/**
	 * Each call adds one list item and one FilterList entry, keyed by the resolved title text, so
	 * the two lists grow together.
	 */
	private void addFilter(Context context, int imgId, int titleId, FilterType type) {
		filterListItem.add(new EffectListItem(imgId, titleId));
		filters.addFilter(context.getString(titleId), type);
	}

	/**
	 * Like addFilter, but also stores the slider's starting value in the item.
	 */
	private void addTool(Context context, int imgId, int titleId, FilterType type, int value) {
		EffectListItem item = new EffectListItem(imgId, titleId);
		item.Value = value;
		toolsListItem.add(item);
		filters.addFilter(context.getString(titleId), type);
	}

	/**
	 * A new filter of the type, set to its starting look; a tool filter starts with no effect
	 * until its FilterAdjuster moves it.
	 */
	public GPUImageFilter createFilterForType(Context context, FilterType type) {
		// Every call builds a new instance, so changing one filter never touches another made
		// earlier.
		switch (type) {
		case STORM:
			return new GPUImageGrayscaleFilter();
		case TANGY:
			// Scales red by 1.2 and blue by 0.8 and leaves green as it is, which gives a warmer
			// cast.
			return new GPUImageRGBFilter(1.2f, 1.0f, 0.8f);
		case DUST:
			return new GPUImageSepiaFilter();
		case ZAP:
			// A saturation of 2.0 is also what the saturation slider reaches at 100.
			return new GPUImageSaturationFilter(2.0f);
		case ENHANCE:
			// Raises contrast and saturation by a fifth each, in one group. FilterAdjuster has no
			// branch that matches a group, so the enhance slider leaves this group as it is.
			List<GPUImageFilter> enhance = new ArrayList<GPUImageFilter>();
			enhance.add(new GPUImageContrastFilter(1.2f));
			enhance.add(new GPUImageSaturationFilter(1.2f));
			return new GPUImageFilterGroup(enhance);
		case BRIGHTNESS:
			return new GPUImageBrightnessFilter(0.0f);
		case CONTRAST:
			return new GPUImageContrastFilter(1.0f);
		case LUX:
			return new GPUImageExposureFilter(0.0f);
		case HIGHLIGHT:
			// Shadows 0.0 with highlights 1.0 leaves the picture unchanged, and adjust gives
			// highlights 1.0 at the slider's 0.
			return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
		case SHADOW:
			return new ShadowFilter();
		case SATURATION:
			return new GPUImageSaturationFilter(1.0f);
		case SHARPEN:
			return new GPUImageSharpenFilter(0.0f);
		case WARMTH:
			// 5000 is the temperature adjust gives at 50; the tint stays 0.
			return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
		case VIGNETTE:
			GPUImageVignetteFilter vignette = new GPUImageVignetteFilter();
			// A start of 1.0 is what adjust gives at 100, where no vignette shows.
			vignette.setVignetteStart(1.0f);
			return vignette;
		case TILT_SHIFT_LINEAR:
			// A blur size of 0 means no blur. The radial tool uses a subclass of this same blur.
			return new GPUImageGaussianBlurFilter(0.0f);
		case TILT_SHIFT_RADIAL:
			return new RadialTiltShiftFilter();
		default:
			return new GPUImageFilter();
		}
	}

	/**
	 * The shadows tool: a highlight/shadow filter of its own class, so the editor tells it from
	 * the highlights tool and its adjuster moves only the shadows.
	 */
	private static class ShadowFilter extends GPUImageHighlightShadowFilter {
		ShadowFilter() {
			// Starts at the same no-change setting as the highlights tool.
			super(0.0f, 1.0f);
		}
	}

	/**
	 * The radial tilt shift: a blur of its own class, so the editor tells it from the linear one.
	 */
	private static class RadialTiltShiftFilter extends GPUImageGaussianBlurFilter {
		RadialTiltShiftFilter() {
			super(0.0f);
		}
	}

	/**
	 * Moves a filter's setting with a slider percentage, 0 to 100. Filters without a setting are
	 * left as they are.
	 */
	public static class FilterAdjuster {
		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		/**
		 * Each branch sets a single value, worked out by range from the slider; any other setting
		 * on the filter is left alone. A null filter matches no branch.
		 */
		public void adjust(int percentage) {
			// Subclasses must be tested before their parents. ShadowFilter comes before
			// GPUImageHighlightShadowFilter, or the shadows slider would move the highlights.
			// RadialTiltShiftFilter falls into the Gaussian blur branch with the linear tool, so
			// both tilt shifts set only the blur size. The highlights range runs backwards: 0
			// gives 1.0 (no change) and 100 gives 0.0.
			if (filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -0.5f, 0.5f));
			} else if (filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.5f, 1.5f));
			} else if (filter instanceof GPUImageExposureFilter) {
				((GPUImageExposureFilter) filter).setExposure(range(percentage, -1.0f, 1.0f));
			} else if (filter instanceof ShadowFilter) {
				((ShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageHighlightShadowFilter) {
				((GPUImageHighlightShadowFilter) filter).setHighlights(range(percentage, 1.0f, 0.0f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSharpenFilter) {
				((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
			} else if (filter instanceof GPUImageWhiteBalanceFilter) {
				((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 4000.0f, 6000.0f));
			} else if (filter instanceof GPUImageVignetteFilter) {
				// 0 darkens from the centre out, 100 leaves no vignette.
				((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageGaussianBlurFilter) {
				((GPUImageGaussianBlurFilter) filter).setBlurSize(range(percentage, 0.0f, 1.0f));
			}
		}

		/**
		 * Maps 0–100 linearly onto start..end, and end may be below start. Example: range(50,
		 * -0.5, 0.5) = -0.5 + 1.0 × 50 / 100 = 0.0, and range(50, 4000, 6000) = 5000. These are
		 * the values createFilterForType starts brightness and warmth at. Percentages outside
		 * 0–100 are not clamped and give settings past either end.
		 */
		private static float range(int percentage, float start, float end) {
			return start + (end - start) * percentage / 100.0f;
		}
	}
}

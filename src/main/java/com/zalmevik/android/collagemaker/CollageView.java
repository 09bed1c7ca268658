/*
 * Builds a collage grid of tappable placeholder image cells inside a LinearLayout, reports taps to
 * one listener, and can export the result as a bitmap. setCollageType picks one of twelve layouts,
 * numbered 0 to 11. Most of them nest weighted LinearLayouts of ScaleImageView cells, and
 * setBorder sets the cell margins so that neighbouring cells share a single padding gap. Type 9
 * instead waits for the first layout pass and places five fixed-size cells in a RelativeLayout.
 * isAddImages walks the whole view tree to check whether any cell still carries the add-button
 * tag.
 */
package com.zalmevik.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalmevik.android.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CollageView extends LinearLayout {

	/**
	 * Gap in pixels used for cell margins and for the RelativeLayout padding and cell sizing of
	 * type 9; setMargins and setPadding take raw pixels.
	 */
	private int padding = 10;
	/**
	 * Every cell's click listener reads this at click time, so it may be set before or after
	 * setCollageType; while it is null, taps do nothing.
	 */
	OnImageClick onImageClickListener;

	public CollageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CollageView(Context context, int num) {
		super(context);
	}

	public static interface OnImageClick {
		void onImageClick(View v);
	}

	public void setOnImageClickListener(OnImageClick onImageClickListener) {
		this.onImageClickListener = onImageClickListener;
	}

	/**
	 * Appends the cells for the given type to this view without removing existing children, so a
	 * second call stacks another layout on the first; values outside 0 to 11 add nothing. Each
	 * cell's BorderType drops the margin on the sides it shares with a neighbour. For example, in
	 * type 1 the left cell uses RIGHT, so only the right cell's 10 px left margin separates the
	 * two.
	 */
	public void setCollageType(int type) {

		// The rows made with vertical true are columns. Types that do not call setOrientation
		// keep this view's current orientation.
		if (type == 0) {

			LinearLayout mainLayout = getLinearLayout(true, 0);
			addView(mainLayout);
			mainLayout.addView(getImageView(0, BorderType.FULL));

		} else if (type == 1) {

			LinearLayout mainLayout = getLinearLayout(true, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.RIGHT));

			LinearLayout mainLayout1 = getLinearLayout(true, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.FULL));

		} else if (type == 2) {

			// Only type 2 changes this view's background colour.
			this.setBackgroundColor(Color.WHITE);
			setOrientation(LinearLayout.VERTICAL);

			LinearLayout mainLayout = getLinearLayout(false, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.FULL));

			LinearLayout mainLayout1 = getLinearLayout(false, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.TOP));

		} else if (type == 3) {

			setOrientation(LinearLayout.VERTICAL);

			LinearLayout mainLayout = getLinearLayout(false, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.FULL));

			LinearLayout mainLayout1 = getLinearLayout(false, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.TOP_RIGHT));
			mainLayout1.addView(getImageView(1, BorderType.TOP));

		} else if (type == 4) {

			// The three stacked cells in this column all have a right margin of 0, so the gap to
			// the other column comes only from that column's FULL cell. Between the stacked cells,
			// one side of each gap is 10 and the other is 0, so each gap is 10 px.
			LinearLayout mainLayout = getLinearLayout(true, (float) 0.33);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.BOTTOM_RIGHT));
			mainLayout.addView(getImageView(1, BorderType.RIGHT));
			mainLayout.addView(getImageView(1, BorderType.TOP_RIGHT));

			LinearLayout mainLayout1 = getLinearLayout(true, (float) 0.66);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.FULL));

		} else if (type == 5) {

			setOrientation(LinearLayout.VERTICAL);

			LinearLayout mainLayout = getLinearLayout(true, (float) 0.33);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.FULL));

			LinearLayout mainLayout1 = getLinearLayout(false, (float) 0.66);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.TOP_RIGHT));
			mainLayout1.addView(getImageView(1, BorderType.TOP));
			mainLayout1.addView(getImageView(1, BorderType.TOP_LEFT));

		} else if (type == 6) {

			setOrientation(LinearLayout.VERTICAL);

			LinearLayout mainLayout = getLinearLayout(true, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.FULL));

			LinearLayout mainLayout1 = getLinearLayout(false, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.TOP_BOTTOM));
			mainLayout1.addView(getImageView(1, BorderType.TOP_BOTTOM_LEFT));

			LinearLayout mainLayout2 = getLinearLayout(false, 1);
			addView(mainLayout2);
			mainLayout2.addView(getImageView(1, BorderType.FULL));

		} else if (type == 7) {

			setOrientation(LinearLayout.VERTICAL);

			LinearLayout mainLayout = getLinearLayout(false, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView((float) 0.33, BorderType.FULL));
			mainLayout.addView(getImageView((float) 0.66, BorderType.LEFT));

			LinearLayout mainLayout1 = getLinearLayout(false, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView((float) 0.66, BorderType.TOP));
			mainLayout1.addView(getImageView((float) 0.33, BorderType.TOP_LEFT));

		} else if (type == 8) {

			LinearLayout mainLayout = getLinearLayout(true, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.BOTTOM_RIGHT));
			mainLayout.addView(getImageView(1, BorderType.RIGHT));

			LinearLayout mainLayout2 = getLinearLayout(false, 1);
			addView(mainLayout2);
			mainLayout2.addView(getImageView(1, BorderType.FULL));

			LinearLayout mainLayout1 = getLinearLayout(false, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.LEFT));

		} else if (type == 9) {

			// Type 9 sizes its cells from this view's measured size, so the cells are built in a
			// global layout listener rather than immediately.
			final LinearLayout linearLayout = this;
			ViewTreeObserver vto = linearLayout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {

					// The listener is removed first so the cells are added only once; adding views
					// triggers another layout pass that would otherwise run this again.
					linearLayout.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);

					int widthUnit, heightUnit;
					// Each unit is a third of the measured size minus one padding. For example, a
					// 300x300 view with padding 10 gives 90x90 units, so the edge cells are 180x90
					// or 90x180 and the centre cell is 80x80.
					widthUnit = (linearLayout.getMeasuredWidth() / 3) - padding;
					heightUnit = (linearLayout.getMeasuredHeight() / 3)
							- padding;
					RelativeLayout mainLayout = new RelativeLayout(
							getContext());
					mainLayout.setLayoutParams(getRelativeLayoutParam());
					linearLayout.addView(mainLayout);
					mainLayout.setPadding(padding, padding, padding, padding);

					// The two horizontal bars sit in opposite corners (top-left and bottom-right)
					// and the two vertical bars in the other two corners, forming a pinwheel
					// around the centre cell.
					int rule[] = { RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.ALIGN_PARENT_LEFT };
					mainLayout.addView(getRelativeImageView(2 * widthUnit,
							heightUnit, rule));

					rule = new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.ALIGN_PARENT_RIGHT };
					mainLayout.addView(getRelativeImageView(2 * widthUnit,
							heightUnit, rule));

					rule = new int[] { RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.ALIGN_PARENT_RIGHT };
					mainLayout.addView(getRelativeImageView(widthUnit,
							2 * heightUnit, rule));

					rule = new int[] { RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.ALIGN_PARENT_LEFT };
					mainLayout.addView(getRelativeImageView(widthUnit,
							2 * heightUnit, rule));

					rule = new int[] { RelativeLayout.CENTER_IN_PARENT };

					mainLayout.addView(getRelativeImageView(widthUnit
							- padding, heightUnit - padding, rule));
				}
			});

		} else if (type == 10) {

			LinearLayout mainLayout = getLinearLayout(true, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView((float) 0.33, BorderType.FULL));
			mainLayout.addView(getImageView((float) 0.66, BorderType.TOP));

			LinearLayout mainLayout1 = getLinearLayout(true, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.BOTTOM_LEFT));
			mainLayout1.addView(getImageView(1, BorderType.LEFT));
			mainLayout1.addView(getImageView(1, BorderType.TOP_LEFT));

		} else if (type == 11) {

			setOrientation(LinearLayout.VERTICAL);

			LinearLayout mainLayout = getLinearLayout(false, 1);
			addView(mainLayout);
			mainLayout.addView(getImageView(1, BorderType.BOTTOM));
			mainLayout.addView(getImageView(1, BorderType.BOTTOM_LEFT));

			LinearLayout mainLayout1 = getLinearLayout(true, 1);
			addView(mainLayout1);
			mainLayout1.addView(getImageView(1, BorderType.FULL));

			LinearLayout mainLayout2 = getLinearLayout(false, 1);
			addView(mainLayout2);
			mainLayout2.addView(getImageView(1, BorderType.TOP));
			mainLayout2.addView(getImageView(1, BorderType.TOP_LEFT));
		}

	}

	/**
	 * Both dimensions are MATCH_PARENT; callers then set weight, gravity and margins on the
	 * returned instance, which is new on each call.
	 */
	private LinearLayout.LayoutParams getLayoutParam() {
		return new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	private RelativeLayout.LayoutParams getRelativeLayoutParam() {
		return new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * vertical true gives a vertical layout, false a horizontal one. A weight of 0 leaves the
	 * default weight in place, and both dimensions are MATCH_PARENT.
	 */
	private LinearLayout getLinearLayout(boolean vertical, float weight) {
		LinearLayout mainLayout = new LinearLayout(getContext());

		LayoutParams layoutParams = getLayoutParam();
		if (weight != 0) {
			layoutParams.weight = weight;
		}

		mainLayout.setLayoutParams(layoutParams);

		if (vertical) {
			mainLayout.setOrientation(LinearLayout.VERTICAL);
		} else {
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		}

		return mainLayout;

	}

	/**
	 * Builds a placeholder cell that shows the add-button drawable on a dark grey background; a
	 * weight of 0 leaves the default weight in place.
	 */
	private ScaleImageView getImageView(float weight, BorderType borderType) {
		ScaleImageView imageView = new ScaleImageView(getContext());
		imageView.setImageResource(R.drawable.collage_add_btn);
		imageView.setBackgroundColor(getResources().getColor(
				R.color.theme_color_dark_grey));
		final LayoutParams layoutParams = getLayoutParam();
		if (weight != 0) {
			layoutParams.weight = weight;
		}
		layoutParams.gravity = Gravity.CENTER;
		imageView.setLayoutParams(layoutParams);

		// This must come after setLayoutParams, because setBorder casts and edits the params
		// already attached to the view.
		setBorder(borderType, imageView);

		// View.generateViewId exists from API 17 on; older devices use this class's own counter.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			imageView.setId(generateViewId());
		} else {
			imageView.setId(View.generateViewId());
		}

		// Passes the tapped cell view itself to the listener.
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onImageClickListener != null) {
					onImageClickListener.onImageClick(v);
				}
			}
		});

		return imageView;
	}

	/**
	 * Margins are given in the order left, top, right, bottom. Each BorderType name lists the
	 * sides set to 0, and FULL sets none to 0. For example, TOP_RIGHT gives (10, 0, 0, 10). The
	 * view's params must already be LinearLayout.LayoutParams.
	 */
	private void setBorder(BorderType type, ScaleImageView imageView) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();

		switch (type) {
		case FULL:
			layoutParams.setMargins(padding, padding, padding, padding);
			break;
		case RIGHT:
			layoutParams.setMargins(padding, padding, 0, padding);
			break;
		case LEFT:
			layoutParams.setMargins(0, padding, padding, padding);
			break;
		case TOP:
			layoutParams.setMargins(padding, 0, padding, padding);
			break;
		case BOTTOM:
			layoutParams.setMargins(padding, padding, padding, 0);
			break;
		case TOP_RIGHT:
			layoutParams.setMargins(padding, 0, 0, padding);
			break;
		case BOTTOM_RIGHT:
			layoutParams.setMargins(padding, padding, 0, 0);
			break;
		case TOP_BOTTOM_RIGHT:
			layoutParams.setMargins(padding, 0, 0, 0);
			break;
		case TOP_LEFT:
			layoutParams.setMargins(0, 0, padding, padding);
			break;
		case TOP_BOTTOM:
			layoutParams.setMargins(padding, 0, padding, 0);
			break;
		case TOP_BOTTOM_LEFT:
			layoutParams.setMargins(0, 0, padding, 0);
			break;
		case BOTTOM_LEFT:
			layoutParams.setMargins(0, padding, padding, 0);
			break;
		}
	}

	/**
	 * Builds a cell for the type 9 RelativeLayout with a fixed pixel width and height and a black
	 * background. Each rule in the array is added as a verb with no anchor view, and no margins
	 * are applied.
	 */
	private ScaleImageView getRelativeImageView(int width, int height,
			int[] rule) {
		ScaleImageView imageView = new ScaleImageView(getContext());
		imageView.setImageResource(R.drawable.collage_add_btn);
		imageView.setBackgroundColor(Color.BLACK);

		RelativeLayout.LayoutParams layoutParams = getRelativeLayoutParam();
		layoutParams.width = width;
		layoutParams.height = height;
		for (int i = 0; i < rule.length; i++) {
			layoutParams.addRule(rule[i]);
		}
		imageView.setLayoutParams(layoutParams);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onImageClickListener != null) {
					onImageClickListener.onImageClick(v);
				}
			}
		});

		return imageView;
	}

	public enum BorderType {
		FULL, RIGHT, LEFT, TOP, TOP_RIGHT, BOTTOM_RIGHT, TOP_BOTTOM_RIGHT, TOP_LEFT, TOP_BOTTOM, TOP_BOTTOM_LEFT, BOTTOM_LEFT, BOTTOM
	}

	/**
	 * 
	 * Generate a value suitable for use in {@link #setId(int)}.
	 * This value will not collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * If another thread changes the counter between get and compareAndSet, the loop retries with
	 * the new value. Results run from 1 to 0x00FFFFFF and then wrap; after returning 0x00FFFFFF,
	 * the next call returns 1.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF)
				newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Enables the drawing cache at high quality and builds the returned Bitmap from the cache's
	 * rendering of this whole view, including every cell.
	 */
	public Bitmap getCollageBitmap() {
		setDrawingCacheEnabled(true);
		setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

		return Bitmap.createBitmap(getDrawingCache());
	}

	/**
	 * A missing tag gives 0.
	 */
	private int getDrawableId(ImageView imageView) {

		Integer integer = (Integer) imageView.getTag();
		return integer == null ? 0 : integer;
	}

	/**
	 * Walks the tree depth-first in child order. Each ScaleImageView adds its getImageTag() value,
	 * and any other child is treated as a ViewGroup and searched recursively, so the list holds
	 * one entry per cell.
	 */
	private ArrayList<Integer> getImageTags(View view) {
		ArrayList<Integer> arrIntegers = new ArrayList<Integer>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View viewChild = ((ViewGroup) view).getChildAt(i);
			if (viewChild instanceof ScaleImageView) {
				arrIntegers
						.add(((ScaleImageView) viewChild).getImageTag());
			} else {
				ArrayList<Integer> arrTemp = getImageTags(viewChild);
				for (int j = 0; j < arrTemp.size(); j++) {
					arrIntegers.add(arrTemp.get(j));
				}
			}
		}
		return arrIntegers;
	}

	/**
	 * Returns true only when no cell's tag equals the add-button drawable id. A view with no
	 * cells, such as type 9 before its layout pass, also returns true.
	 */
	public boolean isAddImages() {
		boolean isAddImages = true;
		ArrayList<Integer> arrIntegers = getImageTags(this);
		int addImageResId = R.drawable.collage_add_btn;
		for (int i = 0; i < arrIntegers.size(); i++) {
			if (addImageResId == arrIntegers.get(i)) {
				isAddImages = false;
				break;
			}
		}
		return isAddImages;
	}
}

/*
 * An Android screen for editing one photo. It can add a border frame, one sticker and one text
 * overlay, apply GPU filters and slider tools, rotate in 90 degree steps, and then save.
 * prepareViews copies the photo from BitmapBeanContainer into ivMain and a GPUImage, and builds
 * the frame and sticker lists from the local database; when no frames are stored, it asks the
 * server, and successCBwithMethod fills the lists. One HorizontalListView switches between
 * BorderAdapter, StickerAdapter and EditingAdapter, and its click handler picks the action from
 * the adapter type and the text of tvBorderLabel. Saving snapshots linImageContainer into the
 * container, then either saves a collage or runs UploadTask.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.AppCompatImageView;
import android.text.InputType;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.editutils.ImageFilters;
import com.zalmevik.android.textrotation.SingleFingerView;
import com.zalmevik.android.textrotation.StickerView;
import com.zalmevik.android.utils.ColorPicker;
import com.zalmevik.android.utils.ConvertToMutable;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.EditingAdapter;
import com.zalmevik.android.utils.EffectListItem;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.HorizontalListView;
import com.zalmevik.android.utils.NetworkReachability;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.VSCacheImageView;
import com.zalmevik.android.volley.CommunicationHandler;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as its own network callback for the border, graphics and upload requests. The restore
 * request uses a separate anonymous callback, so its replies never reach successCBwithMethod here.
 */
public class BorderAndFontActivity extends SmartSuperActivity implements
		CommunicationHandler.CommunicationHandlerCallBack, ColorPicker.ColorChangedListener {
	/**
	 * Inflated text-overlay layout. The delete dialog, hideTextItem and restore remove it from
	 * linImageContainer but keep the reference. tvTestText being null, not this field, decides
	 * whether the font tab builds a new overlay.
	 */
	View textRoot;
	/**
	 * Set only when stickerRoot is first inflated. It still points at the old view after the
	 * sticker is deleted, so the sticker tab can call showBackground on a detached view.
	 */
	StickerView stickerView;
	/**
	 * Null means no sticker overlay is in the container. applySticker inflates a new one only
	 * then, and the delete dialog and restore set it back to null.
	 */
	View stickerRoot;
	ImageView btnDeleteTV;
	private EditingAdapter editingAdapter;
	/**
	 * Last item tapped in the tools or filter list. Its Value field stores the slider position, so
	 * the slider comes back to that value when the same tool is picked again.
	 */
	private EffectListItem currentEffectItem;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initComponents, because findViewById returns null until
		// the views exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_border_and_font);
		// Lifts the StrictMode thread checks so that the disk writes and decoding done on the UI
		// thread, such as decodeFile in applyBorder, are not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The order matters. prepareViews and setActionListeners both read the views that
		// initComponents looks up, and the listeners refer to the adapters and lists that
		// prepareViews creates.
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();

	}

	/**
	 * Only looks up views and stores them in fields. It sets no listeners and no content, and must
	 * run before any other setup step.
	 */
	private void initComponents() {
		linColorCont = (LinearLayout) findViewById(R.id.lin_color_cont);
		ibColorCancel = (ImageButton) findViewById(R.id.activity_color_picker_ib_cancel);
		ibColorOk = (ImageButton) findViewById(R.id.activity_color_picker_ib_ok);
		cpPicker = (ColorPicker) findViewById(R.id.activity_color_picker_cp_colorpcker);
		lin_text_opa = (LinearLayout) findViewById(R.id.lin_color_opa_cont);
		lin_text_round = (LinearLayout) findViewById(R.id.lin_color_op_round);
		ibOpaCancel = (ImageButton) findViewById(R.id.lin_color_opa_cancel);
		ibOpaOk = (ImageButton) findViewById(R.id.lin_color_opa_ok);
		sbTextOpa = (SeekBar) findViewById(R.id.lin_color_opa_sb_op);
		ivArrow = (ImageView) findViewById(R.id.activity_border_and_font_iv_arrow);
		ivMain = (ImageView) findViewById(R.id.ivMainTest);
		hlvFramesAndFont = (HorizontalListView) findViewById(R.id.activity_border_and_font_hlv_frame_and_font_list);
		ibFrame = (AppCompatImageView) findViewById(R.id.activity_border_and_font_ib_frame);
		ibFont = (AppCompatImageView) findViewById(R.id.activity_border_and_font_ib_font);
		ibRestore = (AppCompatImageView) findViewById(R.id.activity_edit_photos_filters_ib_restore);
		tvCentre = (CustomeTextView) findViewById(R.id.activity_border_and_font_tv_centre);
		tvBorderLabel = (CustomeTextView) findViewById(R.id.activity_border_and_font_tv_border_label);
		btnBorderButton = (CustomeTextView) findViewById(R.id.activity_border_and_font_iv_border_button);
		linImageContainer = (FrameLayout) findViewById(R.id.activity_border_and_font_lin_img_cont);

		// The tab buttons below drive the effects, sticker and tools panels. They share sbBritness
		// and linValueIndicator with the text size control.
		ibEffects = (AppCompatImageView) findViewById(R.id.activity_edit_photos_filters_ib_effects);
		ibBritness = (AppCompatImageView) findViewById(R.id.activity_edit_photos_filters_ib_britness);
		ibSetting = (AppCompatImageView) findViewById(R.id.activity_edit_photos_filters_ib_setting);
		sbBritness = (SeekBar) findViewById(R.id.activity_edit_photos_filters_sb_britness);
		linValueIndicator = (LinearLayout) findViewById(R.id.activity_edit_photos_filters_lin_value_indicator);

		lin_back = (LinearLayout) findViewById(R.id.lin_back);
	}

	private CustomeTextView tvNVe;

	private CustomeTextView tvPve;

	private CustomeTextView tvCentre;

	/**
	 * Working copy of the photo. It is made mutable before GPUImage and ivMain get it, so later
	 * filter renders do not work on an immutable bitmap.
	 */
	private Bitmap TargetImage;
	/**
	 * Index-aligned with fontStyleName: entry i of both lists describes the same font. applyText's
	 * font dialog and FontListAdapter rely on this, and each list gets 13 entries in prepareViews.
	 */
	public ArrayList<Typeface> fontStyle = new ArrayList<>();
	public ArrayList<String> fontStyleName = new ArrayList<>();
	/**
	 * Static, so it outlives this activity instance. reSetView and restoreImage set it back to
	 * "Default".
	 */
	public static String TypefaceName = "Default";
	public Typeface typeface;
	/**
	 * Cleared to "" whenever the text overlay is removed or the screen is reset.
	 */
	public String COLOR_TEXT = "";
	/**
	 * Text colour chosen in the colour picker. reSetView and both restore paths set it back to
	 * this same starting value.
	 */
	public int COLOR_CODE = -9474196;
	/**
	 * Progress of the opacity slider, passed to the colour picker as alpha. It starts at 0, but
	 * reSetView and restore set it to 100.
	 */
	public int OPACITY = 0;
	/**
	 * Gap in dp between a tab button and the arrow under it. prepareViews changes it to pixels
	 * once.
	 */
	float arrowOffset = 22;
	/**
	 * Rows added by prepareViews and the border response handler. The file never clears it, so
	 * both sources add to the same list that BorderAdapter shows.
	 */
	ArrayList<FrameListItem> effectFrameItem = new ArrayList<>();
	/**
	 * Sticker rows, filled the same way as effectFrameItem. Its entries carry an empty thumbnail
	 * path.
	 */
	ArrayList<FrameListItem> effectStickerItem = new ArrayList<>();
	/**
	 * The four text tools in list order. applyText picks its branch from the tapped position, so
	 * changing this order changes which tool each row opens.
	 */
	ArrayList<EffectListItem> textItemsArray = new ArrayList<>();

	/**
	 * One row for both frames and stickers. For stickers, FrameThumbImgPath is "" and FrameImgPath
	 * holds the full image URL, which StickerAdapter shows as its tile.
	 */
	public class FrameListItem {
		public FrameListItem(String FrameThumbImgPath, String FrameImgPath,
				String Title, int FrameID, int FrameSiteID, int FrameVenueID) {
			this.FrameThumbImgPath = FrameThumbImgPath;
			this.Title = Title;
			this.FrameImgPath = FrameImgPath;
			this.FrameID = FrameID;
			this.FrameVenueID = FrameVenueID;
			this.FrameSiteID = FrameSiteID;
		}

		public int FrameID;
		public String FrameThumbImgPath;
		public String Title;
		public String FrameImgPath;
		public int FrameVenueID;
		public int FrameSiteID;
	}

	/**
	 * Index into fontStyle of the current text font. FontListAdapter paints that row red, and
	 * deleting the text or restoring sets it back to 0.
	 */
	int typefacePosition = 0;
	/**
	 * Text size in pixels and also the slider position for the size tool. applyText seeds the
	 * slider with it, and restore sets it back to 50.
	 */
	int textSize = 50;
	/**
	 * Set from the slider only while tvBorderLabel reads the lux tool title. Restore sets it back
	 * to 50.
	 */
	int luxValue = 50;
	private StickerAdapter stickerAdapter;
	/**
	 * Set only when a border is downloaded over the network, not when a cached border file is
	 * used.
	 */
	String currentFrameUrl = "";
	/**
	 * Loads the photo for albumId at Const.POSITION. It fills the frame and sticker lists and the
	 * font and text tool lists. If the local path or its bitmap is missing, it shows a toast and
	 * finishes the activity.
	 */
	private void prepareViews() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// arrowOffset holds 22 dp and becomes pixels here, for example 44 px at density 2.0. This
		// must run only once, or the value is scaled twice.
		arrowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				arrowOffset, dm);

		// The arrow sits a quarter of the way across the selected tab and arrowOffset below it. Every
		// tab click repeats this for its own button.
		ivArrow.setX(ibFrame.getX() + ibFrame.getWidth() / 4);
		ivArrow.setY(ibFrame.getY() + (ibFrame.getHeight() + arrowOffset));

		// Both adapters read the live lists, so rows added later by the response handler appear
		// once setAdapter is called again.
		adapter = new BorderAdapter();
		stickerAdapter = new StickerAdapter();
		// Extras read by the list queries below. imageLocationID is parsed as an int for stock
		// shots at venue or site level, so a non-numeric value would make parseInt throw there.
		albumId = getIntent().getStringExtra("place_name");
		imageLocationID = getIntent().getStringExtra("image_location_id");
		stockShotLevel = getIntent().getStringExtra("stock_shot_level");
		isStockShot = getIntent().getStringExtra("is_stock_shot");
		// The local path is the key used with BitmapBeanContainer here and everywhere else in the
		// class, including UploadTask and the collage save.
		currentImageLocalPath = ImageBeanContainer
				.getImageBeanContainer().getImageDetailBean(albumId)
				.get(Const.POSITION).getLocalPath();
		if(currentImageLocalPath != null){
	TargetImage = null;
	TargetImage =BitmapBeanContainer
	.getBitmapBeanContainer().getBitmap(currentImageLocalPath);
	
	if(TargetImage != null){
		// A bitmap that is not mutable is converted, so TargetImage is mutable from here on.
		TargetImage = Bitmap.createBitmap(BitmapBeanContainer.getBitmapBeanContainer().getBitmap(currentImageLocalPath));
		if (TargetImage.isMutable() == true) {
			// no need to convert
		} else {
			TargetImage = ConvertToMutable.convertToMutable(TargetImage);
		}
		mGPUImageForProcessing = new GPUImage(this);
		mGPUImageForProcessing.setImage(TargetImage);
		ivMain.setImageBitmap(TargetImage);
		List<List<String>> list = new ArrayList<List<String>>();
		// For collages, every stored frame is used once per frame ID (column 1). For example, rows
		// with IDs 5, 7, 5 give the list 5, 7. The inner loop scans the whole list for each frame.
		if (Const.ISCOLLAGE) {
			List<List<String>> allFrameList = DataAccessManager.getFrameData();
			if (allFrameList != null && allFrameList.size() > 0) {
				for (List<String> frame : allFrameList) {
					boolean isFrameAlreadyAdded = false;
					if (list.size() > 0) {
						for (List<String> selectedFrame : list) {
							if (selectedFrame.get(1).equals(frame.get(1))) {
								isFrameAlreadyAdded = true;
							}
						}
					}
					if (!isFrameAlreadyAdded) {
						list.add(frame);
					}
				}

			}
		} else {
			// For other images, isStockShot picks the query. "0" filters by the location ID
			// string, and "1" filters by venue or site depending on stockShotLevel. Any other
			// value, or null, leaves the list empty.
			if (isStockShot != null) {
				if (isStockShot.equals("0")) {
					list = DataAccessManager
							.getBorderDataWithLocationID(imageLocationID);
				} else if (isStockShot.equals("1")) {
					if (stockShotLevel.equals("VenueLevel")) {
						list = DataAccessManager
								.getFrameDataWithVenueID(Integer
										.parseInt(imageLocationID));
					} else if (stockShotLevel.equals("SiteLevel")) {
						list = DataAccessManager
								.getFrameDataWithSiteID(Integer
										.parseInt(imageLocationID));
					}
				}
			}
		}

		// The test is on all stored frames, not on the filtered list. If the database holds any
		// frames, the filtered list is shown even when it is empty, and the server is asked only
		// when no frames are stored at all.
		if (DataAccessManager.getFrameData().size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				List<String> frameDetail = list.get(i);
				// Row columns map as 2 thumbnail, 3 image, 0 title, 1 ID, 5 site ID, 6 venue ID.
				// The constructor takes them in that order.
				FrameListItem FrameData = new FrameListItem(
						frameDetail.get(2), frameDetail.get(3),
						frameDetail.get(0),
						Integer.valueOf(frameDetail.get(1)),
						Integer.valueOf(frameDetail.get(5)),
						Integer.valueOf(frameDetail.get(6)));
				effectFrameItem.add(FrameData);
			}
			hlvFramesAndFont.setAdapter(adapter);
		} else {
			// The border request is answered in successCBwithMethod, which stores the borders,
			// rebuilds this list and then requests the graphics.
			String partnerUserId = DataAccessManager.getPartnerUserIdByKey(
					getApplicationContext());
			CommunicationHandler.getInstance(this, this)
					.CallWSForGetBorder(partnerUserId);
		}

		// Stickers are built the same way from the sticker tables. No request is sent from here
		// when none are stored, because the graphics request is sent only from the border response
		// handler.
		list = new ArrayList<List<String>>();
		if(Const.ISCOLLAGE){
			List<List<String>> allStickerList = DataAccessManager.getStickerData();
			if (allStickerList != null && allStickerList.size() > 0) {
				for (List<String> sticker : allStickerList) {
					boolean isStickerAlreadyAdded = false;
					if (list.size() > 0) {
						for (List<String> selectedSticker : list) {
							if (selectedSticker.get(1).equals(sticker.get(1))) {
								isStickerAlreadyAdded = true;
							}
						}
					}
					if (!isStickerAlreadyAdded) {
						list.add(sticker);
					}
				}

			}
		}else{
			if (isStockShot != null) {
				if (isStockShot.equals("0")) {
					list = DataAccessManager
							.getGraphicsDataWithLocationID(imageLocationID);
				} else if (isStockShot.equals("1")) {
					if (stockShotLevel.equals("VenueLevel")) {
						list = DataAccessManager.getStickerDataWithVenueID(Integer
								.parseInt(imageLocationID));
					} else if (stockShotLevel.equals("SiteLevel")) {
						list = DataAccessManager.getStickerDataWithSiteID(Integer
								.parseInt(imageLocationID));
					}
				}
			}
		}

		if (DataAccessManager.getStickerData().size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				List<String> StickerDetail = list.get(i);
				// Sticker rows map 2 image, 0 title, 1 ID, 4 site ID, 5 venue ID. The thumbnail is
				// left "".
				FrameListItem StickerData = new FrameListItem("",StickerDetail.get(2),StickerDetail.get(0),Integer.valueOf(StickerDetail.get(1)),Integer.valueOf(StickerDetail.get(4)),Integer.valueOf(StickerDetail.get(5)));
				effectStickerItem.add(StickerData);
				}
		}	
			
		// The editing adapter starts on the filter list. The font, tools and effects tabs each
		// swap its data list with setDatalist.
		imageFilters = new ImageFilters(this);
		editingAdapter = new EditingAdapter(this, imageFilters.filterListItem);
		textItemsArray.add(new EffectListItem(R.drawable.text_font,
				R.string.activity_border_and_font_text_font));
		textItemsArray.add(new EffectListItem(R.drawable.text_size,
				R.string.size));
		textItemsArray.add(new EffectListItem(R.drawable.text_colour,
				R.string.colour));
		textItemsArray.add(new EffectListItem(R.drawable.text_opacity,
				R.string.opacity));
		// The font lists are instance fields that start empty, so this block fills them once per
		// activity. The names below follow the same order as the typefaces.
		if (fontStyle.size() < 1 || fontStyleName.size() < 1) {
			fontStyle.add(android.graphics.Typeface.DEFAULT);
			fontStyle.add(android.graphics.Typeface.create(
					android.graphics.Typeface.DEFAULT,
					android.graphics.Typeface.ITALIC));
			fontStyle.add(android.graphics.Typeface.DEFAULT_BOLD);
			fontStyle.add(android.graphics.Typeface.MONOSPACE);
			fontStyle.add(android.graphics.Typeface.SANS_SERIF);
			fontStyle.add(android.graphics.Typeface.create(
					android.graphics.Typeface.SANS_SERIF,
					android.graphics.Typeface.ITALIC));
			fontStyle.add(android.graphics.Typeface.SERIF);
			fontStyle.add(android.graphics.Typeface.create(
					android.graphics.Typeface.SERIF,
					android.graphics.Typeface.ITALIC));
			// Fonts loaded from the app's assets folder by file name. Each name must match an
			// asset file exactly.
			fontStyle.add(android.graphics.Typeface.createFromAsset(getAssets(),
					"Baskerville.ttc"));
			fontStyle.add(android.graphics.Typeface.createFromAsset(getAssets(),
					"breamcatcher.ttf"));
			fontStyle.add(android.graphics.Typeface.createFromAsset(getAssets(),
					"LexiaDaMa.otf"));
			fontStyle.add(android.graphics.Typeface.createFromAsset(getAssets(),
					"Tahoma.ttf"));
			fontStyle.add(android.graphics.Typeface.createFromAsset(getAssets(),
					"TFArrow-Light.otf"));

			fontStyleName.add("Default");
			fontStyleName.add("Default Italic");
			fontStyleName.add("Default Bold");
			fontStyleName.add("Monospace");
			fontStyleName.add("Sans Serif");
			fontStyleName.add("Sans Serif Italic");
			fontStyleName.add("Serif");
			fontStyleName.add("Serif Italic");
			fontStyleName.add("Baskerville");
			fontStyleName.add("breamcatcher");
			fontStyleName.add("LexiaDaMa");
			fontStyleName.add("Tahoma");
			fontStyleName.add("TFArrow-Light");

		}
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_image_not_downloaded_properly),Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.string_image_not_downloaded_properly),Toast.LENGTH_SHORT).show();
			finish();

		}
		

	}

	/**
	 * Shows each sticker's full image, fetched through Volley's NetworkImageView and the shared
	 * application ImageLoader.
	 */
	public class StickerAdapter extends BaseAdapter {

		private ImageLoader imageLoader = SmartApplication.getInstance()
				.getImageLoader();

		public StickerAdapter() {
		}

		@Override
		public int getCount() {
			return effectStickerItem.size();
		}

		@Override
		public FrameListItem getItem(int position) {
			return effectStickerItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * View holder kept in the row's tag, so recycled rows skip the findViewById lookups.
		 * tvText is looked up but not filled.
		 */
		class Holder {
			NetworkImageView ivImage;
			CustomeTextView tvText;

			Holder(View view) {
				ivImage = (NetworkImageView) view
						.findViewById(R.id.frame_adapter_iv_image);
				tvText = (CustomeTextView) view
						.findViewById(R.id.frame_adapter_tv_title);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.frame_adapter, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The tile height is 70 raw pixels, not dp, so its size on screen changes with display
			// density.
			LinearLayout.LayoutParams stParms = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 70);
			holder.ivImage.setLayoutParams(stParms);
			holder.ivImage.setImageUrl(getItem(position).FrameImgPath,
					imageLoader);

			return convertView;
		}
	}

	/**
	 * Same row layout as StickerAdapter, but it shows the frame thumbnail URL instead of the full
	 * image.
	 */
	public class BorderAdapter extends BaseAdapter {

		private ImageLoader imageLoader = SmartApplication.getInstance()
				.getImageLoader();

		public BorderAdapter() {
		}

		@Override
		public int getCount() {
			return effectFrameItem.size();
		}

		@Override
		public FrameListItem getItem(int position) {
			return effectFrameItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			NetworkImageView ivImage;
			CustomeTextView tvText;

			Holder(View view) {
				ivImage = (NetworkImageView) view
						.findViewById(R.id.frame_adapter_iv_image);
				tvText = (CustomeTextView) view
						.findViewById(R.id.frame_adapter_tv_title);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.frame_adapter, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.ivImage.setImageUrl(getItem(position).FrameThumbImgPath,
					imageLoader);

			return convertView;
		}
	}

	/**
	 * Wires the tab buttons, the colour and opacity panels, the shared list, the save and back
	 * buttons, and both sliders. Each tab click moves the arrow and sets tvBorderLabel, which the
	 * list click handler and sliders later read to decide their mode.
	 */
	private void setActionListeners() {
		// Restore runs only after the user confirms in the dialog. It records a "Restore" event
		// first.
		ibRestore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelConfirmAlert(
						getResources().getString(
								R.string.string_are_you_sure_you_want_to_restore_this_image),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								sendEventAction("Restore", "", "", null);
								restoreImage();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

			}
		});
		// Borders tab. It shows the border list and turns off editing of the text and sticker
		// overlays so their handles are hidden.
		ibFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivArrow.setX(ibFrame.getX() + ibFrame.getWidth() / 4);
				ivArrow.setY(ibFrame.getY() + (ibFrame.getHeight() + arrowOffset));
				tvBorderLabel
						.setText(getResources()
								.getString(
										R.string.activity_border_and_font_text_border));
				hlvFramesAndFont.setAdapter(adapter);
				hlvFramesAndFont.setVisibility(View.VISIBLE);
				sbBritness.setVisibility(View.GONE);
				linValueIndicator.setVisibility(View.GONE);
				hideTextItem();
				hideStickerItem();
			}
		});
		// Text tab. It re-enables an existing overlay, or creates one the first time, and fills
		// the shared list with the four text tools.
		ibFont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivArrow.setX(ibFont.getX() + ibFont.getWidth() / 4);
				ivArrow.setY(ibFont.getY() + (ibFont.getHeight() + arrowOffset));
				tvBorderLabel
						.setText(getResources()
								.getString(
										R.string.activity_border_and_font_text_text));
				sbBritness.setVisibility(View.GONE);
				linValueIndicator.setVisibility(View.GONE);
				hideStickerItem();
				
				if (tvTestText != null) {
					tvTestText.setEnabled(true);
					tvTestText.setCursorVisible(true);
					singleFinger.showBackground();
				}
				hlvFramesAndFont.setVisibility(View.VISIBLE);
				editingAdapter.setDatalist(textItemsArray);
				hlvFramesAndFont.setAdapter(editingAdapter);
				// The label was set to the text title just above, so in practice the overlay is
				// created whenever tvTestText is null.
				if (tvBorderLabel.getText()
						.equals(getResources()
								.getString(
										R.string.activity_border_and_font_text_text))
						&& tvTestText == null) {
					// The text overlay is created only once. textRoot is kept so that delete,
					// hideTextItem and restore can remove it from linImageContainer.
					textRoot = getLayoutInflater().inflate(R.layout.textediting, null);
					singleFinger = (SingleFingerView) textRoot
							.findViewById(R.id.text_singleFingerView);
					FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					linImageContainer.addView(textRoot, parms);
					tvTestText = singleFinger.getTextView();
					btnDeleteTV = singleFinger.getDeleteButton();
					// Choosing yes removes the overlay and resets the text colour and font.
					// textRoot keeps its old reference, but tvTestText becomes null, so the next
					// font tab tap builds a fresh overlay.
					btnDeleteTV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BorderAndFontActivity.this);
							builder.setTitle(getResources().getString(R.string.string_delete_this_text));
							builder.setPositiveButton(
									android.R.string.yes,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											linImageContainer.removeView(textRoot);
											tvTestText = null;
											COLOR_TEXT = "";
											typeface = android.graphics.Typeface.DEFAULT;
											typefacePosition = 0;
										}
									});

							builder.setNegativeButton(
									android.R.string.no,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							AlertDialog dialog = builder.create();
							dialog.show();

						}
					});
					// The size is given in pixels, matching the slider values that the size tool
					// writes to textSize.
					tvTestText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textSize);
					typeface = tvTestText.getTypeface();
					tvTestText.setTextColor(Color.BLACK);
					tvTestText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					// The container first takes ivMain's measured size. The branches below then
					// set it again for the current rotation.
					linImageContainer
							.setLayoutParams(new FrameLayout.LayoutParams(
									ivMain.getWidth(), ivMain.getHeight(),
									Gravity.CENTER));
					int width = ivMain.getWidth();
					int height = ivMain.getHeight();
					System.out.println("width "+width+" height "+height+" rotation "+ImageRotationAngle);
					// The container takes the image's size, swapping width and height at 90 or 270
					// degrees. For example, 600x800 shown turned gives an 800x600 container, while
					// ivMain stays 600x800.
					if (height > width) {
						if (ImageRotationAngle == 90 || ImageRotationAngle == 270) {
							linImageContainer
									.setLayoutParams(new FrameLayout.LayoutParams(
											height, width, Gravity.CENTER));
							ivMain.setLayoutParams(new FrameLayout.LayoutParams(
									width, height, Gravity.CENTER));
						} else {
							linImageContainer
									.setLayoutParams(new FrameLayout.LayoutParams(
											width, height, Gravity.CENTER));
							ivMain.setLayoutParams(new FrameLayout.LayoutParams(
									width, height, Gravity.CENTER));
						}
					} else {
						if (ImageRotationAngle == 0 || ImageRotationAngle == 180) {
							linImageContainer
									.setLayoutParams(new FrameLayout.LayoutParams(
											width, height, Gravity.CENTER));
							ivMain.setLayoutParams(new FrameLayout.LayoutParams(
									width, height, Gravity.CENTER));
						} else {
							linImageContainer
									.setLayoutParams(new FrameLayout.LayoutParams(
											height, width, Gravity.CENTER));
							ivMain.setLayoutParams(new FrameLayout.LayoutParams(
									width, height, Gravity.CENTER));
						}
					}
				}
			}
		});
		// Closes the colour and opacity panels without changing the text.
		ibColorCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linColorCont.setVisibility(View.GONE);
				lin_text_opa.setVisibility(View.GONE);
				hlvFramesAndFont.setVisibility(View.VISIBLE);
			}
		});
		// Stores the picked colour and applies it to the text. It also paints the opacity bar as a
		// gradient from black to that colour, and the round swatch in that colour.
		ibColorOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				COLOR_CODE = cpPicker.getColor();
				if (tvTestText != null) {
					tvTestText.setTextColor(COLOR_CODE - 16777216);
					lin_text_opa.setVisibility(View.GONE);
				}
				linColorCont.setVisibility(View.GONE);
				hlvFramesAndFont.setVisibility(View.VISIBLE);

				GradientDrawable gd = new GradientDrawable(
						GradientDrawable.Orientation.RIGHT_LEFT, new int[] {
								Color.BLACK, cpPicker.getColor() });
				GradientDrawable dr = (GradientDrawable) getResources()
						.getDrawable(R.drawable.text_round);
				dr.setColor(cpPicker.getColor());
				lin_text_round.setBackground(dr);
				sbTextOpa.setProgressDrawable(gd);

			}
		});

		// Closes the opacity panel. The alpha already pushed into cpPicker by the slider is kept.
		ibOpaCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lin_text_opa.setVisibility(View.GONE);
				hlvFramesAndFont.setVisibility(View.VISIBLE);
			}
		});

		// sbTextOpa has already written the alpha into cpPicker through setMyAlpha, so the colour
		// read here includes the chosen opacity and goes straight onto the text.
		ibOpaOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				COLOR_CODE = cpPicker.getColor();
				if (tvTestText != null) {
					tvTestText.setTextColor(COLOR_CODE);
				}
				hlvFramesAndFont.setVisibility(View.VISIBLE);
				lin_text_opa.setVisibility(View.GONE);
			}
		});
		// One handler for every adapter the list can hold. The adapter type selects sticker,
		// border or editing. For the editing adapter, the label text tells text tools apart from
		// the tools and filters panels.
		hlvFramesAndFont
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (parent.getAdapter() instanceof StickerAdapter) {
							applySticker(position);
						} else if (parent.getAdapter() instanceof BorderAdapter) {
							applyBorder(position);

						} else if (parent.getAdapter() instanceof EditingAdapter) {

							if (tvBorderLabel.getText().toString().equals(getResources().getString(R.string.activity_border_and_font_text_text))) {
								applyText(position);
							} else {
								// Tools and filters share this path. The branches below tell
								// enhance, slider tools, rotate and filters apart by the item's
								// TitleId and the label.
								currentEffectItem = ((EffectListItem) parent
										.getItemAtPosition(position));
								addEffectEvent();
								// Enhance has no slider value, so only the other tools move the
								// slider to their stored value.
								if (currentEffectItem.TitleId != R.string.enhance) {
									sbBritness
											.setProgress(currentEffectItem.Value);
								}
								if (currentEffectItem.TitleId == R.string.enhance) {
									// Enhance has no slider. It stores what ivMain shows, reloads
									// GPUImage from the container and shows the enhanced result at
									// once.
									BitmapBeanContainer.getBitmapBeanContainer()
											.setBitmap(
													Ion.with(ivMain).getBitmap());
									mGPUImageForProcessing
											.setImage(Bitmap
													.createBitmap(BitmapBeanContainer
															.getBitmapBeanContainer()
															.getBitmap(
																	currentImageLocalPath)));
									// Enhance uses a fixed filter type rather than a lookup by
									// name, and it leaves FilterPosition unchanged.
									filter = imageFilters.createFilterForType(
											BorderAndFontActivity.this,
											ImageFilters.FilterType.ENHANCE);
									switchFilterTo(filter);
									mGPUImageForProcessing
											.getBitmapWithFilterApplied();
									if(mGPUImageForProcessing
											.getBitmapWithFilterApplied() !=null){
										ivMain.setImageBitmap(mGPUImageForProcessing
												.getBitmapWithFilterApplied());
									}
								} else if (!tvBorderLabel
										.getText()
										.equals(getResources()
												.getString(
														R.string.activity_border_and_font_text_filter))
										&& currentEffectItem.TitleId != R.string.tool_effect_rotate) {
									// The steps run in this order: set the centre label, pick the
									// filter and reload the image, push the stored value into the
									// slider and adjuster, then show the slider and hide the list
									// until a tab is tapped.
									hideCenterTextOfEffect();
									saveAppliedEffect(position);
									getFilterValue();
									sbBritness.setVisibility(View.VISIBLE);
									linValueIndicator
											.setVisibility(View.VISIBLE);
									hlvFramesAndFont.setVisibility(View.GONE);
								} else if (currentEffectItem.TitleId == R.string.tool_effect_rotate) {

									// Each tap turns the image a further 90 degrees.
									applyRotateEffect(false);
								} else if (tvBorderLabel
										.getText()
										.equals(getResources()
												.getString(
														R.string.activity_border_and_font_text_filter))) {
									// Filters are found by their displayed title in filters.names.
									// With -1, meaning no match, nothing is applied and the image
									// stays as it is.
									FilterPosition = imageFilters.filters.names
											.indexOf(getString(currentEffectItem.TitleId));
									if (FilterPosition != -1) {
										filter = imageFilters
												.createFilterForType(
														BorderAndFontActivity.this,
														imageFilters.filters.filters
																.get(FilterPosition));
										switchFilterTo(filter);
										Log.i("FilterPosition "
												+ FilterPosition,
												getString(currentEffectItem.TitleId)
														+ "filter " + filter);
										if(mGPUImageForProcessing
												.getBitmapWithFilterApplied() !=null){
											ivMain.setImageBitmap(mGPUImageForProcessing
													.getBitmapWithFilterApplied());
										}
									}
								} else if (currentEffectItem.TitleId != R.string.enhance) {
									getFilterValue();
									sbBritness.setVisibility(View.VISIBLE);
									linValueIndicator
											.setVisibility(View.VISIBLE);
									hlvFramesAndFont.setVisibility(View.GONE);
								}
							}
						}
					}
				});

		// Save button. It flattens the current view of photo, border, sticker and text into one
		// bitmap, then saves it as a collage or uploads it.
		btnBorderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = ProgressDialog.show(
						BorderAndFontActivity.this,
						getResources()
								.getString(R.string.text_please_wait),
						getResources()
								.getString( 
										R.string.string_uploading_image));
				// Handles and cursors are hidden first, so they do not appear in the snapshot
				// taken next.
				hideTextItem();
				hideStickerItem();

				// Turning the drawing cache off releases the cached bitmap, so it is copied with
				// createBitmap before the cache is disabled.
				linImageContainer.setDrawingCacheEnabled(true);
				linImageContainer
						.setDrawingCacheQuality(FrameLayout.DRAWING_CACHE_QUALITY_HIGH);
				// The flattened image goes into the shared container. The collage save and
				// UploadTask then read it back through getBitmap(currentImageLocalPath).
				BitmapBeanContainer.getBitmapBeanContainer().setBitmap(
						Bitmap.createBitmap(linImageContainer.getDrawingCache()));
				linImageContainer.setDrawingCacheEnabled(false);
				// Collages are saved on the device at once. Any other image goes to UploadTask,
				// which dismisses the dialog when it finishes.
				if (getIntent().getStringExtra("place_name").equals(
						Const.DIR_MY_Collage)) {
					saveCollageImageLocalPath(
							BitmapBeanContainer.getBitmapBeanContainer()
									.getBitmap(currentImageLocalPath),
							Const.POSITION);
					dialog.dismiss();
					showOkAlert(
							getResources()
									.getString(
											R.string.string_image_saved_successfully_alert),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									finish();
								}
							});
				} else {
					new UploadTask(dialog)
							.execute();
				}
			}
		});
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BorderAndFontActivity.this.onBackPressed();
			}
		});
		// Stickers tab. The arrow sits 15 pixels higher than under the other tabs, and an existing
		// sticker is made editable again.
		ibBritness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEventAction("Sticker", "", "", null);
				ivArrow.setX(ibBritness.getX() + ibBritness.getWidth() / 4);
				ivArrow.setY(ibBritness.getY() + ibBritness.getHeight()
						+ arrowOffset - 15);
				hlvFramesAndFont.setVisibility(View.VISIBLE);
				sbBritness.setVisibility(View.GONE);
				linValueIndicator.setVisibility(View.GONE);
				tvBorderLabel
						.setText(getResources()
								.getString(
										R.string.activity_border_and_font_text_sticker));
				hideTextItem();
				if (stickerView != null) {
					stickerView.showBackground();
					stickerView.getImageView().setEnabled(true);
				}
				hlvFramesAndFont.setAdapter(stickerAdapter);

			}
		});

		// Tools tab. The editing adapter switches to the tools list, and the text and sticker
		// handles are hidden.
		ibSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivArrow.setX(ibSetting.getX() + ibSetting.getWidth() / 4);
				ivArrow.setY(ibSetting.getY()
						+ (ibSetting.getHeight() + arrowOffset));
				sbBritness.setVisibility(View.GONE);
				linValueIndicator.setVisibility(View.GONE);
				hlvFramesAndFont.setVisibility(View.VISIBLE);
				tvBorderLabel
						.setText(getResources()
								.getString(
										R.string.activity_border_and_font_text_tools));
				hlvFramesAndFont.setAdapter(editingAdapter);
				editingAdapter.setDatalist(imageFilters.toolsListItem);
				hideTextItem();
				hideStickerItem();
			}
		});

		// Effects tab. It is the same as the tools tab but with the filter list, and the label set
		// here is what makes item clicks apply filters directly.
		ibEffects.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivArrow.setX(ibEffects.getX() + ibEffects.getWidth() / 4);
				ivArrow.setY(ibEffects.getY()
						+ (ibEffects.getHeight() + arrowOffset));
				sbBritness.setVisibility(View.GONE);
				linValueIndicator.setVisibility(View.GONE);
				hlvFramesAndFont.setVisibility(View.VISIBLE);
				tvBorderLabel
						.setText(getResources()
								.getString(
										R.string.activity_border_and_font_text_filter));
				hlvFramesAndFont.setAdapter(editingAdapter);
				editingAdapter.setDatalist(imageFilters.filterListItem);
				hideTextItem();
				hideStickerItem();

			}
		});
		// Dragging only updates the picker's alpha and the swatch. The text itself changes only
		// when the opacity OK button is pressed.
		sbTextOpa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				OPACITY = progress;
				cpPicker.setMyAlpha(OPACITY);
				GradientDrawable dr = (GradientDrawable) getResources()
						.getDrawable(R.drawable.text_round);
				dr.setColor(cpPicker.getColor());
				lin_text_round.setBackground(dr);
			}
		});
		// One slider with two roles: in text mode it sets the font size, and in every other mode
		// it drives mFilterAdjuster.
		sbBritness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the value is saved into the current item, so getFilterValue can
				// restore it later. The rendered result is then shown in ivMain, except in text
				// mode.
				if (FilterPosition != -1) {
					if (currentEffectItem != null) {
						currentEffectItem.Value = seekBar.getProgress();
					}
					if (tvBorderLabel.getText().toString()
							.equals(getResources().getString(R.string.tool_effect_lux))) {
						luxValue = seekBar.getProgress();
					}
					if (!tvBorderLabel
							.getText()
							.toString()
							.equals(getResources().getString(
									R.string.activity_border_and_font_text_text))
							&& (mGPUImageForProcessing
									.getBitmapWithFilterApplied() != null)) {
						ivMain.setImageBitmap(mGPUImageForProcessing
								.getBitmapWithFilterApplied());
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				if (tvBorderLabel
						.getText()
						.toString()
						.equals(getResources().getString(
								R.string.activity_border_and_font_text_text))) {
					// Tag 1 is set by the size tool in applyText. Sizes of 5 or less, and changes
					// made by setProgress in code, are ignored, so the smallest size a drag can
					// set is 6 px.
					int tag = (Integer) cpPicker.getTag();
					if (tvTestText != null && tag == 1 && progress > 5
							&& fromUser) {
						textSize = progress;
						System.out.println("size "+textSize);
						tvTestText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								progress);
					}
				} else {
					// Vignette runs the slider backwards. With a maximum of 100, a progress of 30
					// is sent to the adjuster as 70.
					if (mFilterAdjuster != null && FilterPosition != -1) {
						if (imageFilters.filters.names.get(FilterPosition)
								.equalsIgnoreCase(getString(R.string.tool_effect_vignette))) {
							progress = seekBar.getMax() - progress;
						}
						mFilterAdjuster.adjust(progress);
						// requestRender redraws with the adjusted filter. The result is put into
						// ivMain only when the finger is lifted, in onStopTrackingTouch.
						mGPUImageForProcessing.requestRender();
					}

				}

			}
		});

	}

	/**
	 * Resets the text style and empties the shared bitmap container. It runs when leaving without
	 * saving and after a successful upload, so the next screen does not see this edit.
	 */
	private void reSetView() {
		OPACITY = 100;
		COLOR_TEXT = "";
		COLOR_CODE = -9474196;
		typeface = android.graphics.Typeface.DEFAULT;
		TypefaceName = "Default";
		typefacePosition = 0;
		BitmapBeanContainer.getBitmapBeanContainer().clearBitmap();
	}

	/**
	 * A text overlay with only blank text is removed and its style reset. One with text only hides
	 * its handles and stops taking input.
	 */
	private void hideTextItem() {
		if (tvTestText != null) {
			if (tvTestText.getText().toString().trim().length() > 0) {

				singleFinger.hideBackground();
				tvTestText.setCursorVisible(false);
				tvTestText.setEnabled(false);
			} else {
				linImageContainer.removeView(textRoot);
				tvTestText = null;
				COLOR_TEXT = "";
				typeface = android.graphics.Typeface.DEFAULT;
				typefacePosition = 0;
			}
		}
	}

	/**
	 * Hides the sticker's frame and handles and stops touch on its image. The sticker stays in the
	 * container.
	 */
	private void hideStickerItem() {
		if (stickerView != null) {
			stickerView.hideBackground();
			stickerView.getImageView().setEnabled(false);
		}
	}

	/**
	 * tvCentre is shown for tools whose neutral value is the middle of the slider. The five
	 * one-sided tools listed here start at 0, which matches the values restore sets for each tool.
	 */
	private void hideCenterTextOfEffect() {
		if (currentEffectItem.TitleId != R.string.tool_effect_vignette
				&& currentEffectItem.TitleId != R.string.tool_effect_tilt_shift_l
				&& currentEffectItem.TitleId != R.string.tool_effect_tilt_shift_r
				&& currentEffectItem.TitleId != R.string.tool_effect_highlight
				&& currentEffectItem.TitleId != R.string.tool_effect_shadow) {
			tvCentre.setVisibility(View.VISIBLE);
		} else {
			tvCentre.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Title of the active panel. Its text is compared with string resources all through the class
	 * to decide the current mode.
	 */
	CustomeTextView tvBorderLabel;

	CustomeTextView btnBorderButton;

	/**
	 * Base64 text of the uploaded JPEG, written by UploadTask before the request body is built.
	 */
	String sbyteArray = "";
	/**
	 * Progress dialog for the save. The callbacks and UploadTask dismiss it.
	 */
	private ProgressDialog dialog;

	@Override
	public void onBackPressed() {
		if (sm.isMenuShowing()) {
			sm.toggle(false);
		} else {
			// Leaving without saving asks for confirmation first. Yes hides the text handles,
			// resets the text style and the shared bitmap, and finishes.
			showCancelConfirmAlert(
					getResources().getString(
							R.string.string_dont_save_the_changes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (tvTestText != null) {

								singleFinger.hideBackground();
							}
							reSetView();
							BorderAndFontActivity.this.finish();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Server replies come as JSON with ResponseCode and ResponseMessage, and "000" is treated as
	 * success. The method name then picks the handler: upload, borders or graphics. Any other code
	 * dismisses the dialog and shows the server message.
	 */
	@Override
	public void successCBwithMethod(String mMethod, String mResponse) {
		try {
			if (mResponse != null) {
				JSONObject Jresponse = new JSONObject(mResponse);
				String responseCode = Jresponse.getString("ResponseCode");
				String responseMessage = Jresponse.getString("ResponseMessage");
				System.out.println("responseCode-> " + responseCode
						+ " responseMessage-> " + responseMessage);
				if (responseCode.equalsIgnoreCase("000")) {
					// A finished upload resets the edit state and closes the screen after the user
					// confirms the alert.
					if (mMethod.equalsIgnoreCase(Const.URL_FILE_UPLOAD_REST)) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						System.out.println("==============>after upload");
						reSetView();
						showOkAlert(
								getResources()
										.getString(
												R.string.string_image_saved_successfully_alert),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										BorderAndFontActivity.this.finish();
									}
								});
					}else if (mMethod.equalsIgnoreCase(Const.URL_GetPartnerBorderV1)) {
					// Each border is stored with its location IDs. Spaces in paths become %20, so
					// "a b.png" becomes "a%20b.png". LocationIDs lose all whitespace and are split
					// on commas, so " 3, 4 " gives ["3","4"]. split returns at least one element,
					// so the length check does not skip any row.
					JSONArray borderArray = Jresponse.getJSONArray("Data");
					if (borderArray.length() > 0) {
					for (int i = 0; i < borderArray.length(); i++) {
						JSONObject borderObjct = borderArray.getJSONObject(i);
						String framePath = borderObjct.getString(
								"BorderFilePath").replaceAll(" ", "%20");
						String frameThumbPath = borderObjct.getString(
								"BorderThumbnailFilePath").replaceAll(" ",
								"%20");
						String frameName = borderObjct.getString("BorderName");
						String locationIDsString = borderObjct.getString("LocationIDs");
						String formatedlocationIDsString = locationIDsString.replaceAll("\\s+","");
						String[] locationIDsArray = formatedlocationIDsString.split(",");
						int frameID = borderObjct.getInt("BorderID");
						int frameSiteId = borderObjct.getInt("SiteID");
						int frameVenueId = borderObjct.getInt("VenueID");
						if(locationIDsArray.length > 0){
							DataAccessManager.insertBorderData(frameName, frameID,
									frameThumbPath, framePath, locationIDsArray,frameSiteId,frameVenueId);
						}
					}
					// After storing, the list is rebuilt with the same collage and stock shot
					// rules as prepareViews and added to effectFrameItem.
					List<List<String>> list = new ArrayList<List<String>>();
					if(Const.ISCOLLAGE){
						List<List<String>> allFrameList = DataAccessManager.getFrameData();
						if (allFrameList != null && allFrameList.size() > 0) {
							for (List<String> frame : allFrameList) {
								boolean isFrameAlreadyAdded = false;
								if (list.size() > 0) {
									for (List<String> selectedFrame : list) {
										if (selectedFrame.get(1).equals(frame.get(1))) {
											isFrameAlreadyAdded = true;
										}
									}
								}
								if (!isFrameAlreadyAdded) {
									list.add(frame);
								}
							}

						}
					}else{
						if (isStockShot != null) {
							if (isStockShot.equals("0")) {
								list = DataAccessManager.getBorderDataWithLocationID(imageLocationID);
							} else if (isStockShot.equals("1")) {
								if (stockShotLevel.equals("VenueLevel")) {
									list = DataAccessManager.getFrameDataWithVenueID(Integer.parseInt(imageLocationID));
								} else if (stockShotLevel.equals("SiteLevel")) {
									list = DataAccessManager.getFrameDataWithSiteID(Integer.parseInt(imageLocationID));
								}
							}
						}
					}
					
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							List<String> frameDetail = list.get(i);
							FrameListItem FrameData = new FrameListItem(
									frameDetail.get(2), frameDetail.get(3),
									frameDetail.get(0),
									Integer.valueOf(frameDetail.get(1)),
									Integer.valueOf(frameDetail.get(5)),
									Integer.valueOf(frameDetail.get(6)));
							effectFrameItem.add(FrameData);
						}
					}
					hlvFramesAndFont.setAdapter(adapter);

				} else {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.string_no_borders_available),
									Toast.LENGTH_SHORT).show();
				}
				// The graphics request is sent after every successful border reply, even when no
				// borders came back. This is the only place stickers are fetched from the server.
				String partnerUserId = DataAccessManager.getPartnerUserIdByKey(
						getApplicationContext());
				CommunicationHandler.getInstance(this, this)
						.CallWSForGetPartenerGraphics(partnerUserId);
			} else if (mMethod
					.equalsIgnoreCase(Const.URL_GetPartnerGraphicsV1)) {
				// Graphics are stored like borders, but insertStickerData takes the venue ID
				// before the site ID, the opposite order to insertBorderData.
				JSONArray borderArray = Jresponse.getJSONArray("Data");
				if (borderArray.length() > 0) {
				for (int i = 0; i < borderArray.length(); i++) {
					JSONObject borderObjct = borderArray.getJSONObject(i);
					String framePath = borderObjct
							.getString("GraphicFilePath").replaceAll(" ",
									"%20");
					String frameName = borderObjct.getString("GraphicName");
					int frameID = borderObjct.getInt("GraphicID");
					String locationIDsString = borderObjct.getString("LocationIDs");
					String formatedlocationIDsString = locationIDsString.replaceAll("\\s+","");
					String[] locationIDsArray = formatedlocationIDsString.split(",");
					int frameSiteID = borderObjct.getInt("SiteID");
					int frameVenueID = borderObjct.getInt("VenueID");
					DataAccessManager.insertStickerData(frameName, frameID,
							framePath,locationIDsArray,frameVenueID,frameSiteID);
				}
					// The sticker list is rebuilt with the same rules as in prepareViews and added
					// to effectFrameItem's sticker counterpart, effectStickerItem.
					List<List<String>> list = new ArrayList<List<String>>();
					if(Const.ISCOLLAGE){
						List<List<String>> allStickerList = DataAccessManager.getStickerData();
						if (allStickerList != null && allStickerList.size() > 0) {
							for (List<String> sticker : allStickerList) {
								boolean isStickerAlreadyAdded = false;
								if (list.size() > 0) {
									for (List<String> selectedSticker : list) {
										if (selectedSticker.get(1).equals(sticker.get(1))) {
											isStickerAlreadyAdded = true;
										}
									}
								}
								if (!isStickerAlreadyAdded) {
									list.add(sticker);
								}
							}

						}
					}else{
						if (isStockShot != null) {
							if (isStockShot.equals("0")) {
								list = DataAccessManager
										.getGraphicsDataWithLocationID(imageLocationID);
							} else if (isStockShot.equals("1")) {
								if (stockShotLevel.equals("VenueLevel")) {
									list = DataAccessManager.getStickerDataWithVenueID(Integer
											.parseInt(imageLocationID));
								} else if (stockShotLevel.equals("SiteLevel")) {
									list = DataAccessManager.getStickerDataWithSiteID(Integer
											.parseInt(imageLocationID));
								}
							}
						}
					}
					
					if (list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							List<String> StickerDetail = list.get(i);
							FrameListItem StickerData = new FrameListItem("",StickerDetail.get(2),StickerDetail.get(0),Integer.valueOf(StickerDetail.get(1)),Integer.valueOf(StickerDetail.get(4)),Integer.valueOf(StickerDetail.get(5)));
							effectStickerItem.add(StickerData);
							}
					}	
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.string_no_stickers_available),
							Toast.LENGTH_SHORT).show();
				}
			} else if (mMethod
					.equalsIgnoreCase(Const.URL_GetEditDetail)) {
				mResponse.replace("\\", "");
			}
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(this, responseMessage, Toast.LENGTH_SHORT)
					.show();

			}
		}
		} catch (JSONException e) {
			Log.e("Exception",e.getLocalizedMessage());
		}
	}

	/**
	 * For a failed upload, UploadTask has already written the edited file on the device, so the
	 * user is told it was saved locally and the screen closes. Other failures only show the error
	 * text.
	 */
	@Override
	public void failureCBwithMethod(String mMethod, String mError) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mMethod.equalsIgnoreCase(Const.URL_FILE_UPLOAD_REST)) {
			showOkAlert(
					getResources().getString(
							R.string.string_image_saved_locally_alert),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		} else {
			Toast.makeText(
							getApplicationContext(),
							mError,
							Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void cacheCBwithMethod(String mMethod, String mResponse) {

	}

	/**
	 * filter is the one most recently created. mFilter is the one actually set on GPUImage, and
	 * mFilterAdjuster wraps mFilter so the slider can change it.
	 */
	public GPUImageFilter filter;
	private GPUImageFilter mFilter;
	private GPUImage mGPUImageForProcessing;
	private ImageFilters.FilterAdjuster mFilterAdjuster;
	private ImageFilters imageFilters;
	private String isStockShot;
	private String stockShotLevel;

	/**
	 * Replaces the GPUImage filter only when none is set yet, when the new filter is of a
	 * different class, or when the label reads "Filter". Otherwise the current filter and its
	 * adjuster stay, so picking the same kind of tool again keeps its settings.
	 */
	private void switchFilterTo(final GPUImageFilter filter) {
		if (mFilter == null
				|| (filter != null && !mFilter.getClass().equals(
						filter.getClass()))
				|| tvBorderLabel.getText().equals("Filter")) {
			mFilter = filter;
			mGPUImageForProcessing.setFilter(mFilter);
			mFilterAdjuster = new ImageFilters.FilterAdjuster(mFilter);
			mGPUImageForProcessing.requestRender();
		}
	}

	/**
	 * Moves the slider to the item's stored value and applies that value to the adjuster.
	 * setProgress also fires onProgressChanged with fromUser false, which in filter mode calls
	 * adjust again.
	 */
	private void getFilterValue() {
		if (mFilterAdjuster != null) {
			System.out.println("filter "+getString(currentEffectItem.TitleId) + " value "+currentEffectItem.Value );
			sbBritness.setProgress(currentEffectItem.Value);
			mFilterAdjuster.adjust(currentEffectItem.Value);
		}
	}

	@Override
	public void onColorChanged(int color) {
	}

	/**
	 * Collages reload the original from the file path in the image bean, on the UI thread. Other
	 * images ask the server for the original URL and download it. Both paths then clear the
	 * overlays, rotation, border and text state and return to the borders tab.
	 */
	private void restoreImage() {
		if (getIntent().getStringExtra("place_name").equals(
				Const.DIR_MY_Collage)) {
			final ProgressDialog dialog = ProgressDialog.show(
					BorderAndFontActivity.this,
					getResources()
							.getString(R.string.text_please_wait),
					getResources()
							.getString(R.string.string_loading));
			dialog.setCancelable(false);
			String filePath = "";
			filePath = ImageBeanContainer
					.getImageBeanContainer().getImageDetailBean(albumId)
					.get(Const.POSITION).getImageUrl();
			if (filePath != null && !filePath.trim().equals("")) {
				// decodeFile returns null when the file is missing or cannot be decoded. That case
				// falls through to the error toast.
				Bitmap Tempbitmap = BitmapFactory.decodeFile(filePath);
				if (Tempbitmap != null) {
					// Layouts go back to wrap content, so the sizes fitted for a rotation no
					// longer apply.
					linImageContainer
							.setLayoutParams(new FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					ivMain.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					lin_back.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
					BitmapBeanContainer.getBitmapBeanContainer().setBitmap(
							Bitmap.createBitmap(Tempbitmap));
					ivMain.setImageBitmap(Tempbitmap);
					mGPUImageForProcessing.setImage(Tempbitmap);
					FilterPosition = imageFilters.filters.names
							.indexOf(getString(R.string.filter_effect_normal));
					filter = imageFilters.createFilterForType(
							BorderAndFontActivity.this,
							imageFilters.filters.filters.get(FilterPosition));
					switchFilterTo(filter);

					// textRoot is removed but not nulled. tvTestText is set to null below, so the
					// font tab builds a new overlay.
					if (textRoot != null) {
						linImageContainer.removeView(textRoot);
					}

					if (stickerRoot != null) {
						linImageContainer.removeView(stickerRoot);
						stickerRoot = null;
					}
					OPACITY = 100;
					COLOR_CODE = -9474196;
					typeface = android.graphics.Typeface.DEFAULT;
					TypefaceName = "Default";
					typefacePosition = 0;
					tvTestText = null;

					COLOR_TEXT = "";
					ivMain.setRotation(0);
					lin_back.setRotation(0);
					lin_back.setBackgroundResource(0);
					textSize = 50;
					ImageRotationAngle = 0;
					luxValue = 50;
					ivArrow.setX(ibFrame.getX() + ibFrame.getWidth() / 4);
					ivArrow.setY(ibFrame.getY() + (ibFrame.getHeight() + arrowOffset));
					tvBorderLabel
							.setText(getResources()
									.getString(
											R.string.activity_border_and_font_text_border));
					hlvFramesAndFont.setAdapter(adapter);
					hlvFramesAndFont.setVisibility(View.VISIBLE);
					sbBritness.setVisibility(View.GONE);
					linValueIndicator.setVisibility(View.GONE);
					// Passing true lays the views out again at angle 0 without adding another 90
					// degrees.
					applyRotateEffect(true);
					// Tool values go back to their neutral points: 50 for centred tools and 0 for
					// the five one-sided tools, the same split hideCenterTextOfEffect uses.
					for (int i = 0; i < imageFilters.toolsListItem.size(); i++) {
						EffectListItem item = imageFilters.toolsListItem.get(i);
						if (item.TitleId != R.string.tool_effect_vignette
								&& item.TitleId != R.string.tool_effect_tilt_shift_l
								&& item.TitleId != R.string.tool_effect_tilt_shift_r
								&& item.TitleId != R.string.tool_effect_highlight
								&& item.TitleId != R.string.tool_effect_shadow) {
							item.Value = 50;
						} else {
							item.Value = 0;
						}
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.string_error_in_collage_image_restoring),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources()
								.getString(
										R.string.string_error_in_collage_image_restoring),
						Toast.LENGTH_SHORT).show();
			}
			// This path does all its work on the UI thread, so the dialog is dismissed before
			// control returns.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			if (NetworkReachability.isNetworkAvailable(BorderAndFontActivity.this)) {
				final ProgressDialog dialog = ProgressDialog.show(
						BorderAndFontActivity.this,
						getResources()
								.getString(
										R.string.text_please_wait),
						getResources().getString(R.string.string_loading));
				dialog.setCancelable(false);
				int ImgId = ImageBeanContainer
						.getImageBeanContainer().getImageDetailBean(albumId)
						.get(Const.POSITION).getImageId();
				final int IsStockShot = ImageBeanContainer
						.getImageBeanContainer().getImageDetailBean(albumId)
						.get(Const.POSITION).getIsStockShot();
				// Images copied into the user's album are restored through the ID of the image
				// they were copied from.
				if (DataAccessManager.isImageFromMyAlbum(ImgId)) {
					ImgId = Integer.parseInt(DataAccessManager.getImageOriginalId(ImgId));
				}
				CommunicationHandler.getInstance(
						new CommunicationHandler.CommunicationHandlerCallBack() {

							@Override
							public void successCBwithMethod(String mMethod,
									String mResponse) {
								if (mResponse != null) {
									try {
										JSONObject Jresponse = new JSONObject(
												mResponse);
										String ResponseCode = Jresponse
												.getString("ResponseCode");
										String ResponseMessage = Jresponse
												.getString("ResponseMessage");
										System.out
												.println("responseCode-> "
														+ ResponseCode
														+ " responseMessage-> "
														+ ResponseMessage);
										if (ResponseCode
												.equalsIgnoreCase("000")) {
											if (mMethod
													.equalsIgnoreCase(Const.URL_RESTORE)) {
												String url = Jresponse
														.getJSONObject("Data")
														.getString("ImageUrl")
														.replaceAll(" ", "%20");
												System.out
														.println("Original Image Path "
																+ url);
												// Volley scales the download down to fit within 600
												// by 600, keeping the aspect ratio. For example, a
												// 1200x1600 image comes back at about 600x800.
												ImageRequest req = new ImageRequest(
														url,
														new Response.Listener<Bitmap>() {
															@Override
															public void onResponse(
																	Bitmap response) {
																if (response != null) {
																	BitmapBeanContainer
																			.getBitmapBeanContainer()
																			.setBitmap(
																					Bitmap.createBitmap(response));
																	ivMain.setImageBitmap(response);
																	mGPUImageForProcessing
																			.setImage(response);
																	FilterPosition = imageFilters.filters.names
																			.indexOf(getString(R.string.filter_effect_normal));
																	filter = imageFilters
																			.createFilterForType(
																					BorderAndFontActivity.this,
																					imageFilters.filters.filters
																							.get(FilterPosition));
																	switchFilterTo(filter);
																	if (textRoot != null) {
																		linImageContainer
																				.removeView(textRoot);
																	}
																	if (stickerRoot != null) {
																		linImageContainer
																				.removeView(stickerRoot);
																		stickerRoot = null;
																	}
																	System.out
																			.println("===========layout requested");
																	// One LayoutParams object is shared by the
																	// container, ivMain and lin_back.
																	FrameLayout.LayoutParams reParms = new FrameLayout.LayoutParams(
																			ViewGroup.LayoutParams.WRAP_CONTENT,
																			ViewGroup.LayoutParams.WRAP_CONTENT,
																			Gravity.CENTER);
																	linImageContainer
																			.setLayoutParams(reParms);
																	ivMain.setLayoutParams(reParms);
																	lin_back.setLayoutParams(reParms);
																	OPACITY = 100;
																	COLOR_CODE = -9474196;
																	typeface = android.graphics.Typeface.DEFAULT;
																	TypefaceName = "Default";
																	typefacePosition = 0;
																	tvTestText = null;
																	COLOR_TEXT = "";
																	ivMain.setRotation(0);
																	lin_back.setRotation(0);
																	lin_back.setBackgroundResource(0);
																	textSize = 50;
																	ImageRotationAngle = 0;
																	luxValue = 50;
																	ivArrow.setX(ibFrame
																			.getX()
																			+ ibFrame
																					.getWidth()
																			/ 4);
																	ivArrow.setY(ibFrame
																			.getY()
																			+ (ibFrame
																					.getHeight() + arrowOffset));
																	tvBorderLabel
																			.setText(getResources()
																					.getString(
																							R.string.activity_border_and_font_text_border));
																	hlvFramesAndFont
																			.setAdapter(adapter);
																	hlvFramesAndFont
																			.setVisibility(View.VISIBLE);
																	sbBritness
																			.setVisibility(View.GONE);
																	linValueIndicator
																			.setVisibility(View.GONE);
																	for (int i = 0; i < imageFilters.toolsListItem
																			.size(); i++) {
																		EffectListItem item = imageFilters.toolsListItem
																				.get(i);
																		if (item.TitleId != R.string.tool_effect_vignette
																				&& item.TitleId != R.string.tool_effect_tilt_shift_l
																				&& item.TitleId != R.string.tool_effect_tilt_shift_r
																				&& item.TitleId != R.string.tool_effect_highlight
																				&& item.TitleId != R.string.tool_effect_shadow) {
																			item.Value = 50;
																		} else {
																			item.Value = 0;
																		}
																	}
																}
																// The dialog is dismissed whether or not a bitmap
																// arrived.
																if (dialog
																		.isShowing()) {
																	dialog.dismiss();
																}
															}

														}, 600, 800, null,
														new Response.ErrorListener() {
															@Override
															public void onErrorResponse(
																	VolleyError error) {
																Toast.makeText(
																		BorderAndFontActivity.this,
																		getResources()
																				.getString(
																						R.string.string_restoring_failed),
																		Toast.LENGTH_SHORT)
																		.show();
																if (dialog
																		.isShowing()) {
																	dialog.dismiss();
																}
															}
														});
												SmartApplication.getInstance()
														.getRequestQueue()
														.add(req);
											}
										} else {
											if (dialog.isShowing()) {
												dialog.dismiss();
											}
										}
									} catch (Exception e) {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}
								} else {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							}

							@Override
							public void failureCBwithMethod(String mMethod,
									String mError) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}

							@Override
							public void cacheCBwithMethod(String mMethod,
									String mResponse) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}, BorderAndFontActivity.this).callForRestore(
						"" + ImgId, IsStockShot);
			}else{
				Toast.makeText(BorderAndFontActivity.this, getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Writes the border as a PNG under the app's Pictures folder, in <app name>/Border/<title>,
	 * and records that path for the frame ID. The title is the file name, so two frames with the
	 * same title use the same file. The PNG quality argument has no effect, because PNG is
	 * lossless.
	 */
	private void saveBorderPath(int id, String frameName, Bitmap frame) {
		try {
			File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			File file = new File(path, getApplicationContext().getString(
					R.string.app_name)
					+ "/Border/" + frameName);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			DataAccessManager
					.setFrameLocalPath(id, file.getAbsolutePath());
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("Exception",e.getLocalizedMessage());
		}

	}

	/**
	 * Only one sticker overlay exists at a time. Each pick replaces the image in the same
	 * StickerView, and the container is sized to ivMain, with width and height swapped at 90 or
	 * 270 degrees.
	 */
	private void applySticker(final int position) {
		final ProgressDialog dialog = ProgressDialog.show(
				BorderAndFontActivity.this,
				getResources()
						.getString(R.string.text_please_wait),
				getResources().getString(R.string.string_loading));
		dialog.setCancelable(false);
		if (stickerRoot == null) {
			stickerRoot = getLayoutInflater().inflate(R.layout.sticker_editing,
					null);
			stickerView = (StickerView) stickerRoot
					.findViewById(R.id.sticker_singleFingerView);
			linImageContainer.addView(stickerRoot);
		}
		FrameLayout.LayoutParams sparms;
		if (ImageRotationAngle == 0 || ImageRotationAngle == 180) {
			sparms = new FrameLayout.LayoutParams(ivMain.getWidth(),
					ivMain.getHeight());
		} else {
			sparms = new FrameLayout.LayoutParams(ivMain.getHeight(),
					ivMain.getWidth());
		}
		sparms.gravity = Gravity.CENTER;
		linImageContainer.setLayoutParams(sparms);

		ImageView btnDeleteIV = stickerView.getDeleteButton();
		final ImageView ivStickerImage = stickerView.getImageView();

		// The delete listener is set again on each call. setOnClickListener replaces the earlier
		// one, so only one listener is active.
		btnDeleteIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BorderAndFontActivity.this);
				builder.setTitle(getResources().getString(R.string.string_delete_this_sticker));
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								linImageContainer.removeView(stickerRoot);
								stickerRoot = null;
							}
						});

				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		final String FramePath = effectStickerItem.get(position).FrameImgPath;
		// A stored path counts as cached only if it is not empty, is not the text "null", and the
		// file exists. Otherwise the sticker is downloaded.
		String filePath = DataAccessManager.getStickerLocalPath(effectStickerItem.get(position).FrameID);
		boolean frameExist = false;
		if (filePath != null && !filePath.equals("")&& !filePath.equals("null")) {
			try {
				File f = new File(filePath);
				if (f.exists()) {
					frameExist = true;
				}
			} catch (Exception e) {
			}
		}
		if (frameExist == false) {
			if (NetworkReachability.isNetworkAvailable(BorderAndFontActivity.this)) {
				com.android.volley.toolbox.ImageRequest req = new com.android.volley.toolbox.ImageRequest(
						FramePath, new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap frame) {
								// The downloaded sticker is shown first, then written as a PNG
								// under <app name>/Sticker/<title>, and its path is recorded so
								// the next pick reads the file instead.
								if (frame != null) {
									try {
										ivStickerImage.setImageBitmap(frame);
										File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
										File file = new File(
												path,
												getApplicationContext()
														.getString(
																R.string.app_name)
														+ "/Sticker/"
														+ effectStickerItem
																.get(position).Title);
										file.getParentFile().mkdirs();
										FileOutputStream out = new FileOutputStream(
												file);
										frame.compress(
												Bitmap.CompressFormat.PNG, 100,
												out);
										DataAccessManager.setStickerLocalPath(
												effectStickerItem.get(position).FrameID,
														file.getAbsolutePath());
										out.flush();
										out.close();
									} catch (Exception e) {
										Log.e("Exception",e.getLocalizedMessage());
									}
									dialog.dismiss();
								}
							}
						}, 600, 600, null, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								Toast.makeText(
										BorderAndFontActivity.this,
										getResources()
												.getString(R.string.string_sticker_image_not_found),
										Toast.LENGTH_SHORT).show();
							}
						});
				SmartApplication.getInstance().getRequestQueue().add(req);
			}else{
				dialog.dismiss();
				Toast.makeText(BorderAndFontActivity.this, getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
			}
		} else {
			Bitmap sticker = BitmapFactory.decodeFile(filePath);
			ivStickerImage.setImageBitmap(sticker);
			dialog.dismiss();
		}
	}

	/**
	 * Rotation of the photo in degrees: 0, 90, 180 or 270. applyRotateEffect wraps 360 back to 0.
	 */
	private int ImageRotationAngle;
	/**
	 * Carries the chosen border as its background. It is rotated together with ivMain, so the
	 * frame turns with the photo.
	 */
	LinearLayout lin_back;

	/**
	 * Uses the cached border file when one exists, or else downloads it and caches it with
	 * saveBorderPath. It then sizes the container for the current rotation and sets the border as
	 * lin_back's background. After a download lin_back fills the container; from a cached file it
	 * takes ivMain's size.
	 */
	private void applyBorder(final int position) {
		final ProgressDialog dialog = ProgressDialog.show(
				BorderAndFontActivity.this,
				getResources()
						.getString(R.string.text_please_wait),
				getResources().getString(R.string.string_loading));
		dialog.setCancelable(false);
		final String FramePath = effectFrameItem.get(position).FrameImgPath;
		sendEventAction("Overlay", "Border", FramePath, null);
		String filePath = DataAccessManager
				.getFrameLocalPath(effectFrameItem.get(position).FrameID);
		boolean frameExist = false;

		if (filePath != null && !filePath.equals("")&& !filePath.equals("null")) {
			try {
				File f = new File(filePath);
				if (f.exists()) {
					frameExist = true;
				}
			} catch (Exception e) {
			}
		}
		if (frameExist == false) {
			if (NetworkReachability.isNetworkAvailable(BorderAndFontActivity.this)) {
				com.android.volley.toolbox.ImageRequest req = new com.android.volley.toolbox.ImageRequest(
						FramePath, new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap frame) {
								if (frame != null) {
									currentFrameUrl = FramePath;
									saveBorderPath(
											effectFrameItem.get(position).FrameID,
											effectFrameItem.get(position).Title, frame);
									Resources r = getResources();
									// The BitmapDrawable is built with the app's Resources so it
									// is scaled for the screen density.
									Drawable framedrawable = new BitmapDrawable(
											r, frame);
									int width = ivMain.getWidth();
									int height = ivMain.getHeight();
									System.out.println("width "+width+" height "+height+" rotation "+ImageRotationAngle);
									if (height > width) {
										if (ImageRotationAngle != 90 && ImageRotationAngle != 270) {
											linImageContainer
													.setLayoutParams(new FrameLayout.LayoutParams(
															width,
															height,
															Gravity.CENTER));
											ivMain.setLayoutParams(new FrameLayout.LayoutParams(
													width,
													height,
													Gravity.CENTER));
											lin_back.setLayoutParams(new FrameLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.MATCH_PARENT,
													Gravity.CENTER));
										}else{
											linImageContainer
													.setLayoutParams(new FrameLayout.LayoutParams(
															height,
															width,
															Gravity.CENTER));
											lin_back.setLayoutParams(new FrameLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.MATCH_PARENT,
													Gravity.CENTER));
											ivMain.setLayoutParams(new FrameLayout.LayoutParams(
													width,
													height,
													Gravity.CENTER));
										}	
									}else{
										if(ImageRotationAngle != 0 && ImageRotationAngle != 180){
											linImageContainer
													.setLayoutParams(new FrameLayout.LayoutParams(
															height,
															width,
															Gravity.CENTER));
											ivMain.setLayoutParams(new FrameLayout.LayoutParams(
													width,
													height,
													Gravity.CENTER));
											lin_back.setLayoutParams(new FrameLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.MATCH_PARENT,
													Gravity.CENTER));
										}else{
											linImageContainer
													.setLayoutParams(new FrameLayout.LayoutParams(
															width,
															height,
															Gravity.CENTER));
											ivMain.setLayoutParams(new FrameLayout.LayoutParams(
													width,
													height,
													Gravity.CENTER));
											lin_back.setLayoutParams(new FrameLayout.LayoutParams(
													ViewGroup.LayoutParams.MATCH_PARENT,
													ViewGroup.LayoutParams.MATCH_PARENT,
													Gravity.CENTER));
										}
									}
									lin_back.setBackground(framedrawable);
									dialog.dismiss();
								}
							}
						}, 600, 600, null, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dialog.dismiss();
								Toast.makeText(
										BorderAndFontActivity.this,
										getResources()
												.getString(
														R.string.string_border_image_not_found),
										Toast.LENGTH_SHORT).show();
							}
						});
				SmartApplication.getInstance().getRequestQueue().add(req);
			}else{
				dialog.dismiss();
				Toast.makeText(BorderAndFontActivity.this, getResources().getString(R.string.string_internet_connection_appears_to_be_online), Toast.LENGTH_SHORT).show();
			}	
		} else {
			Bitmap frame = BitmapFactory.decodeFile(filePath);
			Resources r = getResources();
			Drawable framedrawable = new BitmapDrawable(r, frame);
			int width = ivMain.getWidth();
			int height = ivMain.getHeight();
			System.out.println("width "+width+" height "+height+" rotation "+ImageRotationAngle);
			if (height > width) {
				if (ImageRotationAngle != 90 && ImageRotationAngle != 270) {
					linImageContainer
							.setLayoutParams(new FrameLayout.LayoutParams(
									width,
									height,
									Gravity.CENTER));
					ivMain.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
					lin_back.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
				}else{
					linImageContainer
							.setLayoutParams(new FrameLayout.LayoutParams(
									height,
									width,
									Gravity.CENTER));
					lin_back.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
					ivMain.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
				}	
			}else{
				if(ImageRotationAngle == 0 || ImageRotationAngle == 180){
					linImageContainer
							.setLayoutParams(new FrameLayout.LayoutParams(
									width,
									height,
									Gravity.CENTER));
					ivMain.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
					lin_back.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
				}else{
					linImageContainer
							.setLayoutParams(new FrameLayout.LayoutParams(
									height,
									width,
									Gravity.CENTER));
					ivMain.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
					lin_back.setLayoutParams(new FrameLayout.LayoutParams(
							width,
							height,
							Gravity.CENTER));
				}
			}
			lin_back.setBackground(framedrawable);
			dialog.dismiss();
		}
	}

	/**
	 * Text tools open only when there is no overlay yet or the overlay has text. An overlay with
	 * only blank text gets focus and the keyboard instead, so the user types first.
	 */
	private void applyText(final int position) {
		if (tvTestText == null
				|| tvTestText.getText().toString().trim().length() > 0) {
			if (position == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BorderAndFontActivity.this);

				builder.setTitle(getResources().getString(
						R.string.activity_border_and_font_text_font));

				// The font picker is a ListView in an AlertDialog. The dialog is stored in the
				// list's tag so the item click can close it, and the inner position argument
				// shadows the outer one.
				ListView list = new ListView(BorderAndFontActivity.this);
				list.setAdapter(new FontListAdapter());

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						AlertDialog mydialog = (AlertDialog) parent.getTag();
						if (tvTestText != null) {
							tvTestText.setTypeface(fontStyle.get(position));
							typeface = fontStyle.get(position);
							typefacePosition = position;
						}
						if (mydialog.isShowing()) {
							mydialog.dismiss();
						}
					}
				});

				builder.setView(list);
				AlertDialog dailogadd = builder.create();
				list.setTag(dailogadd);
				dailogadd.show();
			} else if (position == 1) {
				sbBritness.setVisibility(View.VISIBLE);
				linValueIndicator.setVisibility(View.VISIBLE);
				hlvFramesAndFont.setVisibility(View.GONE);
				cpPicker.setTag(1); // 1 for size (text editing)

				// setProgress in code passes fromUser false, so the size listener does not apply
				// the value again.
				sbBritness.setProgress(textSize);
			} else if (position == 2) {
				hlvFramesAndFont.setVisibility(View.GONE);
				linColorCont.setVisibility(View.VISIBLE);

			} else if (position == 3) {
				hlvFramesAndFont.setVisibility(View.GONE);
				lin_text_opa.setVisibility(View.VISIBLE);
				// The opacity slider opens at the stored value. Its listener then pushes that
				// value into the colour picker.
				sbTextOpa.setProgress(OPACITY);
			}
		} else {

			tvTestText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	/**
	 * Sends one analytics event per known tool. A TitleId that is not listed sends nothing.
	 */
	private void addEffectEvent() {
		if (currentEffectItem.TitleId == R.string.tool_effect_britness) {
			sendEventAction("Tools", "Brightness", "", null);
		} else if (currentEffectItem.TitleId == R.string.enhance) {
			sendEventAction("Tools", "Auto Enhance", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_contrast) {
			sendEventAction("Tools", "Contrast", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_lux) {
			sendEventAction("Tools", "Lux", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_highlight) {
			sendEventAction("Tools", "Highlights", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_rotate) {
			sendEventAction("Tools", "Rotate", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_saturatin) {
			sendEventAction("Tools", "Saturation", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_shadow) {
			sendEventAction("Tools", "Shadows", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_sharpen) {
			sendEventAction("Tools", "Sharpen", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_tilt_shift_l) {
			sendEventAction("Tools", "Tilt shift linear", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_vignette) {
			sendEventAction("Tools", "Vignette", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_warmth) {
			sendEventAction("Tools", "Warmth", "", null);
		} else if (currentEffectItem.TitleId == R.string.tool_effect_tilt_shift_r) {
			sendEventAction("Tools", "Tilt Shift radial", "", null);
		}
	}

	/**
	 * Lists fontStyle using fontStyleName as labels. Each row is drawn in its own font, and the
	 * current font is shown in red.
	 */
	class FontListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fontStyle.size();
		}

		@Override
		public Typeface getItem(int position) {
			return fontStyle.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// simple_list_item_1 has a TextView as its root, which makes the cast below valid.
				convertView = getLayoutInflater().inflate(
						android.R.layout.simple_list_item_1, null);
			}
			TextView tvFontText = (TextView) convertView;
			tvFontText.setTypeface(getItem(position));
			tvFontText.setText(fontStyleName.get(position));
			tvFontText.setTextSize(18f);
			if (typefacePosition == position) {
				tvFontText.setTextColor(Color.RED);
			} else {
				tvFontText.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	/**
	 * A normal tap adds 90 degrees, so the angle goes 0, 90, 180, 270 and then back to 0 (270 plus
	 * 90 is 360, stored as 0). restoreImage passes true to redo the layout at the current angle. A
	 * Rotate event is sent in both cases.
	 */
	private void applyRotateEffect(boolean isFromRestore) {
		sendEventAction("Tools", "Rotate", "", null);
		if (!isFromRestore) {
			ImageRotationAngle = ImageRotationAngle + 90;
		}
		if (ImageRotationAngle == 360) {
			ImageRotationAngle = 0;
		}
		int width = ivMain.getWidth();
		int height = ivMain.getHeight();
		System.out.println("width "+width+" height "+height+" rotation "+ImageRotationAngle);
		// ivMain keeps its unturned width and height and is turned with setRotation. linImageContainer
		// swaps the two at 90 and 270 degrees so the turned image fits. For example, a 600x800
		// view at 90 degrees gets an 800x600 container.
		if (height > width) {
			if (ImageRotationAngle != 90 && ImageRotationAngle != 270) {
				linImageContainer.setLayoutParams(new FrameLayout.LayoutParams(
						width, height, Gravity.CENTER));
				ivMain.setLayoutParams(new FrameLayout.LayoutParams(width,
						height, Gravity.CENTER));
				lin_back.setLayoutParams(new FrameLayout.LayoutParams(
						width, height, Gravity.CENTER));
			} else {
				linImageContainer.setLayoutParams(new FrameLayout.LayoutParams(
						height, width, Gravity.CENTER));
				ivMain.setLayoutParams(new FrameLayout.LayoutParams(width,
						height, Gravity.CENTER));
				lin_back.setLayoutParams(new FrameLayout.LayoutParams(
						width, height, Gravity.CENTER));
			}
		} else {
			// For a landscape view at 0 or 180 degrees, lin_back keeps its earlier layout
			// parameters.
			if (ImageRotationAngle == 0 || ImageRotationAngle == 180) {
				linImageContainer.setLayoutParams(new FrameLayout.LayoutParams(
						width, height, Gravity.CENTER));
				ivMain.setLayoutParams(new FrameLayout.LayoutParams(width,
						height, Gravity.CENTER));
				ivMain.setLayoutParams(new FrameLayout.LayoutParams(width,
						height, Gravity.CENTER));
			} else {
				linImageContainer.setLayoutParams(new FrameLayout.LayoutParams(
						height, width, Gravity.CENTER));
				ivMain.setLayoutParams(new FrameLayout.LayoutParams(width,
						height, Gravity.CENTER));
				lin_back.setLayoutParams(new FrameLayout.LayoutParams(
						width, height, Gravity.CENTER));
			}
		}
		ivMain.setRotation(ImageRotationAngle);
		lin_back.setRotation(ImageRotationAngle);
	}

	/**
	 * Index into imageFilters.filters of the active filter, or -1 for none. The vignette inversion
	 * and the release handler skip their work while it is -1.
	 */
	private int FilterPosition = -1;
	/**
	 * Key for the photo in BitmapBeanContainer, taken from the image bean in prepareViews.
	 */
	private String currentImageLocalPath = "";
	private String albumId = "";
	LinearLayout linColorCont;
	ImageButton ibColorCancel;
	ImageButton ibColorOk;
	ColorPicker cpPicker;

	FrameLayout linImageContainer;
	LinearLayout lin_text_opa;
	LinearLayout lin_text_round;
	ImageButton ibOpaCancel;
	ImageButton ibOpaOk;
	SeekBar sbTextOpa;
	private String imageLocationID;

	HorizontalListView hlvFramesAndFont;
	AppCompatImageView ibFrame;
	AppCompatImageView ibFont;
	ImageView ivArrow;
	ImageView ivMain;
	AppCompatImageView ibEffects;
	AppCompatImageView ibBritness;
	AppCompatImageView ibSetting;
	SeekBar sbBritness;
	LinearLayout linValueIndicator;
	private BorderAdapter adapter;

	EditText tvTestText;
	AppCompatImageView ibRestore;


	SingleFingerView singleFinger;

	/**
	 * Looks up the tapped tool's filter by its displayed title and applies it. An unknown title
	 * leaves FilterPosition at -1, and nothing else happens.
	 */
	private void saveAppliedEffect(int position) {
		FilterPosition = imageFilters.filters.names
				.indexOf(getString(currentEffectItem.TitleId));
		if (FilterPosition != -1) {
			filter = imageFilters.createFilterForType(
					BorderAndFontActivity.this,
					imageFilters.filters.filters.get(FilterPosition));
			switchFilterTo(filter);
			Log.i("FilterPosition " + FilterPosition,
					getString(currentEffectItem.TitleId) + "filter " + filter);
			// This runs after switchFilterTo, so the new filter is already set when GPUImage gets
			// its image. The bitmap shown in ivMain is stored first, and GPUImage is then reloaded
			// from the container for currentImageLocalPath.
			BitmapBeanContainer.getBitmapBeanContainer().setBitmap(
					Bitmap.createBitmap(Ion.with(ivMain).getBitmap()));
			mGPUImageForProcessing
					.setImage(Bitmap
							.createBitmap(BitmapBeanContainer
									.getBitmapBeanContainer().getBitmap(
											currentImageLocalPath)));
		}
	}
	
	/**
	 * Runs the save for non-collage images. In the background it writes the full JPEG and a
	 * thumbnail, records the new local path and builds the JSON body. On the UI thread it then
	 * either finishes for a my-album image or posts the body to the server.
	 */
	class UploadTask extends AsyncTask<Void, Void, byte[]> {

		public UploadTask(ProgressDialog dialog) {
			this.dialog = dialog;
		}
		String url,filename;
		ByteArrayOutputStream stream;
		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The image URL and name are read on the UI thread before the background work starts.
			url = ImageBeanContainer
					.getImageBeanContainer().getImageDetailBean(albumId)
					.get(Const.POSITION).getImageUrl();
			filename = ImageBeanContainer
					.getImageBeanContainer().getImageDetailBean(albumId)
					.get(Const.POSITION).getImageName();
		}
		
		@Override
		protected byte[] doInBackground(Void... params) {

			try {
					System.out.println("==============>preapare for upload");
					// FileUtils derives the full image and thumbnail paths from the image URL and
					// ID. Old files are deleted so the new edit replaces them.
					File file = FileUtils.getDownloadFilePath(url,
							ImageBeanContainer
									.getImageBeanContainer()
									.getImageDetailBean(albumId)
									.get(Const.POSITION).getImageId(), BorderAndFontActivity.this);
					File t_file = FileUtils.getDownloadThumbFilePath(url,
							ImageBeanContainer
									.getImageBeanContainer()
									.getImageDetailBean(albumId)
									.get(Const.POSITION).getImageId(), BorderAndFontActivity.this);
					if (file.exists())
						file.delete();
					if (t_file.exists())
						t_file.delete();
					file.getParentFile().mkdirs();
					t_file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					FileOutputStream t_out = new FileOutputStream(t_file);
					stream = new ByteArrayOutputStream();

					// The same bitmap is compressed twice at quality 100: once to the file and
					// once to memory for the Base64 payload.
					BitmapBeanContainer.getBitmapBeanContainer()
							.getBitmap(currentImageLocalPath)
							.compress(Bitmap.CompressFormat.JPEG, 100, out);
					BitmapBeanContainer.getBitmapBeanContainer()
							.getBitmap(currentImageLocalPath)
							.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					DataAccessManager.saveImageToLocalPath(file.getAbsolutePath(), ImageBeanContainer.getImageBeanContainer()
									.getImageDetailBean(albumId 	).get(Const.POSITION).getImageId(), false);
					// The thumbnail is scaled from the written file and saved as a JPEG at quality
					// 50.
					Bitmap thumbBitmap = VSCacheImageView
							.getScalledThumbnailBitmap(file);
					thumbBitmap
							.compress(Bitmap.CompressFormat.JPEG, 50, t_out);
					if (thumbBitmap != null) {
						thumbBitmap.recycle();
					}
					// The image bean now points at the new file, so later reads of this image get
					// the edited version.
					ImageBeanContainer.getImageBeanContainer().getImageDetailBean(albumId).get(Const.POSITION).setLocalPath(file
									.getAbsolutePath());
					out.flush();
					out.close();
					t_out.flush();
					t_out.close();
					// Base64.DEFAULT breaks the encoded text into lines, and that text is sent as
					// it is in ImageData.
					sbyteArray = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
					stream.flush();
					stream.close();

			} catch (IOException e) {
				Log.e("Exception",e.getLocalizedMessage());
				BorderAndFontActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}); 
				// Nothing is posted when the image could not be written.
				cancel(false);
				return null;
			}

			// The body wraps the image ID, the Base64 data and the stock shot flag in Data, next
			// to the service credentials from Const.
			JSONObject reg_Value = new JSONObject();
			JSONObject user_info = new JSONObject();
			try {
				user_info
						.put("ImageId", ""
								+ ImageBeanContainer
										.getImageBeanContainer()
										.getImageDetailBean(albumId)
										.get(Const.POSITION).getImageId());
				user_info.put("ImageData", sbyteArray);
				user_info
						.put("IsStockShot", ImageBeanContainer
										.getImageBeanContainer()
										.getImageDetailBean(albumId)
										.get(Const.POSITION).getIsStockShot());
				reg_Value.put("Data", user_info);
				reg_Value.put("ServicePassword", Const.PASSWORD);
				reg_Value.put("ServiceUserId", Const.UserId);
				reg_Value.put("GUID", Const.GUID);
			} catch (JSONException e) {
				Log.e("Exception",e.getLocalizedMessage());
			}
			return reg_Value.toString().getBytes();
		}
		
		/**
		 * AsyncTask does not call this after cancel, so a failed file write never posts. For the
		 * user's album nothing is sent and the screen closes after an alert. Otherwise the JSON
		 * bytes are posted to the upload URL.
		 */
		@Override
		protected void onPostExecute(final byte[] result) {
			super.onPostExecute(result);
			if (Const.ISMYALBUM) {
				System.out.println("ISMYALBUM -> false uploaded");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				reSetView();
				showOkAlert(
						getResources()
								.getString(
										R.string.string_image_saved_successfully_alert),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								BorderAndFontActivity.this.finish();
							}
						});
			} else {
				String murl = Const.baseurlForFileUpload + 
				Const.URL_FILE_UPLOAD_REST;
				StringRequest strReq = new StringRequest(Request.Method.POST, murl,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.d("resonse==========>",
										response);
								// Replies and errors go to the activity's own callbacks under the
								// upload method name, which then dismiss the dialog and close the
								// screen.
								BorderAndFontActivity.this.successCBwithMethod(Const.URL_FILE_UPLOAD_REST,
										response);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// The error's class picks a short label. A type not listed leaves
								// the label empty.
								String merror = "";
								if (error instanceof NetworkError) {
									merror = "Network Error";
								} else if (error instanceof ServerError) {
									merror = "Server Error";
								} else if (error instanceof AuthFailureError) {
									merror = "AuthFailure Error";
								} else if (error instanceof ParseError) {
									merror = "Parse Error";
								} else if (error instanceof NoConnectionError) {
									merror = "No Connection Error";
								} else if (error instanceof TimeoutError) {
									merror = "Timeout Error";
								}

								VolleyLog.d("error==========>", "Error: "
										+ error.getMessage());
								BorderAndFontActivity.this.failureCBwithMethod(Const.URL_FILE_UPLOAD_REST,
										merror);
							}
						}) {
					@Override
					public String getBodyContentType() {
						return "application/json";
					}

					@Override
					public byte[] getBody() throws AuthFailureError {
						return result;
					}

					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return super.getHeaders();
					}

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						return super.getParams();
					}

					@Override
					public Request.Priority getPriority() {
						return super.getPriority();
					}
				};
				// The timeout is 360000 ms, six minutes, to allow for the large Base64 body. It
				// uses Volley's default retry count and backoff.
				int socketTimeout = 360000;
				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
						DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				strReq.setRetryPolicy(policy);

				// The request is queued with the upload method name as its tag.
				SmartApplication.getInstance().addToRequestQueue(strReq,
						Const.URL_FILE_UPLOAD_REST);
			}
		}
		
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	}

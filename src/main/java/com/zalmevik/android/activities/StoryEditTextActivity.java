/*
 * Lets the user write a caption over an image and pick its font and colour, then hands the result
 * back through static fields. onCreate binds the views, builds a two-entry option strip (font,
 * colour) and restores the text from the "imagetext" extra. It also restores the colour and
 * typeface kept in the statics from an earlier finish, and shows the image decoded from the
 * "filepath" extra. The font entry opens a dialog over thirteen typefaces, and the colour entry
 * reveals an inline picker panel confirmed with OK. Finish copies the results into the statics and
 * closes, and because they are static they outlive this instance and seed the next one.
 */
package com.zalmevik.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.android.R;
import com.zalmevik.android.utils.ColorPicker;
import com.zalmevik.android.utils.CustomeEditext;
import com.zalmevik.android.utils.CustomeTextView;
import com.zalmevik.android.utils.EditingAdapter;
import com.zalmevik.android.utils.EffectListItem;
import com.zalmevik.android.utils.HorizontalListView;

import java.util.ArrayList;

public class StoryEditTextActivity extends SmartSuperActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private CustomeEditext etImageTitle;

	/**
	 * Written only when finish is pressed with non-blank text; it stays empty until then.
	 */
	public static String IMAGE_TEXT = "";

	// horizontal list of text editing options
	private HorizontalListView horizontalListView;

	// story previous, next buttons
	private CustomeTextView tvAddText, tvFinish, tvCancel;

	// color pickers
	private LinearLayout llColorPicker;
	private ColorPicker cpPicker;

	private ImageButton ibColorCancel, ibColorOk;

	/**
	 * Set once OK is pressed in the colour panel and never reset, so it gates whether finish
	 * copies the text colour into IMAGE_COLOR.
	 */
	private boolean colorSelected = false;

	public static String IMAGET_TYPEFACE_NAME = "Default";

	/**
	 * Index into fontStyle of the last confirmed typeface; onCreate restores it into
	 * typefacePosition, so it must stay within the thirteen built-in entries (0 to 12).
	 */
	public static int IMAGE_TYPEFACE_POSITION = 0;

	/**
	 * Null until a finish stores one; prepareViews applies it to the text as is.
	 */
	public static Typeface IMAGE_TYPEFACE;

	/**
	 * The typeface picked in the font list; finish() publishes it as IMAGE_TYPEFACE.
	 */
	public Typeface selectedTypeface;

	// main image views
	private ImageView ivMain;

	/**
	 * Index of the typeface currently chosen; the font dialog also uses it to paint that row red.
	 */
	int typefacePosition = 0;

	int position = 0;

	public ArrayList<Typeface> fontStyle;

	public ArrayList<String> fontStyleName;

	/**
	 * Starts white and is applied to both the text and the picker on every create.
	 */
	public static int IMAGE_COLOR = Color.WHITE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_edit);
		// Views and the font lists must exist before prepareViews touches them, so this order
		// matters.
		initComponents();
		initTopViewBar();
		prepareViews();
		setActionListeners();
	}

	private void initComponents() {
		tvFinish = (CustomeTextView) findViewById(R.id.storyedit_tv_next);
		tvCancel = (CustomeTextView) findViewById(R.id.storyedit_tv_previous);
		etImageTitle = (CustomeEditext) findViewById(R.id.storyedit_et_title);
		ivMain = (ImageView) findViewById(R.id.storyedit_iv_MainTest);
		horizontalListView = (HorizontalListView) findViewById(R.id.storyedit_horizontal_listview);

		llColorPicker = (LinearLayout) findViewById(R.id.lin_color_cont);

		ibColorCancel = (ImageButton) findViewById(R.id.edittext_activity_color_picker_ib_cancel);
		ibColorOk = (ImageButton) findViewById(R.id.edittext_activity_color_picker_ib_ok);

		cpPicker = (ColorPicker) findViewById(R.id.edittext_activity_color_picker_cp_colorpcker);

		fontStyle = new ArrayList<Typeface>();
		fontStyleName = new ArrayList<String>();
	}

	private void prepareViews() {
		selectedTypeface = Typeface.DEFAULT;
		ArrayList<EffectListItem> textItemsArray = new ArrayList<EffectListItem>();
		textItemsArray.add(new EffectListItem(R.drawable.text_font,
				R.string.activity_border_and_font_text_font));
		textItemsArray.add(new EffectListItem(R.drawable.text_colour,
				R.string.colour));
		// Adapter order defines positions 0 (font) and 1 (colour) that onItemClick switches on.
		EditingAdapter adapter = new EditingAdapter(this, textItemsArray);
		horizontalListView.setAdapter(adapter);
		etImageTitle.setText(getIntent().getStringExtra("imagetext"));
		etImageTitle.setTextColor(IMAGE_COLOR);
		etImageTitle.setTypeface(IMAGE_TYPEFACE);

		cpPicker.setColor(IMAGE_COLOR);
		cpPicker.setMyAlpha(50);
		typefacePosition = IMAGE_TYPEFACE_POSITION;
		// decodeFile returns null when the path cannot be decoded, leaving the image view empty.
		Bitmap map = BitmapFactory.decodeFile(getIntent().getStringExtra(
				"filepath"));
		ivMain.setImageBitmap(map);
		// The list must be filled before indexing it below, or get() would throw on an empty list.
		prepareFontList();
		// Finishing without picking a font keeps the restored one.
		selectedTypeface = fontStyle.get(typefacePosition);

	}

	private void setActionListeners() {
		tvFinish.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		ibColorCancel.setOnClickListener(this);
		ibColorOk.setOnClickListener(this);
		horizontalListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tvFinish) {
			// Whitespace-only text counts as empty, but the untrimmed text is what gets stored.
			if (etImageTitle.getText().toString().trim().length() > 0) {
				IMAGE_TEXT = etImageTitle.getText().toString();
				// The colour is copied only after OK was pressed in the picker, as shown on the
				// text. Cancelling the picker keeps the colour confirmed last even if it was moved.
				if (colorSelected)
					IMAGE_COLOR = etImageTitle.getCurrentTextColor();
				IMAGE_TYPEFACE = selectedTypeface;
				// Saving the index lets the next instance mark and reselect the same font.
				IMAGE_TYPEFACE_POSITION = typefacePosition;
				finish();
			} else
				showOkAlert(getResources().getString(
						R.string.string_please_enter_text),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
		}

		else if (v == tvCancel)
			finish();
		else if (v == ibColorCancel)
			llColorPicker.setVisibility(View.GONE);

		else if (v == ibColorOk) {
			// Only OK applies the picker colour to the text; the cancel button just hides the
			// panel, leaving the text colour unchanged.
			colorSelected = true;
			llColorPicker.setVisibility(View.GONE);
			etImageTitle.setTextColor(cpPicker.getColor());

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With blank text, tapping either option only toggles the keyboard, so fonts and colours
		// can be chosen only once some text exists.
		if (etImageTitle.getText().toString().trim().length() <= 0) {
			// no text yet: toggle the keyboard so text can be entered
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {

			if (position == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.string_fonts));

				ListView list = new ListView(this);

				list.setAdapter(new FontListAdapter());

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> fontList, View fontView,
							int fontPosition, long fontId) {

						// The dialog is built after this listener, so it is read back from the tag
						// stored on the list just before show().
						AlertDialog mydialog = (AlertDialog) fontList.getTag();

						if (etImageTitle != null) {
							etImageTitle.setTypeface(fontStyle.get(fontPosition));
							selectedTypeface = fontStyle.get(fontPosition);
							typefacePosition = fontPosition;
						}

						if (mydialog.isShowing()) {
							mydialog.dismiss();
						}
					}
				});

				builder.setView(list);

				AlertDialog dialog = builder.create();

				// Must be set before show() so a row tap can find and dismiss its dialog.
				list.setTag(dialog);

				dialog.show();

			}

			else if (position == 1) {
				llColorPicker.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reads the activity's two parallel lists directly; row n shows fontStyleName[n] drawn in
	 * fontStyle[n].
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
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// simple_list_item_1 has a TextView as its root, which makes the cast below valid
				// for new and recycled rows.
				convertView = getLayoutInflater().inflate(
						android.R.layout.simple_list_item_1, null);
			}

			TextView tvFontText = (TextView) convertView;
			tvFontText.setTypeface(getItem(position));
			tvFontText.setText(fontStyleName.get(position));
			tvFontText.setTextSize(18);
			// Both branches set a colour, so a recycled row that was red is reset to black.
			if (typefacePosition == position)
				tvFontText.setTextColor(Color.RED);
			else
				tvFontText.setTextColor(Color.BLACK);
			return convertView;
		}

	}

	/**
	 * Fills the two parallel lists only when either is empty; since onCreate gives each instance
	 * fresh lists, this runs once per instance. Entries must be added in matching order because
	 * the index links typeface, name and IMAGE_TYPEFACE_POSITION: for example, position 3 is
	 * Monospace in both lists.
	 */
	public void prepareFontList() {

		if (fontStyle.size() < 1 || fontStyleName.size() < 1) {
			fontStyle.add(Typeface.DEFAULT);

			fontStyle.add(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));

			fontStyle.add(Typeface.DEFAULT_BOLD);

			fontStyle.add(Typeface.MONOSPACE);

			fontStyle.add(Typeface.SANS_SERIF);

			fontStyle.add(Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC));

			fontStyle.add(Typeface.SERIF);

			fontStyle.add(Typeface.create(Typeface.SERIF, Typeface.ITALIC));

			// The last five entries are loaded from bundled asset files, after the eight built-in
			// styles at positions 0 to 7.
			fontStyle.add(Typeface.createFromAsset(getAssets(), "Baskerville.ttc"));

			fontStyle.add(Typeface.createFromAsset(getAssets(), "breamcatcher.ttf"));

			fontStyle.add(Typeface.createFromAsset(getAssets(), "LexiaDaMa.otf"));

			fontStyle.add(Typeface.createFromAsset(getAssets(), "Tahoma.ttf"));

			fontStyle.add(Typeface.createFromAsset(getAssets(), "TFArrow-Light.otf"));

			// Names are added in the same order as the typefaces above, keeping both lists at
			// thirteen entries.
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

	}
}

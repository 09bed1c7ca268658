/*
 * Base activity for the app's screens: it builds a right-hand sliding drawer menu, top-bar
 * buttons, alert and progress dialogs, image saving and sharing, analytics events and a
 * device-info log. onCreate picks the drawer rows according to whether claim album details exist,
 * and one click listener maps each row position to a screen, a sub-menu toggle or logout.
 * saveImage shows the shared progress dialog, and writeToStorage hides it on every exit path it
 * handles. Subclasses must call initTopViewBar after their own layout is set and before
 * setTopViewBar, because that method uses ivLeft and ivRight.
 */
package com.zalmevik.android.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumBeanContainer;
import com.zalmevik.android.bean.BitmapBeanContainer;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.dialogs.PrivacyPolicyDialog;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.VSCacheImageView;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This <code>SuperActivity</code> is the Base Class of All Activities
 * used in this App.
 */

public class SmartSuperActivity extends SlidingActivity {

	/**
	 * Shared by every instance and reloaded from the asset font in each onCreate, so it is null
	 * until the first activity has been created.
	 */
	public static Typeface CUSTOME_TYPEFACE;

	/**
	 * Row order here is the position the click listener receives, so adding, removing or
	 * reordering rows changes which action each position runs.
	 */
	private ArrayList<DrawerItem> drawerItemArray = new ArrayList<>();
	private ListView lvMenuList;
	protected String ClassName = null;
	ActionBar actionBar;
	protected SlidingMenu sm;
	/**
	 * Set in onCreate from the claim album size; it tells the click listener which of the two row
	 * layouts is in use, since positions 2 to 4 mean different things in each.
	 */
	boolean isClaimPhoto = false;
	protected ImageView ivLeft, ivRight;
	private ProgressDialog progressDialog;
	private View v;
	private PrivacyPolicyDialog privacyPolicyDialog, termsAndConditionsDialog;
	Tracker tracker;

	/**
	 * One drawer row: an icon and title resource plus, for rows that expand, the icon and title of
	 * two sub-menu entries. The two-argument constructor leaves the sub-menu ids at 0.
	 */
	class DrawerItem {
		int ImgId, TitleID;

		public DrawerItem(int ImgId, int StringID, int subMenu1ImgID, int subMenu1TitleID, int subMenu2ImgID, int subMenu2TitleID) {
			this.ImgId = ImgId;
			this.TitleID = StringID;
			this.subMenu1ImgID = subMenu1ImgID;
			this.subMenu1TitleID = subMenu1TitleID;
			this.subMenu2ImgID = subMenu2ImgID;
			this.subMenu2TitleID = subMenu2TitleID;
		}

		public DrawerItem(int ImgId, int StringID) {
			this.ImgId = ImgId;
			this.TitleID = StringID;
		}

		int subMenu1ImgID, subMenu1TitleID;
		int subMenu2ImgID, subMenu2TitleID;
	}


	/**
	 * Returns a new ARGB bitmap of the same size with 12dp rounded corners and a 4dp black border;
	 * the input bitmap is left untouched. At density 2.0 the radius is 24px and the border 8px.
	 */
	public static Bitmap getRoundedCornerBitmap(final Bitmap bitmap, Context context) {
		final int borderColor = 0xff000000;
		final float roundPx = 12;
		final int borderSizePx = 4;
		final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, roundPx, context.getResources().getDisplayMetrics());
		final int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderSizePx, context.getResources().getDisplayMetrics());
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.FILL);

		// Clears the canvas to fully transparent, so the corners outside the rounded rectangle
		// stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		// With SRC_IN, the source bitmap is kept only where the white rounded rectangle was drawn,
		// which clips it to the rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The border is stroked over the clipped image; half the stroke width falls outside the
		// rectangle and is cut off at the bitmap edge.
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
		return output;
	}

	/**
	 * Returns 1 when the decoded bounds fit inside the requested size; otherwise it rounds the
	 * ratio of one side to its requested side. Example: 2000x1000 bounds with a 500x500 request
	 * takes the width > height branch and gives round(1000/500) = 2. options must already hold
	 * outWidth and outHeight, as from a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate sets up the content, or the
		// request throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// FindPhotoFeedbackActivity keeps an opaque status bar; every other subclass draws under a
		// translucent one.
		if (!(this instanceof FindPhotoFeedbackActivity)) {
			WindowManager.LayoutParams windParms = getWindow().getAttributes();
			windParms.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			getWindow().setAttributes(windParms);
		}
		getWindow().setBackgroundDrawableResource(R.drawable.screen_bg_03);
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		CUSTOME_TYPEFACE = Typeface.createFromAsset(getAssets(), "gotham-extralight.ttf");

// set the leftMenuLayout for navigation drawer
		setBehindContentView(R.layout.drawer_menu);
		setTheme(R.style.Theme_ActionBarSize);

		lvMenuList = (ListView) findViewById(R.id.drawer_menu_lv_menu);
		// With claim album details the drawer has seven rows (home, claim, augmented reality,
		// feedback, notifications, about, logout); without them it has five (home, claim,
		// feedback, about, logout).
		if (DataAccessManager.getClaimAlbumDetail().size() > 0) {
			isClaimPhoto = true;
			drawerItemArray.add(new DrawerItem(R.drawable.home_icon, R.string.drawer_menu_home));
			drawerItemArray.add(new DrawerItem(R.drawable.claim_your_photo_icon, R.string.drawer_menu_claim));
			drawerItemArray.add(new DrawerItem(R.drawable.augmented_reality_icon, R.string.drawer_menu_augmented));
			drawerItemArray.add(new DrawerItem(R.drawable.feedback_icon_new, R.string.drawer_menu_feedback));
			drawerItemArray.add(new DrawerItem(R.drawable.notification_icon,
					R.string.drawer_menu_notification));
			// The about row is the only one built with sub-menus: privacy policy and terms and
			// conditions, which the listener reveals on click.
			drawerItemArray.add(
					new DrawerItem(
							R.drawable.home_about,
							R.string.about,
							R.drawable.home_about,
							R.string.privacy_policy,
							R.drawable.home_about,
							R.string.terms_and_conditions));
			drawerItemArray.add(new DrawerItem(R.drawable.home_logout_icon, R.string.drawer_menu_logout));
		} else {
			isClaimPhoto = false;
			drawerItemArray.add(new DrawerItem(R.drawable.home_icon, R.string.drawer_menu_home));
			drawerItemArray.add(new DrawerItem(R.drawable.claim_your_photo_icon, R.string.drawer_menu_claim));
			drawerItemArray.add(new DrawerItem(R.drawable.feedback_icon_new, R.string.drawer_menu_feedback));
			drawerItemArray.add(
					new DrawerItem(
							R.drawable.home_about,
							R.string.about,
							R.drawable.home_about,
							R.string.privacy_policy,
							R.drawable.home_about,
							R.string.terms_and_conditions));
			drawerItemArray.add(new DrawerItem(R.drawable.notification_icon, R.string.drawer_menu_logout));
		}
		final DrawerAdapter adapter = new DrawerAdapter();
		adapter.setViewClickListener(new ViewClickListener() {
			@Override
			public void onMenuItemClicked(final DrawerHolder holder, final int position) {
				// Before any row action, the stored feedback form data and the cached
				// "imageBitmap" preference are cleared, even for rows that only toggle a sub-menu.
				DataAccessManager.saveFeedBackData(SmartSuperActivity.this, null, "feedBackFormFieldData");
				DataAccessManager.saveFeedBackData(SmartSuperActivity.this, null, "feedBackFormData");
				SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.app_name),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
				prefsEditor.putString("imageBitmap", null);
				prefsEditor.apply();
				// Positions 0 to 2 are handled in this chain and 3 to 6 in the next one; the
				// ranges do not overlap, so one click runs at most one branch.
				if (position == 0) {
					Const.ISCOLLAGE = false;
                    // Home clears the task and starts the gallery as a fresh root, then finishes
                    // this activity.
                    Intent intent = new Intent(SmartSuperActivity.this, MyGalleryActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
					finish();
				} else if (position == 1) {
					Const.ISCOLLAGE = false;
                    Intent intent = new Intent(SmartSuperActivity.this, ClaimPhotosActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
				} else if (position == 2) {
					Const.ISCOLLAGE = false;
					// Position 2 is augmented reality in the seven-row layout and feedback in the
					// five-row layout.
					if (isClaimPhoto) {
                        Intent intent = new Intent(SmartSuperActivity.this, AugmentedRealityActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
					} else {
                        Intent intent = new Intent(SmartSuperActivity.this, FindPhotoFeedbackActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
				if (position == 3) {
					Const.ISCOLLAGE = false;
					// Position 3 is feedback with claim details and the expandable about row
					// without them.
					if (isClaimPhoto) {
                        Intent intent = new Intent(SmartSuperActivity.this, FindPhotoFeedbackActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						sm.toggle();
					} else {
						// Visibility of the first sub-menu decides the toggle: hidden shows both
						// sub-menus with titles from this row's item, visible hides both.
						if (holder.llSubMenu1.getVisibility() != View.VISIBLE) {
							holder.llSubMenu1.setVisibility(View.VISIBLE);
							holder.llSubMenu2.setVisibility(View.VISIBLE);
							holder.tvSubMenu1Title.setText(drawerItemArray.get(position).subMenu1TitleID);
							holder.tvSubMenu2Title.setText(drawerItemArray.get(position).subMenu2TitleID);
							holder.subMenuSeparator.setVisibility(View.VISIBLE);
						} else {
							holder.llSubMenu1.setVisibility(View.GONE);
							holder.llSubMenu2.setVisibility(View.GONE);
							holder.subMenuSeparator.setVisibility(View.GONE);
						}
					}
				} else if (position == 4) {
					Const.ISCOLLAGE = false;
					// Position 4 is notifications in the seven-row layout and the last row,
					// logout, in the five-row layout.
					if (isClaimPhoto) {
                        Intent intent = new Intent(SmartSuperActivity.this, NotificationsActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						// Logout clears the cached bitmap, album and image containers, logs out of
						// the social login only when the user signed in that way, clears the
						// remember-me data and restarts at the landing screen as a new task.
						BitmapBeanContainer.getBitmapBeanContainer().clearBitmap();
						AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
						ImageBeanContainer.getImageBeanContainer().clearImageBena();
						if (LoginManager.getInstance() != null && DataAccessManager.getIsLoginWithFb(getApplicationContext())) {
							LoginManager.getInstance().logOut();
						}
						DataAccessManager.clearRememberMe(getApplicationContext());
						Intent intent = new Intent(getApplicationContext(), LandingActivity.class).addFlags(
						                      Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
					sm.toggle();
				} else if (position == 5) {
					Const.ISCOLLAGE = false;
					if (holder.llSubMenu1.getVisibility() != View.VISIBLE) {
						holder.llSubMenu1.setVisibility(View.VISIBLE);
						holder.llSubMenu2.setVisibility(View.VISIBLE);
						holder.tvSubMenu1Title.setText(drawerItemArray.get(position).subMenu1TitleID);
						holder.tvSubMenu2Title.setText(drawerItemArray.get(position).subMenu2TitleID);
						holder.subMenuSeparator.setVisibility(View.VISIBLE);
					} else {
						holder.llSubMenu1.setVisibility(View.GONE);
						holder.llSubMenu2.setVisibility(View.GONE);
						holder.subMenuSeparator.setVisibility(View.GONE);
					}
				} else if (position == 6) {
					Const.ISCOLLAGE = false;
					BitmapBeanContainer.getBitmapBeanContainer().clearBitmap();
					AlbumBeanContainer.getAlbumBenaContainer().clearAlbumContainerInstance();
					ImageBeanContainer.getImageBeanContainer().clearImageBena();
					if (LoginManager.getInstance() != null && DataAccessManager.getIsLoginWithFb(getApplicationContext())) {
						LoginManager.getInstance().logOut();
					}
					DataAccessManager.clearRememberMe(getApplicationContext());
					Intent intent = new Intent(getApplicationContext(), LandingActivity.class).addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					sm.toggle();
				}
			}

			@Override
			public void onSubMenuItem1Clicked() {
				privacyPolicyDialog = new PrivacyPolicyDialog(SmartSuperActivity.this,
						PrivacyPolicyDialog.ContentType.PRIVACY_POLICY,
						new PrivacyPolicyDialog.privacyListener() {
							@Override
							public void onCloseButtonPressed() {

							}
						});
				privacyPolicyDialog.setCancelable(true);
				privacyPolicyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				privacyPolicyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
				privacyPolicyDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				privacyPolicyDialog.show();
				sm.toggle();
			}

			@Override
			public void onSubMenuItem2Clicked() {
				termsAndConditionsDialog = new PrivacyPolicyDialog(SmartSuperActivity.this,
						PrivacyPolicyDialog.ContentType.TERMS_AND_CONDITIONS,
						new PrivacyPolicyDialog.privacyListener() {
							@Override
							public void onCloseButtonPressed() {

							}
						});
				termsAndConditionsDialog.setCancelable(true);
				termsAndConditionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				termsAndConditionsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
				termsAndConditionsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				termsAndConditionsDialog.show();
				sm.toggle();
			}
		});
		lvMenuList.setAdapter(adapter);
		// The drawer opens from the right, and TOUCHMODE_NONE stops swipes on the content from
		// opening it, so it only moves through the top-bar buttons, the menu key or back.
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		actionBar = getActionBar();
		setSlidingActionBarEnabled(false);
	}

	/**
	 * initializes {@link #ivLeft} and {@link #ivRight} with their onClickListeners
	 */
	protected void initTopViewBar() {
		ivLeft = (ImageView) findViewById(R.id.iv_top_left);
		ivRight = (ImageView) findViewById(R.id.iv_top_right);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm.isMenuShowing()) {
					sm.toggle();
				} else {
					finish();
				}
			}
		});
		ivRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sm.toggle();
			}
		});
	}

	/**
	 * @param resLeftMenu   :Drawable Resource for left Menu
	 * @param resTitle      :Drawable Resource
	 * @param resRightMenu: Drawable Resource
	 *                      Sets the top navigation bar
	 */
	protected void setTopViewBar(int resLeftMenu, int resTitle, int resRightMenu) {
		// A resource id of 0 leaves the current button background unchanged.
		if (resLeftMenu != 0) {
			ivLeft.setBackgroundResource(resLeftMenu);
		}
		if (resRightMenu != 0) {
			ivRight.setBackgroundResource(resRightMenu);
		}
		// Replaces the tracker made in onCreate with a new one for the same tracking id.
		tracker = GoogleAnalytics.getInstance(SmartSuperActivity.this)
				.newTracker(getString(R.string.ga_trackingId));
	}

	/**
	 * for Alert Dialogs
	 *
	 * @param title           :Dialogbox title
	 * @param positiveListner :if ok pressed then action according to this listener
	 * @param negtiveListener :if cancel pressed then action according to this listener
	 */
	public void showCancelConfirmAlert(final String title, final DialogInterface.OnClickListener positiveListner, final DialogInterface.OnClickListener negtiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setCancelable(false);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(getResources().getString(R.string.string_confirm), positiveListner);
		builder.setNegativeButton(getResources().getString(R.string.text_cancel), negtiveListener);
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Shows the Ok alert Dialog With Custome Text
	 *
	 * @param title
	 * @param positiveListner
	 */
	public void showOkAlert(final String title, final DialogInterface.OnClickListener positiveListner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		builder.setCancelable(false);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setPositiveButton(getResources().getString(R.string.string_ok), positiveListner);
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		if (messageText != null) {
			messageText.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Check if external storage is in read or write mode
	 *
	 * @return true if storage is in write mode
	 */
	public boolean isExternalStorageWritable() {
		// Only MEDIA_MOUNTED counts as writable; read-only or unmounted states return false.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * This method writes the {@link Bitmap} to storage and save the {@link Uri}
	 */
	public void saveImage(final String imageName, final Bitmap bitmap, final Imagesavelistener imagesavelistener) {
		showProgress();
		// Tries saving image on external storage
		if (isExternalStorageWritable()) {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			File file = new File(path, getString(R.string.app_name) + "/" + imageName);
			// Creates the app-named folder when it does not exist yet.
			file.getParentFile().mkdirs();
			writeToStorage(file, bitmap, imagesavelistener);
		} else {
			File file = new File("/mnt/sdcard/Pictures/", getString(R.string.app_name) + "/" + imageName);
			file.getParentFile().mkdirs();
			writeToStorage(file, bitmap, imagesavelistener);
		}
	}

	// write bitmap to storage
	private void writeToStorage(final File file, final Bitmap bitmap, final Imagesavelistener imagesavelistener) {
		// Any previous file with the same name is deleted first so the JPEG replaces it.
		try {
			if (file.exists()) {
				file.delete();
			}
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
				// scan the file so the saved image becomes visible to other apps such as the gallery
				MediaScannerConnection.scanFile(SmartSuperActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(final String path, final Uri uri) {
						// The scan callback is not on the UI thread, so the listener call and the
						// dialog dismissal are posted back to it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imagesavelistener.onImageSave(uri, path);
								hideProgress();
							}
						});
					}
				});
			} else {
				hideProgress();
				Toast.makeText(SmartSuperActivity.this, getResources().getString(R.string.string_image_not_downloaded_properly),
						Toast.LENGTH_SHORT).show();
			}
		} catch (final FileNotFoundException e) {
			Log.e("Exception", e.getLocalizedMessage());
			hideProgress();
			Toast.makeText(SmartSuperActivity.this, getResources().getString(R.string.string_file_not_found), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Sends the image uri through a system chooser as an image/jpeg stream.
     */
    public void shareImage(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        startActivity(Intent.createChooser(shareIntent, "Share Image to"));
    }

    /**
     * Same as shareImage but typed as video/mp4.
     */
    public void shareVideo(Uri uri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/mp4");
        startActivity(Intent.createChooser(shareIntent, "Share Video to"));
    }

	/**
	 * Caches one drawer row's views so a recycled row view skips findViewById.
	 */
	class DrawerHolder {
		ImageView ivMenuLogo, ivSubMenu1Logo, ivSubMenu2Logo;
		TextView tvMenuTitle, tvSubMenu1Title, tvSubMenu2Title;
		LinearLayout llSubMenu1, llSubMenu2, llMainMenu;
		View subMenuSeparator;
		private final View bottomLine;

		public DrawerHolder(View v) {
			ivMenuLogo = (ImageView) v.findViewById(R.id.drawer_adapter_iv_menu_logo);
			tvMenuTitle = (TextView) v.findViewById(R.id.drawer_adapter_tv_menu_title);
			bottomLine = v.findViewById(R.id.bottom_line);
			ivSubMenu1Logo = (ImageView) v.findViewById(R.id.drawer_adapter_iv_sub_menu_1_logo);
			ivSubMenu2Logo = (ImageView) v.findViewById(R.id.drawer_adapter_iv_sub_menu_2_logo);
			tvSubMenu1Title = (TextView) v.findViewById(R.id.drawer_adapter_tv_sub_menu_1_title);
			tvSubMenu2Title = (TextView) v.findViewById(R.id.drawer_adapter_tv_sub_menu_2_title);
			subMenuSeparator = v.findViewById(R.id.sub_menu_separator);
			llSubMenu1 = (LinearLayout) v.findViewById(R.id.sub_menu1);
			llSubMenu2 = (LinearLayout) v.findViewById(R.id.sub_menu2);
			llMainMenu = (LinearLayout) v.findViewById(R.id.llMainMenu);
		}
	}

	@Override
	public boolean onKeyDown(final int keycode, final KeyEvent e) {
		switch (keycode) {
			case KeyEvent.KEYCODE_MENU:
				sm.toggle();
				return true;
		}
		return super.onKeyDown(keycode, e);
	}

	/**
	 * Creates one non-cancelable dialog on first use and reuses it afterwards.
	 */
	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(SmartSuperActivity.this);
			progressDialog.setTitle(getResources().getString(R.string.text_please_wait));
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden, so it can be called from several
	 * exit paths.
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A null value is sent as 0. tracker is set in onCreate, so this must not run before it.
	 */
	public void sendEventAction(String category, String action, String label, Long value) {
		if (value == null) {
			value = Long.valueOf("0");
		}
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reporting start and stop lets the analytics library track this screen for the time it is
		// visible.
		GoogleAnalytics.getInstance(SmartSuperActivity.this).reportActivityStart(this);
		GoogleAnalytics.getInstance(SmartSuperActivity.this).getLogger().setLogLevel(Logger.LogLevel.ERROR);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing the policy dialogs when the activity stops keeps them from staying attached
		// to a window that is no longer shown.
		if (privacyPolicyDialog != null && privacyPolicyDialog.isShowing()) {
			privacyPolicyDialog.dismiss();
		}
		if (termsAndConditionsDialog != null && termsAndConditionsDialog.isShowing()) {
			termsAndConditionsDialog.dismiss();
		}
		GoogleAnalytics.getInstance(SmartSuperActivity.this).reportActivityStop(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only asks the runtime for a collection; the system may ignore it.
		System.gc();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Called on the UI thread with the media store uri and scanned path of a saved image.
	 */
	interface Imagesavelistener {
		void onImageSave(Uri uri, String imagePath);
	}

	/**
	 * Adapter over drawerItemArray; row clicks are forwarded to the ViewClickListener set through
	 * setViewClickListener, which must be set before the list is shown.
	 */
	class DrawerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return drawerItemArray.size();
		}

		@Override
		public DrawerItem getItem(int position) {
			return drawerItemArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final DrawerHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.drawer_adapter, null);
				holder = new DrawerHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DrawerHolder) convertView.getTag();
			}
			holder.llMainMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewClickListener.onMenuItemClicked(holder, position);
				}
			});
			holder.llSubMenu1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewClickListener.onSubMenuItem1Clicked();
				}
			});
			holder.llSubMenu2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewClickListener.onSubMenuItem2Clicked();
				}
			});
			holder.ivMenuLogo.setImageResource(getItem(position).ImgId);
			holder.tvMenuTitle.setText(getItem(position).TitleID);

			// The last row hides its bottom divider so the list does not end with a line.
			if (position == drawerItemArray.size() - 1) {
				holder.bottomLine.setVisibility(View.INVISIBLE);
			} else {
				holder.bottomLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private ViewClickListener mViewClickListener;

		public void setViewClickListener(ViewClickListener viewClickListener) {
			this.mViewClickListener = viewClickListener;
		}
	}

	/**
	 * Row clicks pass the row holder and position; sub-menu clicks carry no position because only
	 * the about row has sub-menus.
	 */
	public interface ViewClickListener {
		void onMenuItemClicked(DrawerHolder holder, int position);
		void onSubMenuItem1Clicked();
		void onSubMenuItem2Clicked();
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer and only leaves the screen when the drawer is closed.
		if (sm.isMenuShowing()) {
			sm.toggle();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Method to print the Device Configration
	 *
	 * @param cxt Current Class Context
	 */
	public void printDeviceConfig(final Context cxt) {
		StringBuilder mSBuilder = new StringBuilder();
		try {
			mSBuilder.append("=============== Current Version ===============================\n");
			mSBuilder.append("1.1 Build (Released on 28-09-2011 12:23 PM)");
			mSBuilder.append("\n");

			System.err.println("=============== HEAP INFO ===============================");
			mSBuilder.append("=============== HEAP INFO(S) ===============================");
			mSBuilder.append("\n");

			ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// availMem and threshold are bytes, so dividing by 1024 gives KB; 524288000 bytes
			// shows as 512000 KB.
			System.err.println("Over All Memory" + ": " + mi.availMem / 1024 + " KB");
			mSBuilder.append("Over All Memory" + ": " + mi.availMem / 1024 + " KB");
			mSBuilder.append("\n");
			System.err.println("low Memory" + ": " + mi.lowMemory);
			mSBuilder.append("low Memory" + ": " + mi.lowMemory);
			mSBuilder.append("\n");
			System.err.println("Threshold Memory" + ": " + mi.threshold / 1024 + " KB");
			mSBuilder.append("Threshold Memory" + ": " + mi.threshold / 1024 + " KB");
			mSBuilder.append("\n");

			System.err.println("=============== OS INFO ===============================");
			mSBuilder.append("=============== OS INFO ===============================");
			mSBuilder.append("\n");
			System.err.println("Device MODEL" + ": " + android.os.Build.MODEL);
			mSBuilder.append("Device MODEL" + ": " + android.os.Build.MODEL);
			mSBuilder.append("\n");
			System.err.println("VERSION RELEASE" + ": " + android.os.Build.VERSION.RELEASE);
			mSBuilder.append("VERSION RELEASE" + ": " + android.os.Build.VERSION.RELEASE);
			mSBuilder.append("\n");
			System.err.println("VERSION SDK" + ": " + android.os.Build.VERSION.SDK);
			mSBuilder.append("VERSION SDK" + ": " + android.os.Build.VERSION.SDK);
			mSBuilder.append("\n");

			System.err.println("=============== Device Information ===============================");
			mSBuilder.append("=============== Device Information ===============================");
			mSBuilder.append("\n");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			System.err.println("Device Resolution (WxH)= " + dm.widthPixels + " x " + dm.heightPixels);
			mSBuilder.append("Device Resolution (WxH)= " + dm.widthPixels + " x " + dm.heightPixels);
			mSBuilder.append("\n");
			System.err.println("Density DPI= " + dm.densityDpi);
			mSBuilder.append("Density DPI= " + dm.densityDpi);
			mSBuilder.append("\n");

		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
			StringWriter errors = new StringWriter();
			e.printStackTrace(new PrintWriter(errors));
			mSBuilder.append("\n");
			mSBuilder.append("=============== Exception while Fetching Information ===============================");
			mSBuilder.append("\n");
			mSBuilder.append(errors);
			mSBuilder.append("\n");
		}
		appendLog(mSBuilder.toString());
	}

	/**
	 * Appends the Log message to the LOG File
	 *
	 * @param text String to Be stored in File
	 */
	private void appendLog(String text) {
		File logFile = new File("sdcard/" + SmartApplication.REF_SMART_APPLICATION.LOGFILENAME);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e("Exception", e.getLocalizedMessage());
			}
		}
		try {
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
			Calendar cal = Calendar.getInstance();
			try {
				System.err.println("Logged Date-Time : " + cal.getTime().toLocaleString());
			} catch (Exception e) {

			}
			buf.append("Logged Date-Time : " + cal.getTime().toLocaleString());
			buf.append("\n\n");
			buf.append(text);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Overwrites the full image and its thumbnail for the bean at position in the named store's
	 * list. It records the full image's path with DataAccessManager and on the bean, and logs any
	 * failure, including a bad position.
	 */
	public void saveImageLocalPath(String SubStoreName, Bitmap bitmap, int position) {
		ArrayList<ImageDeatilBean> imageBean = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(SubStoreName);
		File file;
		File t_file;
		try {
			file = FileUtils.getDownloadFilePath(imageBean.get(position).getImageUrl(), imageBean.get(position).getImageId(), this);

			t_file = FileUtils.getDownloadThumbFilePath(imageBean.get(position).getImageUrl(), imageBean.get(position).getImageId(), this);

			if (file != null && file.exists()) {
				file.delete();
			}
			if (t_file != null && t_file.exists()) {
				t_file.delete();
			}
			// Nothing is written unless both target paths resolve.
			if (file != null && t_file != null) {
				file.getParentFile().mkdirs();
				t_file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				FileOutputStream t_out = new FileOutputStream(t_file);

				// The full image is saved at quality 100; the thumbnail is scaled from the written
				// file and saved at quality 50, then recycled.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				DataAccessManager.saveImageToLocalPath(file.getAbsolutePath(), imageBean.get(position).getImageId(), true);
				Bitmap thumbBitmap = VSCacheImageView.getScalledThumbnailBitmap(file);
				if (thumbBitmap != null) {
					thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 50, t_out);
					thumbBitmap.recycle();
				}
				imageBean.get(position).setLocalPath(file.getAbsolutePath());
				out.flush();
				out.close();
				t_out.flush();
				t_out.close();
			}
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Writes the bitmap over the collage bean's existing local path and saves that path against
	 * the image id; the bean must already have a local path. Failures are only logged.
	 */
	public void saveCollageImageLocalPath(Bitmap bitmap, int position) {
		File file;
		try {
			ArrayList<ImageDeatilBean> imageBean = ImageBeanContainer.getImageBeanContainer().getImageDetailBean(Const.DIR_MY_Collage);
			file = new File(imageBean.get(position).getLocalPath());
			if (file.exists()) {
				file.delete();
			}
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			DataAccessManager.saveCollageImageLocalPath(imageBean.get(position).getImageId(), file.getAbsolutePath());
			imageBean.get(position).setLocalPath(file.getAbsolutePath());
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * After recycling, the bitmap must not be drawn or read again.
	 */
	public void disposeBitmap(Bitmap resizedImageBitmap) {
		resizedImageBitmap.recycle();
	}
}

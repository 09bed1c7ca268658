package com.zalmevik.android.communicationhandler;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalmevik.android.R;
import com.zalmevik.android.bean.AlbumDetailBean;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.utils.CartItem;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.PhotoSelection;
import com.zalmevik.android.utils.SmartApplication;
import com.zalmevik.android.utils.SmartOpenHelper;
import com.zalmevik.android.utils.SmartTable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every method is static and looks up its SmartTable again on each call,
 * so it sees whatever the helper's table list holds at that moment.
 */
public class DataAccessManager {

	/**
	 * Preference key under which saveDeviceToken and getDeviceToken keep the token string, in the
	 * same shared file as every other key here.
	 */
	private static final String SP_DEVICE_TOKEN = "device_Token";

	/**
	 * Reads the "PartnerUserId" preference, which is separate from getPartenerUserId; that one
	 * reads the user info table, and the two can hold different values. Returns "" when the key
	 * was never set.
	 */
	public static String getPartnerUserIdByKey(Context context) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return spRememberMe.getString("PartnerUserId", "");
	}

	/**
	 * commit() writes to disk synchronously before returning, so a read made right after this call
	 * sees the new value; its boolean result is ignored here.
	 */
	public static void setPartnerUserIdByKey(Context context, String value) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.putString("PartnerUserId", value);
		prefsEditor.commit();
	}

	/**
	 * Same effect as setSPValueByKey but with value before key in the argument list; it shares the
	 * one preference file, so a key already used elsewhere (for example "id" or "UserPassword")
	 * would be overwritten.
	 */
	public static void saveFeedBackData(Context context, String value, String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = sharedPref.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	/**
	 * Returns "" for a missing key; a key stored as a boolean or int, such as "isRemMe" or
	 * "CollageId", makes getString throw ClassCastException.
	 */
	public static String getFeedBackData(Context context,  String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return sharedPref.getString(key, "");
	}
	/**
	 * Generic string read from the shared preference file, defaulting to "". The same
	 * ClassCastException holds for keys written with putBoolean or putInt.
	 */
	public static String getSPValueByKey(Context context, String sharedPreferenceKey) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return spRememberMe.getString(sharedPreferenceKey, "");
	}

	/**
	 * Generic string write used by saveDeviceToken; committed synchronously.
	 */
	public static void setSPValueByKey(Context context,
			String sharedPreferenceKey, String value) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.putString(sharedPreferenceKey, value);
		prefsEditor.commit();
	}

	/**
	 * Defaults to false, so a fresh install or a call after clearRememberMe reports no
	 * remember-me.
	 */
	public static boolean getSPIsRememberMe(Context context) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return spRememberMe.getBoolean("isRemMe", false);
	}

	/**
	 * Stores the flag that clearRememberMe later removes.
	 */
	public static void setSpIsRememberMe(Context context, boolean isRemMe) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.putBoolean("isRemMe", isRemMe);
		prefsEditor.commit();
	}

	/**
	 * Stored as a boolean under "isLoginWithFb"; clearRememberMe removes it, so it does not
	 * outlive a cleared remember-me.
	 */
	public static void setIsLoginWithFb(Context context, boolean isLoginWithFb) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.putBoolean("isLoginWithFb", isLoginWithFb);
		prefsEditor.commit();
	}

	/**
	 * Returns false when the key is absent, including after clearRememberMe.
	 */
	public static boolean getIsLoginWithFb(Context context) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return spRememberMe.getBoolean("isLoginWithFb", false);
	}

	/**
	 * Writes the id under the plain key "id", which clearRememberMe also removes.
	 */
	public static void setFbLoginCredentials(Context context, String id) {

		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.putString("id", id);
		prefsEditor.commit();

	}

	/**
	 * Returns "" when no id has been stored.
	 */
	public static String getFbLoginCredentials(Context context) {
		SharedPreferences spRememberMe = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return spRememberMe.getString("id", "");
	}

	/**
	 * Removes the remember-me flag, the isLoginWithFb flag, the stored "id" and the password in
	 * one commit; "UserEmailId", "PartnerUserId", "CollageId" and the device token stay, so
	 * getSPRememberME still returns the email with an empty password afterwards.
	 */
	public static void clearRememberMe(Context context) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.remove("isRemMe");
		prefsEditor.remove("isLoginWithFb");
		prefsEditor.remove("id");
		prefsEditor.remove("UserPassword");
		prefsEditor.commit();
	}

	/**
	 * Returns a two-element array, email at index 0 and password at index 1, each "" when unset.
	 */
	public static String[] getSPRememberME(Context context) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return new String[]{spRememberMe.getString("UserEmailId", ""),
				spRememberMe.getString("UserPassword", "")};
	}

	/**
	 * Both values go into one editor and one commit, so they are written together.
	 */
	public static void setSPRememberMeValues(Context context, String emailId,
			String password) {
		SharedPreferences spRememberMe = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spRememberMe.edit();
		prefsEditor.putString("UserEmailId", emailId);
		prefsEditor.putString("UserPassword", password);
		prefsEditor.commit();
	}

	/**
	 * Keeps a single int under "CollageId"; getSPCollageId returns 0 until this has been called.
	 */
	public static void setSPCollageId(Context context, int id) {
		SharedPreferences spColleageCreation = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor prefsEditor = spColleageCreation.edit();
		prefsEditor.putInt("CollageId", id);
		prefsEditor.commit();
	}

	/**
	 * The 0 default is what a caller sees before any collage id was saved.
	 */
	public static int getSPCollageId(Context context) {
		SharedPreferences spColleageCreation = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return spColleageCreation.getInt("CollageId", 0);
	}

	/**
	 * Thin wrapper over setSPValueByKey with the SP_DEVICE_TOKEN key.
	 */
	public static void saveDeviceToken(Context mContext, String value) {
		setSPValueByKey(mContext, SP_DEVICE_TOKEN, value);
	}

	/**
	 * Returns "" when no token has been saved.
	 */
	public static String getDeviceToken(Context context) {
		return getSPValueByKey(context, SP_DEVICE_TOKEN);
	}

	/**
	 * Callback for insertAlbumData; it is invoked from onPostExecute on the UI thread once the
	 * background insert loop ends, whether or not individual rows failed.
	 */
	public interface OnDataInserted {
		void onDataInserted();
	}

	/**
	 * Runs the whole insert on an AsyncTask: a blocking progress dialog is shown, doInBackground
	 * walks the array and writes album, album detail and image rows, then onPostExecute closes the
	 * dialog and calls the listener. Must be called from the UI thread with a context able to show
	 * a dialog. Each row is written in its own try block, so one bad entry is logged and skipped
	 * without stopping the rest.
	 */
	public static void insertAlbumData(final Context context, final JSONArray data,
			final OnDataInserted listener) {
		AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {

			// Held between onPreExecute and onPostExecute so the same dialog can be dismissed when
			// the work ends.
			ProgressDialog dialog;

			// Runs on the UI thread before doInBackground; setCancelable(false) keeps the user
			// from dismissing the dialog while rows are still being written.
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog
						.show(context,
								context.getResources().getString(
										R.string.text_please_wait), context
										.getResources().getString(
												R.string.string_loading));
				dialog.setCancelable(false);
			}

			// Runs off the UI thread; it only returns null, and all results are the rows it
			// writes.
			@Override
			protected Void doInBackground(Void... params) {

				// Column names for the album table; the value array built below must match this
				// order one for one.
				String arrOfColumn[] = { "EmailId", "COMBINE_ID",
						"PackageName", "SubStoreId", "SubStoreName",
						"SubStoreThumb" };

				// Column order for the album detail table; CouponCode is filled from the JSON
				// "IdentificationCode" field and RetentionsDays from "ImageRetentionDays".
				String arrOfAlbumDetailColumn[] = { "EmailId", "SubStoreName",
						"SubStoreId", "OrderId", "CouponCode", "ClaimDate",
						"ExpiryDate", "RetentionsDays", "TimeZone",
						"TimeZoneOffSetMin", "PackageName", "SubStoreThumb" };

				// Column order for the image table, 21 entries; both insertRow calls below supply
				// exactly 21 values in this order.
				String arrOfImgColumn[] = { "EmailId", "SubStoreName",
						"ISMYALBUM", "ImageId", "IsStockShot", "COMBINE_ID",
						"ImageName", "ImageUrl", "ImageThumbUrl", "OrderId",
						"CaptureDate", "Latitude", "Logitude", "ExpiryDate",
						"OriginalImageId", "UnixCaptureDate", "SubStoreId",
						"UnixExpiryDate", "MediaType", "ImageLocationID", "StockShotLevel" };
				SmartTable userData = null;
				SmartTable albumData = null;
				SmartTable imageData = null;
				// All three lookups share one try, so if an earlier lookup throws, the later
				// tables stay null and their insertRow calls throw inside their own catch blocks,
				// skipping those rows.
				try {
					userData = SmartApplication.REF_SMART_APPLICATION
							.getDataHelper().getTableList().get(SmartOpenHelper.TABLE_ALBUM);
					albumData = SmartApplication.REF_SMART_APPLICATION
							.getDataHelper().getTableList().get(SmartOpenHelper.TABLE_ALBUM_DETAL);
					imageData = SmartApplication.REF_SMART_APPLICATION
							.getDataHelper().getTableList()
							.get(SmartOpenHelper.TABLE_ImageDetailList);
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
				// Read once before the loop and used as the EmailId of every row, so all rows from
				// one call share the same owner value.
				String emailID = getPartenerUserId();
				// An empty array writes nothing but still shows and dismisses the dialog and calls
				// the listener.
				for (int i = 0; i < data.length(); i++) {
					JSONObject userDataDeatil = null;
					String staticMap = "";
					try {
						userDataDeatil = data.getJSONObject(i);
						// Spaces become %20 so the thumbnail can be used as a URL; for example "a
						// b.jpg" becomes "a%20b.jpg". If the field is missing, staticMap stays ""
						// and the rows are written with an empty thumbnail.
						staticMap = userDataDeatil.getString("SubStoreThumb")
								.replaceAll(" ", "%20");
					} catch (JSONException e) {
						Log.e("Exception", e.getLocalizedMessage());
					}
					// COMBINE_ID joins owner and store with an underscore, so owner "u1" and
					// SubStoreId "42" give "u1_42". If the object could not be read,
					// userDataDeatil is null and the exception is caught here, skipping only this
					// row.
					try {
						String SubstoreName = userDataDeatil.getString("SubStoreName");
						userData.insertRow(
								arrOfColumn,
								new String[] {
										emailID,
										emailID
												+ "_"
												+ userDataDeatil
														.getString("SubStoreId"),
										userDataDeatil.getString("PackageName"),
										userDataDeatil.getString("SubStoreId"),
										SubstoreName, staticMap });
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
					// Declared outside the try because every image row of this album reuses the
					// formatted expiry date; if formatting fails it stays "" for them all.
					String imageExpiryDate = "";
					try {
						// ClaimDate and ExpiryDate are stored in the form produced by
						// FileUtils.getFormattedDate, while the image rows below also keep the raw
						// ExpiryDate in UnixExpiryDate.
						String claimDate = FileUtils.getFormattedDate(userDataDeatil
								.getString("ClaimDate"));
						imageExpiryDate = FileUtils.getFormattedDate(userDataDeatil
								.getString("ExpiryDate"));

						// Numeric fields are read with getLong and turned into text by
						// concatenation with "", since every column value is passed as a String.
						albumData
								.insertRow(
										arrOfAlbumDetailColumn,
										new String[] {
												emailID,
												userDataDeatil
														.getString("SubStoreName"),
												userDataDeatil
														.getString("SubStoreId"),
												userDataDeatil
														.getString("OrderId"),
												userDataDeatil
														.getString("IdentificationCode"),
												claimDate,
												imageExpiryDate,
												userDataDeatil
														.getLong("ImageRetentionDays")
														+ "",
												userDataDeatil
														.getString("TimeZone"),
												userDataDeatil
														.getLong("TimeZoneOffsetMinutes")
														+ "",
												userDataDeatil
														.getString("PackageName"),
												staticMap });
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
					// When "ImageDetailList" is missing or not an array the exception is logged,
					// the array stays null, and the loop condition below skips all images for this
					// album.
					JSONArray imgDetailListArray = null;
					try {
						imgDetailListArray = userDataDeatil
								.getJSONArray("ImageDetailList");
					} catch (Exception e) {
						Crashlytics.logException(e);
					}
					for (int j = 0; imgDetailListArray != null && j < imgDetailListArray.length(); j++) {
						JSONObject imageDataDetails = null;
						try {
							imageDataDetails = imgDetailListArray
									.getJSONObject(j);
						} catch (JSONException e) {
							Crashlytics.logException(e);
						}
						// Both paths start empty and fall back to the same fixed URL string when
						// the field is missing, so an image row is still written without a URL.
						String imgPath = "";
						String imgThumbPath = "";
						try {
							imgPath = imageDataDetails.getString("ImageUrl")
									.replaceAll(" ", "%20");
						} catch (JSONException e) {
							Crashlytics.logException(e);
							imgPath = "www.xyz.com/xyz.png";
						}

						try {
							imgThumbPath = imageDataDetails
									.getString("ImageThumbnailUrl").replaceAll(
											" ", "%20");
						} catch (JSONException e) {
							Crashlytics.logException(e);
							imgThumbPath = "www.xyz.com/xyz.png";
						}

						// captureDateUnix keeps the raw server value and captureDate the formatted
						// one; if CaptureDate is missing both stay "" and the row is still
						// inserted.
						String captureDate = "";
						String captureDateUnix = "";
						try {
							captureDateUnix = imageDataDetails
									.getString("CaptureDate");
							captureDate = FileUtils.getFormattedDate(captureDateUnix);
						} catch (JSONException e) {
							Crashlytics.logException(e);
						}

						// The two branches write the same columns and differ only in IsStockShot
						// and StockShotLevel: a stock shot stores the server's IsStockShot value
						// ("1") and its StockShotLevel, any other image stores "0" and "". Any
						// missing field in the image object makes the whole row fail into the
						// catch below.
						try {
								if ("1".equals(imageDataDetails
										.getString("IsStockShot"))) {
									Log.d("stock shot","this is a stock shot");
									// ImageId is written both as ImageId and as OriginalImageId,
									// and COMBINE_ID is owner plus "_" plus ImageId, e.g.
									// "u1_901". ISMYALBUM is always "false" for rows from this
									// method.
									imageData.insertRow(
											arrOfImgColumn,
											new String[] {
													emailID,
													userDataDeatil
															.getString("SubStoreName"),
													"false",
													imageDataDetails
															.getInt("ImageId")
															+ "",
													imageDataDetails
															.getString("IsStockShot"),
													emailID
															+ "_"
															+ imageDataDetails
																	.getInt("ImageId"),
													imageDataDetails
															.getString("ImageName"),
													imgPath,
													imgThumbPath,
													userDataDeatil
															.getString("OrderId"),
													captureDate,
													imageDataDetails
															.getDouble("GpsLatitude")
															+ "",
													imageDataDetails
															.getDouble("GpsLongitude")
															+ "",
													imageExpiryDate,
													imageDataDetails
															.getInt("ImageId")
															+ "",
													captureDateUnix,
													userDataDeatil.getString("SubStoreId"),
													userDataDeatil.getString("ExpiryDate"),
													imageDataDetails.getInt("MediaType") + "",
													imageDataDetails.getInt("ImageLocationID") + "",
													imageDataDetails.getString("StockShotLevel")
													});
								}

								else{
									// Writing "0" keeps IsStockShot numeric, which getAllAlbumData
									// and getImageDetail rely on when they call Integer.parseInt
									// on it.
									imageData.insertRow(
											arrOfImgColumn,
											new String[] {
													emailID,
													userDataDeatil
															.getString("SubStoreName"),
													"false",
													imageDataDetails
															.getInt("ImageId")
															+ "",
													"0",
													emailID
															+ "_"
															+ imageDataDetails
																	.getInt("ImageId"),
													imageDataDetails
															.getString("ImageName"),
													imgPath,
													imgThumbPath,
													userDataDeatil
															.getString("OrderId"),
													captureDate,
													imageDataDetails
															.getDouble("GpsLatitude")
															+ "",
													imageDataDetails
															.getDouble("GpsLongitude")
															+ "",
													imageExpiryDate,
													imageDataDetails
															.getInt("ImageId")
															+ "",
													captureDateUnix,
													userDataDeatil.getString("SubStoreId"),
													userDataDeatil.getString("ExpiryDate"),
													imageDataDetails.getInt("MediaType") + "",
													imageDataDetails.getInt("ImageLocationID") + "",
													""
													});

								}
						} catch (Exception e) {
							Crashlytics.logException(e);
						}

					}
				}
				return null;
			}

			// Runs on the UI thread after doInBackground returns; the isShowing check avoids
			// dismissing a dialog that is already gone.
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (listener != null) {
					listener.onDataInserted();
				}
			}
		};
		// Returns immediately; callers must wait for OnDataInserted before reading the new rows.
		async.execute();
	}

	/**
	 * Writes one row into the user info table. PartnerUserID from the JSON lands in the
	 * ParterUserId column that getPartenerUserId reads, so this row decides the owner value used
	 * by every other method here. Any missing JSON field skips the whole insert.
	 */
	public static void insertUserInfo(JSONObject jUserObject) {
		String arrOfColumn[] = { "EmailId", "FirstName", "LastName",
				"ParterName", "ParterUserId", "Password", "UserName" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_USERINFO);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			userData.insertRow(
					arrOfColumn,
					new String[] { jUserObject.getString("EmailId"),
							jUserObject.getString("FirstName"),
							jUserObject.getString("LastName"),
							jUserObject.getString("PartnerName"),
							jUserObject.getString("PartnerUserID"),
							jUserObject.getString("Password"),
							jUserObject.getString("UserName") });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Inserts one cart row per item, each in its own try, so a failure on one item does not stop
	 * the rest; an empty list writes nothing. Numeric item fields are stored as their string form.
	 */
	public static void insertCartItem(final ArrayList<CartItem> CartItemlist) {
		for (int i = 0; i < CartItemlist.size(); i++) {
			CartItem cartItem = CartItemlist.get(i);
			String arrOfColumn[] = { "EmailId", "ProductId",
					"ProductUnitPrize", "ProductDescription", "ProductName",
					"CategoryId", "CategoryName", "CategoryDescription",
					"Total" };
			// Looked up again for every item; the same owner value is written on each row.
			String userID = DataAccessManager.getPartenerUserId();
			try {
				SmartTable userData = SmartApplication.REF_SMART_APPLICATION
						.getDataHelper().getTableList().get(SmartOpenHelper.TABLE_CART_ITEM);
				userData.insertRow(arrOfColumn,
						new String[] { userID, cartItem.getProductId() + "",
								cartItem.getProductUnitPrize() + "",
								cartItem.getProductDescription(),
								cartItem.getProductName(),
								cartItem.getCategoryId() + "",
								cartItem.getCategoryName(),
								cartItem.getCategoryDescription(),
								cartItem.getTotal() + ""

						});
			} catch (Exception e) {
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Returns one bean per album-table row owned by the current user, reading row values by
	 * position in arrOfColumn. An empty result gives an empty list; a failed table lookup leaves
	 * userData null and the read throws.
	 */
	public static List<AlbumDetailBean> getClaimAlbumDetail() {

		String arrOfColumn[] = { "SubStoreName", "SubStoreId", "PackageName",
				"SubStoreThumb" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ALBUM);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId() };
		String condition = "EmailId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		ArrayList<AlbumDetailBean> albumBeanArray = new ArrayList<AlbumDetailBean>();
		for (int i = 0; i < list.size(); i++) {
			AlbumDetailBean bean = new AlbumDetailBean();
			bean.setSubStoreName(list.get(i).get(0));
			bean.setSubStoreId(list.get(i).get(1));
			bean.setPackageName(list.get(i).get(2));
			bean.setSubStoreThumb(list.get(i).get(3));
			albumBeanArray.add(bean);
		}
		return albumBeanArray;
	}
	
	/**
	 * Matches on SubStoreId alone, with no owner condition, and returns the ExpiryDate of the
	 * first row returned, in the FileUtils.getFormattedDate form written by insertAlbumData;
	 * returns "" when nothing matches.
	 */
	public static String getClaimAlbumExpiryDate(String albumId) {

		String arrOfColumn[] = { "ExpiryDate" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ALBUM_DETAL);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { albumId };
		String condition = "SubStoreId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		
		return list != null && list.size() > 0 ? list.get(0).get(0) : "";
		
	}

	/**
	 * Same column layout and bean mapping as getClaimAlbumDetail, but reads TABLE_MY_ALBUM.
	 */
	public static List<AlbumDetailBean> getMyClaimAlbumDetail() {

		String arrOfColumn[] = { "SubStoreName", "SubStoreId", "PackageName",
				"SubStoreThumb" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_MY_ALBUM);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId() };
		String condition = "EmailId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		ArrayList<AlbumDetailBean> albumBeanArray = new ArrayList<AlbumDetailBean>();
		for (int i = 0; i < list.size(); i++) {
			AlbumDetailBean bean = new AlbumDetailBean();
			bean.setSubStoreName(list.get(i).get(0));
			bean.setSubStoreId(list.get(i).get(1));
			bean.setPackageName(list.get(i).get(2));
			bean.setSubStoreThumb(list.get(i).get(3));
			albumBeanArray.add(bean);
		}
		return albumBeanArray;
	}

	/**
	 * Removes every row of TABLE_MY_ALBUM with this SubStoreId for all owners. sqlEscapeString
	 * quotes the id and doubles any single quote, so "it's" becomes 'it''s' in the condition.
	 */
	public static void deleteAlbum(String id) {
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_MY_ALBUM);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		userData.deleteRow("SubStoreId = " + DatabaseUtils.sqlEscapeString(id));
	}

	/**
	 * Deletes all image-table rows for the store id regardless of EmailId, using the same quoting
	 * as deleteAlbum.
	 */
	public static void deleteAlbumImages(String Id) {
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		userData.deleteRow("SubStoreId = " + DatabaseUtils.sqlEscapeString(Id));
	}

	/**
	 * Selects the current user's rows whose MediaType equals Const.MEDIA_IMAGE; readMyImageRows
	 * builds the PhotoSelection objects from the sixteen columns in this order.
	 */
	public static List<PhotoSelection> getClaimImageDetail() {

		String arrOfColumn[] = { "ImageId", "IsStockShot", "ImageName", "ImageUrl",
				"ImageThumbUrl", "CaptureDate", "LocalPath", "SubStoreName",
				"Latitude", "Logitude", "ISMYALBUM", "UnixCaptureDate",
				"SubStoreId" , "MediaType" , "ImageLocationID" , "StockShotLevel" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(),Const.MEDIA_IMAGE };
		String condition = "EmailId=? AND MediaType=?";
		ArrayList<PhotoSelection> list = userData.readMyImageRows(arrOfColumn,
				condition, sel, null, null, null);
		return list;
	}

	/**
	 * Same columns as getClaimImageDetail but restricted to one album and to Const.MEDIA_VIDEO;
	 * the selection arguments follow the order of the three placeholders.
	 */
	public static List<PhotoSelection> getVideoDetail(String albumID) {

		String arrOfColumn[] = { "ImageId", "IsStockShot","ImageName", "ImageUrl",
				"ImageThumbUrl", "CaptureDate", "LocalPath", "SubStoreName",
				"Latitude", "Logitude", "ISMYALBUM", "UnixCaptureDate",
				"SubStoreId" , "MediaType" , "ImageLocationID" , "StockShotLevel" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String condition = "SubStoreId=? AND EmailId=? AND MediaType=?";
		String[] sel = { albumID,getPartenerUserId() ,Const.MEDIA_VIDEO };
		ArrayList<PhotoSelection> list = userData.readMyImageRows(arrOfColumn,
				condition, sel, null, null, null);
		return list;
	}

	
	/**
	 * Expects a matching row for the current user; with none, list.get(0) throws. Rows from
	 * insertAlbumData hold the same value here as in ImageId.
	 */
	public static String getImageOriginalId(int id) {

		String arrOfImgColumn[] = { "OriginalImageId" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), id + "" };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfImgColumn,
				condition, sel, null, null, null);
		return list.get(0).get(0);
	}

	/**
	 * Boolean.valueOf is true only for the text "true" in any case, so rows written by
	 * insertAlbumData, which store "false", always return false.
	 */
	public static boolean isImageFromMyAlbum(int id) {

		String arrOfImgColumn[] = { "ISMYALBUM" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), id + "" };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfImgColumn,
				condition, sel, null, null, null);
		return Boolean.valueOf(list.get(0).get(0));
	}

	/**
	 * Returns the raw row in this order: SubStoreName, ImageName, ISMYALBUM, ImageThumbUrl,
	 * MediaType. Throws if no row matches the current user and id.
	 */
	public static List<String> getImageDetailForSaveImage(String id) {

		String arrOfImgColumn[] = { "SubStoreName", "ImageName", "ISMYALBUM",
				"ImageThumbUrl","MediaType" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), id };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfImgColumn,
				condition, sel, null, null, null);
		return list.get(0);
	}


	

	/**
	 * Builds beans for every image of one store owned by the current user, of any media type; the
	 * last read argument names the UnixExpiryDate column.
	 */
	public static List<ImageDeatilBean> getAllAlbumData(String subStoreId) {

		String arrOfColumn[] = { "ImageId", "IsStockShot", "ImageName", "ImageUrl",
				"ImageThumbUrl", "CaptureDate", "LocalPath", "ExpiryDate",
				"OriginalImageId", "UnixCaptureDate", "SubStoreName",
				"UnixExpiryDate" , "MediaType" , "ImageLocationID" , "StockShotLevel" };
		List<List<String>> list = null;
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String condition = "SubStoreId=? AND EmailId=?";
		try {
			// A failure here is only logged and leaves list null, so the loop below then throws.
			list = userData.readSpecificRows(arrOfColumn, condition,
					new String[] { subStoreId, getPartenerUserId() }, null,
					null, "UnixExpiryDate");
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		ArrayList<ImageDeatilBean> imageBeanArray = new ArrayList<ImageDeatilBean>();
		// Each row is read by position in arrOfColumn: ImageId and IsStockShot are parsed as int
		// and throw NumberFormatException if not numeric, which holds for rows from
		// insertAlbumData because IsStockShot is "1" or "0" there.
		for (int i = 0; i < list.size(); i++) {
			List<String> imageDetail = list.get(i);
			ImageDeatilBean imageBean = new ImageDeatilBean();
			imageBean.setImageId(Integer.parseInt(imageDetail.get(0)));
			imageBean.setIsStockShot(Integer.parseInt(imageDetail.get(1)));
			imageBean.setImageName(imageDetail.get(2));
			imageBean.setImageUrl(imageDetail.get(3));
			imageBean.setImageThumbUrl(imageDetail.get(4));
			imageBean.setImageDate(imageDetail.get(5));
			imageBean.setLocalPath(imageDetail.get(6));
			imageBean.setImageExipiryDate(imageDetail.get(7));
			imageBean.setImageOriginalId(imageDetail.get(8));
			imageBean.setImageDateUnix(imageDetail.get(9));
			imageBean.setSubStoreName(imageDetail.get(10));
			imageBean.setImageExpiryDateUnix(imageDetail.get(11));
			imageBean.setMediaType(imageDetail.get(12));
			// StockShotLevel is kept only when IsStockShot is "1"; for example a row ("0", ...,
			// "gold") still gets "". Indexes 13 and 14 are ImageLocationID and StockShotLevel.
			if(imageDetail.get(1).equals("1")){
				imageBean.setStockShotLevel(imageDetail.get(14));
			}else{
				imageBean.setStockShotLevel("");
			}
			imageBean.setImageLocationID(imageDetail.get(13));
			imageBeanArray.add(imageBean);
		}
		return imageBeanArray;
	}

	/**
	 * Same as getAllAlbumData but adds MediaType=Const.MEDIA_IMAGE to the condition, so videos of
	 * the store are left out.
	 */
	public static List<ImageDeatilBean> getImageDetail(String subStoreId) {

		String arrOfColumn[] = { "ImageId","IsStockShot", "ImageName", "ImageUrl", "ImageThumbUrl",
				"CaptureDate", "LocalPath", "ExpiryDate", "OriginalImageId",
				"UnixCaptureDate", "SubStoreName", "UnixExpiryDate" , "MediaType", "ImageLocationID" , "StockShotLevel" };
		List<List<String>> list = null;
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String condition = "SubStoreId=? AND EmailId=? AND MediaType=?";
		try {
			list = userData.readSpecificRows(arrOfColumn, condition,
					new String[] { subStoreId, getPartenerUserId(),Const.MEDIA_IMAGE }, null,
					null, "UnixExpiryDate");
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		ArrayList<ImageDeatilBean> imageBeanArray = new ArrayList<ImageDeatilBean>();
		for (int i = 0; i < list.size(); i++) {
			List<String> imageDetail = list.get(i);
			ImageDeatilBean imageBean = new ImageDeatilBean();
			imageBean.setImageId(Integer.parseInt(imageDetail.get(0)));
			imageBean.setIsStockShot(Integer.parseInt(imageDetail.get(1)));
			imageBean.setImageName(imageDetail.get(2));
			imageBean.setImageUrl(imageDetail.get(3));
			imageBean.setImageThumbUrl(imageDetail.get(4));
			imageBean.setImageDate(imageDetail.get(5));
			imageBean.setLocalPath(imageDetail.get(6));
			imageBean.setImageExipiryDate(imageDetail.get(7));
			imageBean.setImageOriginalId(imageDetail.get(8));
			imageBean.setImageDateUnix(imageDetail.get(9));
			imageBean.setSubStoreName(imageDetail.get(10));
			imageBean.setImageExpiryDateUnix(imageDetail.get(11));
			imageBean.setMediaType(imageDetail.get(12));
			imageBean.setMediaType(imageDetail.get(12));
			
			if(imageDetail.get(1).equals("1")){
				imageBean.setStockShotLevel(imageDetail.get(14));
			}else{
				imageBean.setStockShotLevel("");
			}
			imageBean.setImageLocationID(imageDetail.get(13));
			
			imageBeanArray.add(imageBean);
		}
		return imageBeanArray;
	}

	
	/**
	 * Matches ExpiryDate by exact text, and insertAlbumData stores that column in the
	 * FileUtils.getFormattedDate form, so expiryDate must be given in that same form. The column
	 * array is shorter than in getImageDetail, so MediaType, ImageLocationID and StockShotLevel
	 * sit at indexes 8, 9 and 10 here, and original id, unix dates and store name are not set on
	 * the beans.
	 */
	public static List<ImageDeatilBean> getImageDetailOnExpiryDate(String subStoreId,String expiryDate) {

		String arrOfColumn[] = { "ImageId","IsStockShot", "ImageName", "ImageUrl", "ImageThumbUrl",
				"CaptureDate", "LocalPath", "ExpiryDate","MediaType", "ImageLocationID" , "StockShotLevel" };
		List<List<String>> list = null;
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String condition = "SubStoreId=? AND EmailId=? AND ExpiryDate=?";
		try {
			list = userData.readSpecificRows(arrOfColumn, condition,
					new String[] { subStoreId, getPartenerUserId(),expiryDate }, null,
					null, null);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		ArrayList<ImageDeatilBean> imageBeanArray = new ArrayList<ImageDeatilBean>();
		for (int i = 0; i < list.size(); i++) {
			List<String> imageDetail = list.get(i);
			ImageDeatilBean imageBean = new ImageDeatilBean();
			imageBean.setImageId(Integer.parseInt(imageDetail.get(0)));
			imageBean.setIsStockShot(Integer.parseInt(imageDetail.get(1)));
			imageBean.setImageName(imageDetail.get(2));
			imageBean.setImageUrl(imageDetail.get(3));
			imageBean.setImageThumbUrl(imageDetail.get(4));
			imageBean.setImageDate(imageDetail.get(5));
			imageBean.setLocalPath(imageDetail.get(6));
			imageBean.setImageExipiryDate(imageDetail.get(7));
			imageBean.setMediaType(imageDetail.get(8));
			
			if(imageDetail.get(1).equals("1")){
				imageBean.setStockShotLevel(imageDetail.get(10));
			}else{
				imageBean.setStockShotLevel("");
			}
			imageBean.setImageLocationID(imageDetail.get(9));
			
			imageBeanArray.add(imageBean);
		}
		return imageBeanArray;
	}

	/**
	 * Returns EmailId from the first user info row with no condition, or "" when the table is
	 * empty or any step fails, since both failures are caught.
	 */
	public static String getUserId() {

		String arrOfColumn[] = { "EmailId" };
		SmartTable userData = null;
		String emailId = "";
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_USERINFO);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			emailId = userData.readSpecificRows(arrOfColumn, null, null, null,
					null, null).get(0).get(0);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		return emailId;
	}

	/**
	 * Source of the owner value stored in and matched against every EmailId column. Reads
	 * ParterUserId from the first user info row and returns "" when the table is empty, for
	 * example after clearData, in which case owner-filtered queries match only rows with an empty
	 * EmailId.
	 */
	public static String getPartenerUserId() {
		String arrOfColumn[] = { "ParterUserId" };
		SmartTable userData = null;
		String partnerUserId = "";
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_USERINFO);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		try {
			partnerUserId = userData.readSpecificRows(arrOfColumn, null, null,
					null, null, null).get(0).get(0);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return partnerUserId;
	}


	/**
	 * Stores the frame's location ids as a JSON object string in the LocationID column, for
	 * example {"LocationIDs":["3","7"]}, which getBorderDataWithLocationID parses back. Values
	 * follow the column order, with venue id before site id.
	 */
	public static void insertBorderData(String frameName, int frameID,
			String frameThumbPath, String framePath, String[] frameLocationIDs,
			int frameSiteID, int frameVenueID) {
		String arrOfColumn[] = { "NAME", "ID", "THUMB_PATH", "PATH",
				"LocationID", "VenueID", "SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		// If building the JSON fails, json stays empty and "{}" is stored;
		// getBorderDataWithLocationID then finds no LocationIDs array and never returns that
		// frame.
		JSONObject json = new JSONObject();
		try {
			json.put("LocationIDs", new JSONArray(frameLocationIDs));
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
		String frameLocationIDsString = json.toString();
		try {
			String[] values = new String[] { frameName, String.valueOf(frameID),
					frameThumbPath, framePath,
					frameLocationIDsString,
					String.valueOf(frameVenueID), String.valueOf(frameSiteID) };
			if (userData != null) {
				userData.insertRow(arrOfColumn, values);
			}
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Returns all frame rows unfiltered, each in arrOfColumn order.
	 */
	public static List<List<String>> getFrameData() {
		String arrOfColumn[] = { "NAME", "ID", "THUMB_PATH", "PATH",
				"LocationID", "VenueID", "SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return userData.readSpecificRows(arrOfColumn, null, null, null, null,
				null);
	}

	/**
	 * Reads every frame row and keeps those whose stored LocationIDs array holds locationID.
	 * Matching compares each element's toString, so both "7" and 7 match "7"; the break adds a row
	 * at most once even when the id repeats.
	 */
	public static List<List<String>> getBorderDataWithLocationID(
			String locationID) {
		String arrOfColumn[] = { "NAME", "ID", "THUMB_PATH", "PATH",
				"LocationID", "VenueID", "SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		List<List<String>> list = userData.readSpecificRows(arrOfColumn, null,
				null, null, null, null);
		List<List<String>> borderListWithLocationIDs = new ArrayList<List<String>>();
		// Index 4 is the LocationID column holding the JSON text written by insertBorderData; a
		// row whose text does not parse is logged and skipped.
		for (List<String> listItem : list) {
			JSONObject json = null;
			try {
				json = new JSONObject(listItem.get(4));
			} catch (JSONException e) {
				Crashlytics.logException(e);
			}
			JSONArray locationIDs = null;
			if (json != null) {
				try {
					locationIDs = json.getJSONArray("LocationIDs");
				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			}
			if (locationIDs != null && locationIDs.length() > 0) {
				for (int i = 0; i < locationIDs.length(); i++) {
					try {
						if (locationIDs.get(i).toString().equals(locationID)) {
							borderListWithLocationIDs.add(listItem);
							break;
						}
					} catch (JSONException e) {
						Crashlytics.logException(e);
					}
				}
			}
		}
		return borderListWithLocationIDs;
	}

	/**
	 * Filters by the SiteID column; the int is passed as text for the placeholder.
	 */
	public static List<List<String>> getFrameDataWithSiteID(int SiteID) {
		String arrOfColumn[] = { "NAME", "ID", "THUMB_PATH", "PATH",
				"LocationID", "VenueID", "SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { SiteID + "" };
		String condition = "SiteID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null,
				null, null);
	}

	/**
	 * Filters frames by VenueID, passed as text.
	 */
	public static List<List<String>> getFrameDataWithVenueID(int VenueID) {
		String arrOfColumn[] = { "NAME", "ID", "THUMB_PATH", "PATH",
				"LocationID", "VenueID", "SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { VenueID + "" };
		String condition = "VenueID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null,
				null, null);
	}

	/**
	 * Reads the LoaclPath column written by setFrameLocalPath; throws if no frame has this ID.
	 */
	public static String getFrameLocalPath(int FrameId) {
		String arrOfColumn[] = { "LoaclPath" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { FrameId + "" };
		String condition = "ID=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		return list.get(0).get(0);
	}

	/**
	 * Sets LoaclPath on the frame with this ID; the id is an int, so concatenating it into the
	 * condition needs no quoting.
	 */
	public static void setFrameLocalPath(int id, String path) {
		String arrOfColumn[] = { "LoaclPath" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_FRAME);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		try {
			String[] values = new String[] { path };
			if (userData != null) {
				userData.updateRow(arrOfColumn, values, "ID =  " + id);
			}
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Parameter order differs from insertBorderData: here VenueID comes before SiteID in the
	 * arguments. The location ids are stored as the same JSON object text, read back by
	 * getGraphicsDataWithLocationID.
	 */
	public static void insertStickerData(String StickerName, int StickerID,
			String StickerPath, String[] LocationIDs, int VenueID, int SiteID) {
		String arrOfColumn[] = { "NAME", "ID", "PATH", "LocationID", "VenueID",
				"SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		// On a JSON error the stored text is "{}", and that sticker never matches a location
		// query.
		JSONObject json = new JSONObject();
		try {
			json.put("LocationIDs", new JSONArray(LocationIDs));
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
		String stickerLocationIDsString = json.toString();
		try {
			String[] values = new String[] { StickerName,
					String.valueOf(StickerID), StickerPath,
					stickerLocationIDsString,
					String.valueOf(VenueID), String.valueOf(SiteID) };
			if (userData != null) {
				userData.insertRow(arrOfColumn, values);
			}
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Returns all sticker rows unfiltered, in arrOfColumn order.
	 */
	public static List<List<String>> getStickerData() {
		String arrOfColumn[] = { "NAME", "ID", "PATH", "LocationID", "VenueID",
				"SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		return userData.readSpecificRows(arrOfColumn, null, null, null, null,
				null);
	}

	/**
	 * Same location matching as getBorderDataWithLocationID but over the sticker table, where the
	 * LocationID JSON sits at index 3.
	 */
	public static List<List<String>> getGraphicsDataWithLocationID(
			String locationID) {
		String arrOfColumn[] = { "NAME", "ID", "PATH", "LocationID", "VenueID",
				"SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		List<List<String>> list = userData.readSpecificRows(arrOfColumn, null,
				null, null, null, null);
		List<List<String>> graphicsListWithLocationIDs = new ArrayList<List<String>>();
		for (List<String> listItem : list) {
			JSONObject json = null;
			try {
				json = new JSONObject(listItem.get(3));
			} catch (JSONException e) {
				Crashlytics.logException(e);
			}
			JSONArray locationIDs = null;
			if (json != null) {
				try {
					locationIDs = json.getJSONArray("LocationIDs");
				} catch (JSONException e) {
					Crashlytics.logException(e);
				}
			}
			if (locationIDs != null && locationIDs.length() > 0) {
				for (int i = 0; i < locationIDs.length(); i++) {
					try {
						if (locationIDs.get(i).toString().equals(locationID)) {
							graphicsListWithLocationIDs.add(listItem);
							break;
						}
					} catch (JSONException e) {
						Crashlytics.logException(e);
					}
				}
			}
		}
		return graphicsListWithLocationIDs;
	}

	/**
	 * Filters stickers by SiteID, passed as text.
	 */
	public static List<List<String>> getStickerDataWithSiteID(int siteID) {
		String arrOfColumn[] = { "NAME", "ID", "PATH", "LocationID", "VenueID",
				"SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { siteID + "" };
		String condition = "SiteID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null,
				null, null);
	}

	/**
	 * Filters stickers by VenueID, passed as text.
	 */
	public static List<List<String>> getStickerDataWithVenueID(int venueID) {
		String arrOfColumn[] = { "NAME", "ID", "PATH", "LocationID", "VenueID",
				"SiteID" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String[] sel = { venueID + "" };
		String condition = "VenueID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null,
				null, null);
	}

	/**
	 * Reads LoaclPath for one sticker; throws if no sticker has this ID.
	 */
	public static String getStickerLocalPath(int stickerId) {
		String arrOfColumn[] = { "LoaclPath" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { stickerId + "" };
		String condition = "ID=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		return list.get(0).get(0);
	}

	/**
	 * Updates LoaclPath for the sticker with this ID; nothing happens when the table lookup
	 * failed.
	 */
	public static void setStickerLocalPath(int id, String path) {
		String arrOfColumn[] = { "LoaclPath" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STICKER);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		try {
			String[] values = new String[] { path };
			if (userData != null) {
				userData.updateRow(arrOfColumn, values, "ID =  " + id);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Adds one story book row for the current user; id is stored as text and later matched as
	 * STORY_BOOK_ID by getStoryAlbumData and deleteStoryAlbumImages.
	 */
	public static void insertStoryAlbum(long id, String thumb, String ImageId,
			String title, String sound) {

		String arrOfColumn[] = { "EmailId", "STORY_BOOK_ID",
				"STORY_BOOK_THUMB", "ImageId", "STORY_BOOK_Title",
				"STORY_BOOK_SOUND" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			String[] values = new String[] { getPartenerUserId(), id + "",
					thumb, ImageId, title, sound };
			if (userData != null) {
				userData.insertRow(arrOfColumn, values);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Lists all story books of the current user, each row in arrOfColumn order.
	 */
	public static List<List<String>> getStoryAlbum() {
		String arrOfColumn[] = { "STORY_BOOK_ID", "STORY_BOOK_THUMB",
				"ImageId", "STORY_BOOK_Title", "STORY_BOOK_SOUND" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String[] sel = { getPartenerUserId() };
		String condition = "EmailId=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null, null,
				null);
	}

	/**
	 * Returns the rows of one story book for the current user; StoryId must be the text form of
	 * the id given to insertStoryAlbum.
	 */
	public static List<List<String>> getStoryAlbumData(String StoryId) {
		String arrOfColumn[] = { "STORY_BOOK_ID", "STORY_BOOK_THUMB",
				"ImageId", "STORY_BOOK_Title", "STORY_BOOK_SOUND" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String[] sel = { getPartenerUserId(), StoryId };
		String condition = "EmailId=? AND STORY_BOOK_ID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null, null,
				null);
	}

	/**
	 * Adds one page image to a story book; the values follow the nine columns in order, starting
	 * with the owner and the book id as text.
	 */
	public static void insertStoryAlbumImages(long StoryBookId, String thumb,
			String fullImg, String ImgId, String ImgDate, String ImgText,
			String ImgTextColor, String ImgTextFont) {

		String arrOfColumn[] = { "EmailId", "STORY_BOOK_ID",
				"STORY_BOOK_IMAGE_THUMB", "STORY_BOOK_IMAGE_FULL_URL",
				"ImageId", "CaptureDate", "STORY_BOOK_IMAGE_TEXT",
				"STORY_BOOK_IMAGE_TEXT_COLOR", "STORY_BOOK_IMAGE_TEXT_FONT" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK_IMAGES);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			String[] values = new String[] { getPartenerUserId(),
					StoryBookId + "", thumb, fullImg, ImgId, ImgDate, ImgText,
					ImgTextColor, ImgTextFont };
			if (userData != null) {
				userData.insertRow(arrOfColumn, values);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Same as insertStoryAlbumImages for the stock image table, without the text colour and font
	 * columns.
	 */
	public static void insertStoryAlbumStockImages(long StoryBookId, String thumb,
			String fullImg, String ImgId, String ImgDate, String ImgText) {

		String arrOfColumn[] = { "EmailId", "STORY_BOOK_ID",
				"STORY_BOOK_IMAGE_THUMB", "STORY_BOOK_IMAGE_FULL_URL",
				"ImageId", "CaptureDate", "STORY_BOOK_IMAGE_TEXT"};
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK_STOCK_IMAGES);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			String[] values = new String[] { getPartenerUserId(),
					StoryBookId + "", thumb, fullImg, ImgId, ImgDate, ImgText};
			if (userData != null) {
				userData.insertRow(arrOfColumn, values);
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Reads one book's images for the current user, with CaptureDate named as the last read
	 * argument.
	 */
	public static List<List<String>> getStoryAlbumImages(String StoryId) {

		String arrOfColumn[] = { "STORY_BOOK_IMAGE_FULL_URL", "ImageId",
				"STORY_BOOK_IMAGE_THUMB", "CaptureDate",
				"STORY_BOOK_IMAGE_TEXT", "STORY_BOOK_IMAGE_TEXT_COLOR",
				"STORY_BOOK_IMAGE_TEXT_FONT" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK_IMAGES);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), StoryId };
		String condition = "EmailId=? AND STORY_BOOK_ID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null, null,
				"CaptureDate");
	}

	/**
	 * Same read against the stock image table, returning five columns.
	 */
	public static List<List<String>> getStoryAlbumStockImages(String StoryId) {

		String arrOfColumn[] = { "STORY_BOOK_IMAGE_FULL_URL", "ImageId",
				"STORY_BOOK_IMAGE_THUMB", "CaptureDate",
				"STORY_BOOK_IMAGE_TEXT"};
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK_STOCK_IMAGES);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), StoryId };
		String condition = "EmailId=? AND STORY_BOOK_ID=?";
		return userData.readSpecificRows(arrOfColumn, condition, sel, null, null,
				"CaptureDate");
	}

	/**
	 * Deletes a whole story book: its book row, its image rows and its stock image rows, all
	 * matched by owner and book id.
	 */
	public static void deleteStoryAlbumImages(String Id) {
		SmartTable userData = null;
		SmartTable storyAlbumData = null;
		SmartTable storyAlbumStockData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK_IMAGES);
			storyAlbumData = SmartApplication.REF_SMART_APPLICATION
					.getDataHelper().getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK);
			storyAlbumStockData = SmartApplication.REF_SMART_APPLICATION
					.getDataHelper().getTableList().get(SmartOpenHelper.TABLE_STORY_BOOK_STOCK_IMAGES);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		// Both values are quoted with sqlEscapeString because the condition is built as text, and
		// the same condition is valid on all three tables since each has EmailId and
		// STORY_BOOK_ID.
		String condition = "EmailId="
				+ DatabaseUtils.sqlEscapeString(getPartenerUserId())
				+ " AND STORY_BOOK_ID=" + DatabaseUtils.sqlEscapeString(Id);
		// The three deletes run in this order without a try, so if one throws, the tables after it
		// keep their rows.
		storyAlbumData.deleteRow(condition);
		userData.deleteRow(condition);
		storyAlbumStockData.deleteRow(condition);
	}

	/**
	 * Sets LocalPath on the current user's image row with this ImageId; getImageLocalPath reads it
	 * back.
	 */
	public static void saveImageToLocalPath(String path, int id,boolean isMyalbum) {

		String arrOfColumn[] = { "LocalPath" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		try {
			String[] values = new String[] { path };
			userData.updateRow(arrOfColumn, values, "EmailId="
					+ DatabaseUtils.sqlEscapeString(getPartenerUserId())
					+ " AND ImageId =  " + id);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Writes a collage as an image-style row in the collage table. SubStoreName and SubStoreId are
	 * both Const.DIR_MY_Collage, which getCollageImages filters on, and COMBINE_ID and OrderId
	 * both become owner plus "_" plus the id, e.g. "u1_12".
	 */
	public static void insertCollageImage(int CollageId, String Originalpath,
			String path, String CollageName) {

		String arrOfImgColumn[] = { "EmailId", "SubStoreName", "ISMYALBUM",
				"ImageId", "COMBINE_ID", "ImageName", "ImageUrl",
				"ImageThumbUrl", "OrderId", "CaptureDate", "LocalPath",
				"SubStoreId" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_Collage);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String EmailId = getPartenerUserId();
		// The capture date is the current device time formatted as day, short English month, year,
		// 12-hour time and AM/PM marker; Locale.ENGLISH keeps the month names the same on every
		// device.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM yyyy hh:mm a",
				Locale.ENGLISH);
		String captureDate = dateFormatter.format(cal.getTime());
		try {
			// ImageUrl takes Originalpath while ImageThumbUrl and LocalPath both take path;
			// saveCollageImageLocalPath later keeps those two equal.
			userData.insertRow(arrOfImgColumn,
					new String[] { EmailId, Const.DIR_MY_Collage, "false",
							CollageId + "", EmailId + "_" + CollageId,
							CollageName, Originalpath, path, EmailId + "_"
									+ CollageId, captureDate, path,
							Const.DIR_MY_Collage });
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
	}

	/**
	 * Returns the current user's collage rows, leaving out any whose LocalPath file no longer
	 * exists on disk. ImageId is parsed as long and cast to int.
	 */
	public static List<ImageDeatilBean> getCollageImages() {

		String arrOfColumn[] = { "ImageId", "ImageName", "ImageUrl",
				"ImageThumbUrl", "CaptureDate", "LocalPath", "SubStoreName" };
		List<List<String>> list = null;
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_Collage);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String condition = "SubStoreId=? AND EmailId=?";
		try {
			list = userData.readSpecificRows(arrOfColumn, condition,
					new String[] { Const.DIR_MY_Collage, getPartenerUserId() },
					null, null, null);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		ArrayList<ImageDeatilBean> imageBeanArray = new ArrayList<ImageDeatilBean>();
		for (int i = 0; i < list.size(); i++) {
			List<String> imageDetail = list.get(i);
			// Index 5 is LocalPath; rows with a missing file are skipped rather than deleted.
			String localPath = imageDetail.get(5);
			File f = new File(localPath);
			if (f.exists()) {

				ImageDeatilBean imageBean = new ImageDeatilBean();
				imageBean.setImageId((int) Long
						.parseLong(imageDetail.get(0)));
				imageBean.setImageName(imageDetail.get(1));
				imageBean.setImageUrl(imageDetail.get(2));
				imageBean.setImageThumbUrl(imageDetail.get(3));
				imageBean.setImageDate(imageDetail.get(4));
				imageBean.setLocalPath(localPath);
				imageBean.setSubStoreName(imageDetail.get(6));
				imageBeanArray.add(imageBean);
			}
		}
		return imageBeanArray;
	}

	/**
	 * Sets LocalPath and ImageThumbUrl to the same path for one of the current user's collages,
	 * matching how insertCollageImage wrote them.
	 */
	public static void saveCollageImageLocalPath(int id, String path) {
		String arrOfColumn[] = { "LocalPath", "ImageThumbUrl" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_Collage);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		try {
			String[] values = new String[] { path, path };
			userData.updateRow(arrOfColumn, values, "EmailId="
					+ DatabaseUtils.sqlEscapeString(getPartenerUserId())
					+ " AND ImageId =  " + id);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * Removes the file first and then the row; the result of File.delete is not checked, so the
	 * row is removed even if the file stays.
	 */
	public static void deleteCollageImage(String Id, String imageThumbPath) {
		File f = new File(imageThumbPath);
		if (f.exists()) {
			f.delete();
		}
		SmartTable collageData = null;
		try {
			collageData = SmartApplication.REF_SMART_APPLICATION
					.getDataHelper().getTableList().get(SmartOpenHelper.TABLE_Collage);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		collageData.deleteRow("EmailId="
				+ DatabaseUtils.sqlEscapeString(getPartenerUserId())
				+ " AND ImageId=" + DatabaseUtils.sqlEscapeString(Id));
	}

	/**
	 * Returns null when the current user has no image with this id, unlike getImageCaptureDate,
	 * which throws in that case.
	 */
	public static String getImageLocalPath(int id) {
		String arrOfColumn[] = { "LocalPath" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), id + "" };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);

		return list.size() > 0 ? list.get(0).get(0) : null;
	}

	/**
	 * Returns the stored ImageUrl, already with spaces turned into %20 by insertAlbumData, or null
	 * when no row matches.
	 */
	public static String getImageUrl(int id) {
		String arrOfColumn[] = { "ImageUrl" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String[] sel = { getPartenerUserId(), id + "" };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		return list.size() > 0 ? list.get(0).get(0) : null;
	}

	/**
	 * Returns the formatted CaptureDate; throws if no row matches the current user and id.
	 */
	public static String getImageCaptureDate(int id) {

		String arrOfColumn[] = { "CaptureDate" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
		String[] sel = { getPartenerUserId(), id + "" };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		return list.get(0).get(0);
	}

	/**
	 * Takes the id as text; throws when no row matches.
	 */
	public static String getImageSubstoreName(String id) {

		String arrOfColumn[] = { "SubStoreName" };
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_ImageDetailList);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		String[] sel = { getPartenerUserId(), id };
		String condition = "EmailId=? AND ImageId=?";
		List<List<String>> list = userData.readSpecificRows(arrOfColumn,
				condition, sel, null, null, null);
		return list.get(0).get(0);
	}

	/**
	 * Empties the whole user info table. After this getPartenerUserId returns "", so any cleanup
	 * filtered by owner, such as clearCartItemData, must run before this call.
	 */
	public static void clearData() {
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_USERINFO);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		if (userData != null) {
			userData.truncateTable();
		}
	}

	/**
	 * Deletes only the current user's cart rows, matched by the quoted owner value; run after
	 * clearData it would match only rows with an empty EmailId.
	 */
	public static void clearCartItemData() {
		SmartTable userData = null;
		try {
			userData = SmartApplication.REF_SMART_APPLICATION.getDataHelper()
					.getTableList().get(SmartOpenHelper.TABLE_CART_ITEM);
		} catch (Exception e) {
			Crashlytics.logException(e);
		}
		if (userData != null) {
			userData.deleteRow("EmailId="
					+ DatabaseUtils.sqlEscapeString(getPartenerUserId()));
		}
	}

}

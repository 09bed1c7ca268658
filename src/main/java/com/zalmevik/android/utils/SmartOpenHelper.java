/*
 * Defines the app's SQLite schema as text-only tables and manages two database handles over it.
 * The constructor records an asset/file name and works out the databases directory from the OS
 * release string. createDataBase checks for a file in that directory and, if it is absent, calls
 * getReadableDatabase so the framework runs onCreate. openDataBase then opens a second, separate
 * handle that getOpenDatabase returns. onUpgrade drops every table and calls onCreate, and close
 * shuts both handles, so the expected order is construct, createDataBase, openDataBase, then
 * getOpenDatabase.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zalmevik.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SmartOpenHelper extends SQLiteOpenHelper {

	/**
	 * The table and column names are shared by the CREATE strings below, the DROP statements in
	 * onUpgrade and any caller building queries, so renaming a column here renames it everywhere
	 * it is concatenated.
	 */
	public final static String TABLE_USERINFO = "UserInfo";
	public final static String COLOUMN_USER_USERNAME = "UserName";
	public final static String COLOUMN_USER_EMAIL_ID = "EmailId";
	public final static String COLOUMN_USER_PASSWORD = "Password";
	public final static String COLOUMN_USER_FIRST_NAME = "FirstName";
	public final static String COLOUMN_USER_LAST_NAME = "LastName";
	public final static String COLOUMN_USER_PARTER_NAME = "ParterName";
	public final static String COLOUMN_USER_PARTER_USER_ID = "ParterUserId";

	public final static String TABLE_ALBUM = "ALBUMS";
	public final static String TABLE_MY_ALBUM = "MY_ALBUMS";

	public final static String COLOUMN_COMBINEID = "COMBINE_ID";
	public final static String COLOUMN_CART_ProductId = "ProductId";
	public final static String COLOUMN_CART_ProductDescription = "ProductDescription";
	public final static String COLOUMN_CART_ProductUnitPrize = "ProductUnitPrize";
	public final static String COLOUMN_CART_ProductName = "ProductName";
	public final static String COLOUMN_CART_CategoryId = "CategoryId";
	public final static String COLOUMN_CART_CategoryName = "CategoryName";
	public final static String COLOUMN_CART_CategoryDescription = "CategoryDescription";
	public final static String COLOUMN_CART_Total = "Total";

	public final static String COLOUMN_SubStoreId = "SubStoreId";
	public final static String COLOUMN_SubStoreName = "SubStoreName";
	public final static String COLOUMN_ISMYALBUM = "ISMYALBUM";
	public final static String COLOUMN_PackageName = "PackageName";
	public final static String COLOUMN_SubStoreThumb = "SubStoreThumb";

	public final static String TABLE_CART_ITEM = "CartItem";

	public final static String TABLE_ALBUM_DETAL = "ALBUM_DETAL";

	public final static String COLOUMN_OrderId = "OrderId";
	public final static String COLOUMN_COUPON_CODE = "CouponCode";
	public final static String COLOUMN_CLAIM_DATE = "ClaimDate";
	public final static String COLOUMN_EXPIRY_DATE = "ExpiryDate";
	public final static String COLOUMN_RETENTIONS_DAYS = "RetentionsDays";
	public final static String COLOUMN_TIMEZONE = "TimeZone";
	public final static String COLOUMN_TIMEZONE_OFFSET = "TimeZoneOffSetMin";

	public final static String TABLE_ImageDetailList = "ImageDetailList";

	public final static String COLOUMN_IsStockShot = "IsStockShot";
	public final static String COLOUMN_ImageName = "ImageName";
	public final static String COLOUMN_ImageUniqueId = "ImageUniqueId";
	public final static String COLOUMN_ImageId = "ImageId";
	public final static String COLOUMN_ImageUrl = "ImageUrl";
	public final static String COLOUMN_ImageThumbUrl = "ImageThumbUrl";
	public final static String COLOUMN_Image_Date = "CaptureDate";
	public final static String COLOUMN_Image_Date_UNIX_Capture = "UnixCaptureDate";
	public final static String COLOUMN_Image_Date_UNIX_EXPIRY = "UnixExpiryDate";
	public final static String COLOUMN_ImageLocalPath = "LocalPath";
	public final static String COLOUMN_ImageOriginalLocalPath = "OriganlLocalPath";
	public final static String COLOUMN_ImageOriginalId = "OriginalImageId";
	public final static String COLOUMN_ImageLat = "Latitude";
	public final static String COLOUMN_ImageLatDir = "LatitudeDir";
	public final static String COLOUMN_ImageLog = "Logitude";
	public final static String COLOUMN_ImageLogDir = "LogitudeDir";
	public final static String COLOUMN_ImageLocationID = "ImageLocationID";
	public final static String COLOUMN_ImageMediaType = "MediaType";
	public final static String COLOUMN_ImageStockShotLevel = "StockShotLevel";

	/**
	 * Unlike most names here, TABLE_STICKER and TABLE_FRAME are static but not final; the CREATE
	 * strings read them once per instance at construction, while onUpgrade reads them at call
	 * time.
	 */
	public static String TABLE_STICKER = "Sticker";
	public final static String COLOUMN_STICKER_NAME = "NAME";
	public final static String COLOUMN_STICKER_PATH = "PATH";
	public final static String COLOUMN_STICKER_ID = "ID";
	public final static String COLOUMN_STICKER_Local_PATH = "LoaclPath";
	public final static String COLOUMN_STICKER_LOCATION_ID = "LocationID";
	public final static String COLOUMN_STICKER_SITE_ID = "SiteID";
	public final static String COLOUMN_STICKER_VENUE_ID = "VenueID";

	public static String TABLE_FRAME = "Frame";
	public final static String COLOUMN_FRAME_NAME = "NAME";
	public final static String COLOUMN_FRAME_THUMB_PATH = "THUMB_PATH";
	public final static String COLOUMN_FRAME_PATH = "PATH";
	public final static String COLOUMN_FRAME_ID = "ID";
	public final static String COLOUMN_FRAME_Local_PATH = "LoaclPath";
	public final static String COLOUMN_FRAME_LOCATION_ID = "LocationID";
	public final static String COLOUMN_FRAME_SITE_ID = "SiteID";
	public final static String COLOUMN_FRAME_VENUE_ID = "VenueID";

	public final static String TABLE_STORY_BOOK = "STORY_BOOK";
	public final static String COLOUMN_STORY_BOOK_ID = "STORY_BOOK_ID";
	public final static String COLOUMN_STORY_BOOK_THUMB = "STORY_BOOK_THUMB";
	public final static String COLOUMN_STORY_BOOK_SOUND = "STORY_BOOK_SOUND";
	public final static String COLOUMN_STORY_BOOK_Title = "STORY_BOOK_Title";

	public final static String TABLE_STORY_BOOK_IMAGES = "STORY_BOOK_IMAGES";
	public final static String COLOUMN_STORY_BOOK_IMAGE_THUMB_URL = "STORY_BOOK_IMAGE_THUMB";
	public final static String COLOUMN_STORY_BOOK_IMAGE_FULL_URL = "STORY_BOOK_IMAGE_FULL_URL";
	public final static String COLOUMN_STORY_BOOK_IMAGE_TEXT = "STORY_BOOK_IMAGE_TEXT";
	public final static String COLOUMN_STORY_BOOK_IMAGE_TEXT_COLOR = "STORY_BOOK_IMAGE_TEXT_COLOR";
	public final static String COLOUMN_STORY_BOOK_IMAGE_TEXT_FONT = "STORY_BOOK_IMAGE_TEXT_FONT";

	public final static String TABLE_STORY_BOOK_STOCK_IMAGES = "STORY_BOOK_STOCK_IMAGES";

	public static final String TABLE_FLIP_BOOK = "FLIP_BOOK";
	public static final String COLOUMN_FLIP_BOOK_ID = "FLIP_BOOK_ID";
	public static final String COLOUMN_FLIP_BOOK_THUMB = "FLIP_BOOK_THUMB";
	public static final String COLOUMN_FLIP_BOOK_SOUND = "FLIP_BOOK_SOUND";

	public static final String TABLE_FLIP_BOOK_IMAGES = "FLIP_BOOK_IMAGES";
	public final static String COLOUMN_FLIP_BOOK_IMAGE_THUMB_URL = "FLIP_BOOK_IMAGE_THUMB";
	public final static String COLOUMN_FLIP_BOOK_IMAGE_FULL_URL = "FLIP_BOOK_IMAGE_FULL_URL";

	public static final String TABLE_FLIP_BOOK_STOCK_IMAGES = "FLIP_BOOK_STOCK_IMAGES";

	public static final String TABLE_Collage = "Collage";

	public static final String TABLE_Notification = "Notification";
	public static final String COLOUMN_Notification_UserId = "UserID";
	public static final String COLOUMN_NotificationL_Message = "Message";
	public static final String COLOUMN_Notification_Isdeleted = "IsDeleted";

	/**
	 * DB_PATH is static, so every instance shares it and the most recently constructed helper
	 * decides the directory checkDataBase, copyDataBase and openDataBase use.
	 */
	private static String DB_PATH = "";
	/**
	 * This handle comes from openDataBase and is separate from the one SQLiteOpenHelper manages
	 * for getReadableDatabase and getWritableDatabase.
	 */
	private SQLiteDatabase myDataBase;

	/**
	 * The table name is written literally rather than taken from TABLE_ALBUM, so both must change
	 * together or onUpgrade drops a different table than onCreate makes; COMBINE_ID is the key, so
	 * SQLite refuses a second row with the same value unless the caller's insert asks for a
	 * replacing conflict policy.
	 */
	private final String CREATE_TABLE_ALBUM = "CREATE TABLE IF NOT EXISTS ALBUMS"
			+ "(" + COLOUMN_USER_EMAIL_ID + " TEXT,"
			+ COLOUMN_COMBINEID + " TEXT PRIMARY KEY, "
			+ COLOUMN_SubStoreName + " TEXT ," + COLOUMN_SubStoreId + " TEXT ,"
			+ COLOUMN_PackageName + " TEXT," + COLOUMN_SubStoreThumb
			+ " TEXT )";
	/**
	 * Here SubStoreId, not COMBINE_ID, is the key, so each sub-store id can appear only once in
	 * MY_ALBUMS.
	 */
	private final String CREATE_TABLE_MY_ALBUM = "CREATE TABLE IF NOT EXISTS MY_ALBUMS"
			+ "(" + COLOUMN_USER_EMAIL_ID + " TEXT,"
			+ COLOUMN_COMBINEID + " TEXT, "
			+ COLOUMN_SubStoreName + " TEXT ," + COLOUMN_SubStoreId
			+ " TEXT PRIMARY KEY ," + COLOUMN_PackageName + " TEXT,"
			+ COLOUMN_SubStoreThumb + " TEXT )";
	private final String CREATE_TABLE_ALBUM_DEATIL = "CREATE TABLE IF NOT EXISTS ALBUM_DETAL"
			+ "(" + COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_SubStoreName + " TEXT ," + COLOUMN_SubStoreId + " TEXT,"
			+ COLOUMN_OrderId + " TEXT," + COLOUMN_PackageName + " TEXT,"
			+ COLOUMN_COUPON_CODE + " TEXT," + COLOUMN_CLAIM_DATE
			+ " TEXT,"
			+ COLOUMN_EXPIRY_DATE + " TEXT," + COLOUMN_RETENTIONS_DAYS
			+ " TEXT," + COLOUMN_TIMEZONE + " TEXT," + COLOUMN_TIMEZONE_OFFSET
			+ " TEXT ," + COLOUMN_SubStoreThumb + " TEXT )";
	/**
	 * Every column is TEXT, so SQLite stores numbers as text and compares them as strings: an
	 * ORDER BY on UnixCaptureDate would put "9" after "10". COMBINE_ID is the primary key.
	 */
	private final String CREATE_TABLE_ImageDetailList = "CREATE TABLE IF NOT EXISTS ImageDetailList(" + COLOUMN_USER_EMAIL_ID
			+ " TEXT ,"
			+ COLOUMN_SubStoreName + " TEXT,"
			+ COLOUMN_SubStoreId + " TEXT,"
			+ COLOUMN_ISMYALBUM + " TEXT,"
			+ COLOUMN_OrderId + " TEXT ,"
			+ COLOUMN_ImageId + " TEXT ,"
			+ COLOUMN_IsStockShot + " TEXT ,"
			+ COLOUMN_ImageOriginalId + " TEXT ,"
			+ COLOUMN_COMBINEID + " TEXT PRIMARY KEY,"
			+ COLOUMN_ImageName + " TEXT,"
			+ COLOUMN_ImageUrl + " TEXT,"
			+ COLOUMN_ImageThumbUrl + " TEXT,"
			+ COLOUMN_Image_Date + " TEXT,"
			+ COLOUMN_ImageLocalPath + " TEXT,"
			+ COLOUMN_ImageOriginalLocalPath + " TEXT,"
			+ COLOUMN_ImageLat + " TEXT,"
			+ COLOUMN_ImageLatDir + " TEXT,"
			+ COLOUMN_ImageLog + " TEXT,"
			+ COLOUMN_ImageLogDir + " TEXT,"
			+ COLOUMN_EXPIRY_DATE + " TEXT,"
			+ COLOUMN_Image_Date_UNIX_Capture + " TEXT,"
			+ COLOUMN_Image_Date_UNIX_EXPIRY + " TEXT,"
			+ COLOUMN_ImageMediaType + " TEXT,"
			+ COLOUMN_ImageLocationID + " TEXT,"
			+ COLOUMN_ImageStockShotLevel + " TEXT "
			+ " )";

	/**
	 * EmailId is the key, so at most one UserInfo row exists for each email id.
	 */
	private final String CREATE_TABLE_UserInfo = "CREATE TABLE IF NOT EXISTS UserInfo"
			+ "(" + COLOUMN_USER_EMAIL_ID + " TEXT PRIMARY KEY,"
			+ COLOUMN_USER_FIRST_NAME + " TEXT,"
			+ COLOUMN_USER_LAST_NAME + " TEXT,"
			+ COLOUMN_USER_PARTER_NAME + " TEXT," + COLOUMN_USER_PARTER_USER_ID
			+ " TEXT," + COLOUMN_USER_PASSWORD + " TEXT," + COLOUMN_USER_USERNAME
			+ " TEXT )";

	/**
	 * CartItem has no primary key, so the same product can be inserted many times for one user;
	 * the prices and totals are also text.
	 */
	private final String CREATE_TABLE_CART_ITEM = "CREATE TABLE IF NOT EXISTS CartItem"
			+ "(" + COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_CART_ProductId + " TEXT ,"
			+ COLOUMN_CART_ProductUnitPrize + " TEXT,"
			+ COLOUMN_CART_ProductDescription + " TEXT,"
			+ COLOUMN_CART_ProductName + " TEXT," + COLOUMN_CART_CategoryId
			+ " TEXT," + COLOUMN_CART_CategoryName + " TEXT,"
			+ COLOUMN_CART_CategoryDescription + " TEXT," + COLOUMN_CART_Total
			+ " TEXT )";

	/**
	 * Unlike the statements above, the frame and sticker statements take their table name from the
	 * constants, evaluated once when the instance is built.
	 */
	private final String CREATE_TABLE_FRAME = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FRAME + "(" + COLOUMN_FRAME_NAME + " TEXT ,"
			+ COLOUMN_FRAME_ID + " TEXT,"
			+ COLOUMN_FRAME_THUMB_PATH + " TEXT,"
			+ COLOUMN_FRAME_PATH + " TEXT,"
			+ COLOUMN_FRAME_Local_PATH + " TEXT,"
			+ COLOUMN_FRAME_LOCATION_ID + " TEXT,"
			+ COLOUMN_FRAME_VENUE_ID + " TEXT,"
			+ COLOUMN_FRAME_SITE_ID + " TEXT )";

	private final String CREATE_TABLE_STICKER = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_STICKER + "(" + COLOUMN_STICKER_NAME + " TEXT ,"
			+ COLOUMN_STICKER_ID + " TEXT,"
			+ COLOUMN_STICKER_PATH + " TEXT,"
			+ COLOUMN_STICKER_Local_PATH + " TEXT,"
			+ COLOUMN_STICKER_LOCATION_ID + " TEXT,"
			+ COLOUMN_STICKER_VENUE_ID + " TEXT,"
			+ COLOUMN_STICKER_SITE_ID + " TEXT )";

	private final String CREATE_TABLE_STORY_BOOK = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_STORY_BOOK + "("
			+ COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_STORY_BOOK_ID + " TEXT,"
			+ COLOUMN_STORY_BOOK_THUMB + " TEXT,"
			+ COLOUMN_ImageId + " TEXT,"
			+ COLOUMN_STORY_BOOK_Title + " TEXT,"
			+ COLOUMN_STORY_BOOK_SOUND + " TEXT)";

	private final String CREATE_TABLE_STORY_BOOK_IMG = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_STORY_BOOK_IMAGES + "(" + COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_STORY_BOOK_ID + " TEXT ,"
			+ COLOUMN_STORY_BOOK_IMAGE_THUMB_URL + " TEXT,"
			+ COLOUMN_STORY_BOOK_IMAGE_FULL_URL + " TEXT,"
			+ COLOUMN_ImageId + " TEXT,"
			+ COLOUMN_STORY_BOOK_IMAGE_TEXT + " TEXT,"
			+ COLOUMN_Image_Date + " TEXT,"
			+ COLOUMN_STORY_BOOK_IMAGE_TEXT_COLOR + " TEXT,"
			+ COLOUMN_STORY_BOOK_IMAGE_TEXT_FONT + " TEXT)";

	private final String CREATE_TABLE_STORY_BOOK_STOCK_IMG = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_STORY_BOOK_STOCK_IMAGES + "("
			+ COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_STORY_BOOK_ID + " TEXT ,"
			+ COLOUMN_STORY_BOOK_IMAGE_THUMB_URL + " TEXT,"
			+ COLOUMN_STORY_BOOK_IMAGE_FULL_URL + " TEXT,"
			+ COLOUMN_ImageId + " TEXT,"
			+ COLOUMN_STORY_BOOK_IMAGE_TEXT + " TEXT,"
			+ COLOUMN_Image_Date + " TEXT)";

	private final String CREATE_TABLE_FLIP_BOOK = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FLIP_BOOK + "(" + COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_FLIP_BOOK_ID + " TEXT,"
			+ COLOUMN_FLIP_BOOK_THUMB + " TEXT,"
			+ COLOUMN_ImageId + " TEXT," + COLOUMN_FLIP_BOOK_SOUND + " TEXT)";

	private final String CREATE_TABLE_FLIP_BOOK_IMG = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FLIP_BOOK_IMAGES + "("
			+ COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_FLIP_BOOK_ID + " TEXT ,"
			+ COLOUMN_FLIP_BOOK_IMAGE_THUMB_URL + " TEXT,"
			+ COLOUMN_FLIP_BOOK_IMAGE_FULL_URL + " TEXT,"
			+ COLOUMN_ImageId + " TEXT,"
			+ COLOUMN_Image_Date + " TEXT)";

	private final String CREATE_TABLE_FLIP_BOOK_STOCK_IMG = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_FLIP_BOOK_STOCK_IMAGES + "("
			+ COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_FLIP_BOOK_ID + " TEXT ,"
			+ COLOUMN_FLIP_BOOK_IMAGE_THUMB_URL + " TEXT,"
			+ COLOUMN_FLIP_BOOK_IMAGE_FULL_URL + " TEXT,"
			+ COLOUMN_ImageId + " TEXT,"
			+ COLOUMN_Image_Date + " TEXT)";

	private final String CREATE_TABLE_COLLAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_Collage + "("
			+ COLOUMN_USER_EMAIL_ID + " TEXT ,"
			+ COLOUMN_SubStoreName + " TEXT,"
			+ COLOUMN_SubStoreId + " TEXT,"
			+ COLOUMN_ISMYALBUM + " TEXT,"
			+ COLOUMN_OrderId + " TEXT ,"
			+ COLOUMN_ImageId + " TEXT ,"
			+ COLOUMN_COMBINEID + " TEXT PRIMARY KEY,"
			+ COLOUMN_ImageName + " TEXT,"
			+ COLOUMN_ImageUrl + " TEXT,"
			+ COLOUMN_ImageThumbUrl + " TEXT,"
			+ COLOUMN_Image_Date + " TEXT,"
			+ COLOUMN_ImageLocalPath + " TEXT,"
			+ COLOUMN_ImageOriginalLocalPath + " TEXT,"
			+ COLOUMN_ImageLat + " TEXT,"
			+ COLOUMN_ImageLatDir + " TEXT,"
			+ COLOUMN_ImageLog + " TEXT,"
			+ COLOUMN_ImageLogDir + " TEXT )";

	private final String CREATE_TABLE_Notification = "CREATE TABLE IF NOT EXISTS " + TABLE_Notification + "("
			+ COLOUMN_Notification_UserId + " TEXT ,"
			+ COLOUMN_NotificationL_Message + " TEXT ,"
			+ COLOUMN_Notification_Isdeleted + " TEXT)";

	private Context context;
	/**
	 * Names the file that checkDataBase, copyDataBase and openDataBase use under DB_PATH, and the
	 * asset copyDataBase reads; the name passed to super is the one the framework uses, and both
	 * refer to the same file only when the two names match.
	 */
	private String DB_SQL;

	/**
	 * Package-private, so only code in this package can build the helper; nothing is opened here,
	 * because SQLiteOpenHelper opens lazily.
	 */
	SmartOpenHelper(Context context, String dbname, int dbversion,
			String dbSqlName) throws IOException {
		super(context, dbname, null, dbversion);
		this.context = context;
		this.DB_SQL = dbSqlName;
		System.out.println("table names");
		// Release strings without a dot (e.g. "10") are parsed whole
		int lastDot = Build.VERSION.RELEASE.lastIndexOf(".");
		float ver = Float.parseFloat(lastDot > 0
				? Build.VERSION.RELEASE.substring(0, lastDot)
				: Build.VERSION.RELEASE);

		// Example: 4.4 passes and the path comes from the application's data directory, while 4.0
		// falls to the fixed /data/data form; a release of exactly "4.1" parses as 4 and also
		// takes the else branch.
		if (ver >= 4.1F) {

			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		}
	}

	/**
	 * When the file is missing, getReadableDatabase makes the framework create the database under
	 * the constructor's dbname and run onCreate, then close releases it. When the file exists,
	 * nothing runs here, so any version upgrade waits for the next getReadableDatabase or
	 * getWritableDatabase call through the helper.
	 */
	public void createDataBase() throws IOException {

		boolean myDataBaseExist = checkDataBase();
		if (myDataBaseExist == false) {
			this.getReadableDatabase();
			// This is the overriding close below, so it also closes myDataBase if openDataBase had
			// already been called.
			this.close();
		}
	}

	/**
	 * Only checks that a file exists at DB_PATH plus DB_SQL; an empty or half-written file still
	 * counts as present.
	 */
	private boolean checkDataBase() {

		File dbFile = new File(DB_PATH + DB_SQL);
		Log.v("dbFile", dbFile + "   " + dbFile.exists());
		return dbFile.exists();
	}

	/**
	 * Copies the asset named DB_SQL byte for byte to DB_PATH plus DB_SQL, replacing any file
	 * there; FileOutputStream throws if the databases directory does not exist yet.
	 */
	private void copyDataBase() throws IOException {

		InputStream mInput = context.getAssets().open(DB_SQL);
		System.out.println("DB SQL FILE NAME IN Assets " + DB_SQL);
		String outFileName = DB_PATH + DB_SQL;
		OutputStream mOutput = new FileOutputStream(outFileName);
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read returns -1 at the end of the asset, which ends the loop; each pass writes only the
		// mLength bytes actually read, so the last, partly filled 1024-byte buffer adds no stray
		// bytes.
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}
		mOutput.flush();
		mOutput.close();
		mInput.close();
	}

	/**
	 * Opens the file read-write with CREATE_IF_NECESSARY, so a missing file becomes an empty
	 * database; this path skips onCreate and onUpgrade, so the tables exist only if createDataBase
	 * or another helper call has created them.
	 */
	public boolean openDataBase() throws SQLException {
		String mPath = DB_PATH + DB_SQL;
		Log.v("mPath", mPath);
		myDataBase = SQLiteDatabase.openDatabase(mPath, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		// SQLiteDatabase.openDatabase reports failure by throwing SQLiteException, a subclass of
		// the declared SQLException, so a normal return yields true.
		return myDataBase != null;
	}

	/**
	 * The framework calls this once, when the database file has no version yet; every statement
	 * uses IF NOT EXISTS, so running it again after onUpgrade's drops is harmless. A table added
	 * here must also be dropped in onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_TABLE_ALBUM);
		db.execSQL(CREATE_TABLE_MY_ALBUM);
		db.execSQL(CREATE_TABLE_ALBUM_DEATIL);
		db.execSQL(CREATE_TABLE_ImageDetailList);
		db.execSQL(CREATE_TABLE_UserInfo);
		db.execSQL(CREATE_TABLE_CART_ITEM);
		db.execSQL(CREATE_TABLE_FRAME);
		db.execSQL(CREATE_TABLE_STICKER);
		db.execSQL(CREATE_TABLE_STORY_BOOK);
		db.execSQL(CREATE_TABLE_STORY_BOOK_IMG);
		db.execSQL(CREATE_TABLE_STORY_BOOK_STOCK_IMG);
		db.execSQL(CREATE_TABLE_FLIP_BOOK);
		db.execSQL(CREATE_TABLE_FLIP_BOOK_IMG);
		db.execSQL(CREATE_TABLE_FLIP_BOOK_STOCK_IMG);
		db.execSQL(CREATE_TABLE_COLLAGE);
		db.execSQL(CREATE_TABLE_Notification);

		// getExternalFilesDir can return null when shared storage is unavailable; new File then
		// resolves the app-name string alone as a relative path.
		File path = context
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(path, context.getString(R.string.app_name));
		// The folder named after the app's name under the app's external pictures directory is
		// deleted whenever the tables are made afresh, both on first creation and after onUpgrade.
		if (file.exists()) {
			FileUtils.delete(file);
		}

	}

	/**
	 * Any version change that reaches here drops all sixteen tables, so every stored row is lost
	 * whatever oldVersion and newVersion are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("db updated");

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_ALBUM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM_DETAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ImageDetailList);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_ITEM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STICKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY_BOOK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY_BOOK_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORY_BOOK_STOCK_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLIP_BOOK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLIP_BOOK_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLIP_BOOK_STOCK_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Collage);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_Notification);
		// Recreating through onCreate keeps the schema in one place and also deletes the external
		// pictures folder.
		onCreate(db);
	}

	/**
	 * Returns null before openDataBase runs; after close the field still holds the closed handle,
	 * so openDataBase must be called again before the result is used.
	 */
	public SQLiteDatabase getOpenDatabase() {
		return myDataBase;
	}

	/**
	 * Closes the openDataBase handle first, then lets SQLiteOpenHelper close its own handle.
	 */
	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();

		}

		super.close();
	}

}

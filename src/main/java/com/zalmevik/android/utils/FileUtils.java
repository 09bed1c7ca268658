/*
 * Builds and checks file paths under external storage for downloaded images, thumbnails, videos,
 * audio and shared files, and offers small file, bitmap, date and stream helpers. Shared files
 * live in an app-named Share folder under the public Pictures directory. Most downloads go to the
 * app's own external Pictures or Music directory, and videos go to the public Movies directory.
 * Path builders either look up image details through DataAccessManager by image id, or name the
 * file by an MD5 or hashCode of its URL, and the matching existence and bitmap checks rebuild the
 * same path. The path builders create parent folders but not the file itself.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalmevik.android.R;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.koushikdutta.async.util.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Class FileUtils is used as helper class for accessing the files on
 * android directory structure.
 * 
 */
public class FileUtils {

	/**
	 * Passes the Pictures/<app_name>/Share folder to delete only when it exists, so nothing
	 * happens before anything has been shared.
	 */
	public static void clearShare(Context mContext) {
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(file, mContext.getString(R.string.app_name) + "/Share");
		if (dir.exists()) {
			FileUtils.delete(dir);
		}
	}

	/**
	 * Returns the share folder's absolute path, first creating it and any missing parents so
	 * callers can extract into it straight away.
	 */
	public static String getExtractShareZipPath(Context mContext){
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(file, mContext.getString(R.string.app_name) + "/Share");
		if(!dir.exists()){
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}


	/**
	 * Returns a path for a new zip in the share folder, named by the current epoch milliseconds as
	 * <millis>.zip; only the folder is created, not the zip file.
	 */
	public static String getShareZipPath(Context mContext){
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(file, mContext.getString(R.string.app_name) + "/Share");
		if(!dir.exists()){
			dir.mkdirs();
		}
		File zipfile = new File(dir.getAbsolutePath(),Calendar.getInstance().getTimeInMillis()+".zip");
		return zipfile.getAbsolutePath();
	}

	/**
	 * Clears the share folder, then copies each listed file into it under its own file name. Two
	 * sources with the same file name end up as one file, and the later copy wins because copyFile
	 * overwrites.
	 */
	public static void createShareFolder(Context mContext, ArrayList<String> arrFilePath){
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File dir = new File(file, mContext.getString(R.string.app_name) + "/Share");
		if(!dir.exists()){
			dir.mkdir();
		}
		// Runs after the mkdir, so the folder is cleared whether it was just made or still held
		// files from an earlier share; copyFile recreates missing parent folders for each copy.
		FileUtils.delete(dir);

		for (int i = 0; i < arrFilePath.size(); i++) {
			String imgPath = arrFilePath.get(i);
			FileUtils.copyFile(imgPath,new File(dir, new File(imgPath).getName()).getAbsolutePath());
		}
	}

	public static void delete(File file) {
		FileUtility.deleteDirectory(file);
	}

	/**
	 * Copies sIn to sOut in 1024-byte chunks, creating sOut's parent folders when sOut does not
	 * exist yet. Any failure is logged under the tag "tag" and swallowed, so callers get no sign
	 * that a copy failed.
	 */
	public static void copyFile(String sIn, String sOut) {
		try {

			//check if path exist or not.
			File path = new File(sOut);
			if(!path.exists()){
				path.getParentFile().mkdirs();
			}

			InputStream in = new FileInputStream(sIn);
			OutputStream out = new FileOutputStream(sOut);

			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream; only the len bytes actually read are written, so
			// the final short chunk is not padded.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.flush();
			out.close();
		} catch (FileNotFoundException fnfe1) {
			Log.e("tag", fnfe1.getMessage());
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
	}

	/**
	 * Builds the local path of a downloaded image from the stored details for imageId, read by
	 * position: 0 substore name, 1 original name, 2 my-album flag, 4 media type. The result is
	 * <app pictures dir>/<app_name>/<DIR_MY_ALBUMS or Edited>/<substore>/<id>_<name>.
	 */
	public static File getDownloadFilePath(String url, int imageId, Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		String imgId = String.valueOf(imageId);
		List<String> imageDetail = DataAccessManager.getImageDetailForSaveImage(imgId);
		String substoreName = imageDetail.get(0);
		String orignalImgName = imageDetail.get(1);
		boolean isMyAlbum = Boolean.valueOf(imageDetail.get(2));
		String mediaType = imageDetail.get(4);
		String myAlbumName;
		if(isMyAlbum){
			myAlbumName = Const.DIR_MY_ALBUMS;
		}else{
			myAlbumName = "Edited";
		}

		// For videos the name comes from the URL's last path segment instead: a url ending in
		// /media/clip.mp4 with imageId 42 gives 42_clip.mp4.
		if(mediaType.equals(Const.MEDIA_VIDEO)){
			orignalImgName = url.substring(url.lastIndexOf('/')+1,url.length());
		}

		File dir = new File(file,context.getString(R.string.app_name)+"/"+myAlbumName+"/"+substoreName+"/"+imgId+"_"+orignalImgName);
		// Only the folders are created; the returned File may not exist yet, so callers test
		// exists() before reading it.
		dir.getParentFile().mkdirs();

		return dir;
	}
	/**
	 * Uses the same detail lookup as getDownloadFilePath, but puts the file in the public Movies
	 * directory under <app_name>/<substore>/<id>_<original name>, with no album folder and no
	 * URL-based name.
	 */
	public static File getDownloadVideoFilePath(int imageId,Context context) {
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

		String imgId = String.valueOf(imageId);
		List<String> imageDetail = DataAccessManager.getImageDetailForSaveImage(imgId);
		String substoreName = imageDetail.get(0);
		String orignalImgName = imageDetail.get(1);
		String mediaType = imageDetail.get(4);

		File dir = new File(file,context.getString(R.string.app_name)+"/"+substoreName+"/"+imgId+"_"+orignalImgName);
		dir.getParentFile().mkdirs();
		return dir;
	}

	/**
	 * Thumbnail counterpart of getDownloadFilePath, with the same folder and name rules plus a t_
	 * prefix: image 42 named photo.jpg gets t_42_photo.jpg next to 42_photo.jpg.
	 */
	public static File getDownloadThumbFilePath(String url, int imageId, Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		String imgId = String.valueOf(imageId);
		List<String> imageDetail = DataAccessManager.getImageDetailForSaveImage(imgId);
		String substoreName = imageDetail.get(0);
		String orignalImgName = imageDetail.get(1);
		boolean isMyAlbum = Boolean.valueOf(imageDetail.get(2));
		String mediaType = imageDetail.get(4);
		String myAlbumName;
		if(isMyAlbum){
			myAlbumName = Const.DIR_MY_ALBUMS;
		}else{
			myAlbumName = "Edited";
		}

		if(mediaType.equals(Const.MEDIA_VIDEO)){
			orignalImgName = url.substring(url.lastIndexOf('/')+1,url.length());
		}

		File dir = new File(file,context.getString(R.string.app_name)+"/"+myAlbumName+"/"+substoreName+"/t_"+imgId+"_"+orignalImgName);
		dir.getParentFile().mkdirs();

		return dir;
	}

	/**
	 * Returns the thumbnail path stored at position 3 of the image details; only imageId is used
	 * for the lookup.
	 */
	public static String getThumbPath(String url, int imageId, Context context) {

		String imgId = String.valueOf(imageId);
		List<String> imageDetail = DataAccessManager.getImageDetailForSaveImage(imgId);
		return imageDetail.get(3);
	}


	/**
	 * Names the thumbnail by the MD5 hex of its URL with a t_ prefix, directly under <app pictures
	 * dir>/<app_name>, so equal URLs always map to the same file.
	 */
	public static File getDownloadThumbFilePath(String url,Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File dir = new File(file, context.getString(R.string.app_name) + "/t_" + getHashMD5(url));
		dir.getParentFile().mkdirs();
		return dir;
	}

	/**
	 * URL-keyed counterpart of the id-based path; fileExit and getBitmap rebuild this exact path,
	 * so they find files saved here.
	 */
	public static File getDownloadFilePath(String url,Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File dir = new File(file, context.getString(R.string.app_name) + "/" + getHashMD5(url));
		dir.getParentFile().mkdirs();
		return dir;
	}

	/**
	 * Audio files go under the app's external Music directory by the given name; isAudiofileExit
	 * checks the same path.
	 */
	public static File getDownloadAudioFilePath(Context context,String name) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		File dir = new File(file, context.getString(R.string.app_name) + "/" + name);
		dir.getParentFile().mkdirs();
		return dir;
	}

	/**
	 * Builds a path in the public Movies directory from the URL's hashCode, so the name may be
	 * negative, such as -123456.mp4, and equal URLs share one file.
	 */
	public static File getVideoFilePath(Context context,String url) {
		File file = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		// Each of the characters / * " : ? | < > becomes an underscore before hashing, so URLs
		// that differ only in those characters get the same file name.
		String newUrl= url.replaceAll("[/*\":?|<>]", "_");
		String newFileName = newUrl.hashCode() + ".mp4";
		File dir = new File(file, context.getString(R.string.app_name) + "/" + newFileName);
		dir.getParentFile().mkdirs();
		return dir;
	}

	public static boolean isAudiofileExit(String name,Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		File dir = new File(file, context.getString(R.string.app_name) + "/" + name);
		return dir.exists();
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or an
	 * empty string if MD5 is unavailable; callers use the result as a file name.
	 */
	public static String getHashMD5(String string) {
		String hashtext = "";
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");

			m.update(string.getBytes());

			byte[] digest = m.digest();
			BigInteger bigInt = new BigInteger(1, digest);
			 // BigInteger drops leading zeros, so a digest whose first byte is below 0x10 yields
			 // fewer than 32 hex digits; the builders and checks all hash the same way, so their
			 // paths still match.
			 hashtext = bigInt.toString(16);
		} catch (NoSuchAlgorithmException e) {
			Crashlytics.logException(e);
		}

			return hashtext;
	}

	/**
	 * Checks whether a URL-keyed download from getDownloadFilePath(url, context) is already on
	 * disk.
	 */
	public static boolean fileExit(String url,Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File dir = new File(file, context.getString(R.string.app_name)+"/"+getHashMD5(url));
		return dir.exists();
	}

	/**
	 * Decodes the URL-keyed download from that same path, and returns null when the file is
	 * missing or BitmapFactory cannot decode it.
	 */
	public static Bitmap getBitmap(String url,Context context) {
		File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

		File dir = new File(file, context.getString(R.string.app_name)+"/"+getHashMD5(url));
		Bitmap bitmap = null;
		if(dir.exists()){
			bitmap = BitmapFactory.decodeFile(dir.getAbsolutePath());
		}
		return bitmap;
	}

	/**
	 * Returns a BitmapDrawable's own bitmap as is. Any other drawable is drawn onto a new
	 * ARGB_8888 bitmap sized from its bounds, or from its intrinsic size when the bounds are
	 * empty.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {
			int bitmapWidth;
			if(!drawable.getBounds().isEmpty()){
				bitmapWidth = drawable.getBounds().width();
			}else{
				bitmapWidth = drawable.getIntrinsicWidth();
			}
			int bitmapHeight;
			if(!drawable.getBounds().isEmpty()){
				bitmapHeight = drawable.getBounds().height();
			}else{
				bitmapHeight = drawable.getIntrinsicHeight();
			}
			// Intrinsic sizes are -1 for drawables without one, such as plain colors, and
			// createBitmap rejects zero or negative sizes, so both sizes are clamped to at least
			// 1.
			if(bitmapWidth <= 0) bitmapWidth = 1;
			if(bitmapHeight <= 0) bitmapHeight = 1;

			bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Resets the drawable's bounds to the bitmap size, and the caller's drawable keeps
			// those bounds after the call.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Turns a /Date(millis±hhmm)/ string into text shaped like DD-MON-YYYY HH:MM AM in the
	 * string's own offset, upper-cased so the month and AM/PM read in capitals.
	 */
	public static String getFormattedDate(String dateString) {
		// "/Date(1192291200000+0000)/";
		// /Date(1330062490506-0400)/
		String newDateString = null;
		// After stripping the prefix, the millis run up to the first '+', or else the first '-'
		// after a leading sign, or else the ')'. The offset then becomes e.g. "GMT-0400", or "GMT"
		// when there is none.
		dateString = dateString.replaceAll("^/Date\\(", "");

		// For /Date(1330062490506-0400)/ there is no '+', and the '-' searched from index 1 sits
		// at index 13, giving millis 1330062490506; starting that search at 1 keeps a leading
		// minus inside the number.
		String dateMillis = dateString.substring(0, dateString.indexOf('+') != -1 ? dateString
				.indexOf('+') : dateString.indexOf('-', 1) != -1 ? dateString.indexOf('-', 1) : dateString.indexOf(')'));
		// The offset text runs from the end of the millis to ')', so input without ')' makes
		// substring throw.
		String timezone = "GMT"
				+ dateString.substring(dateMillis.length(),
				dateString.indexOf(')'));

		// Epoch time in milliseconds
		long epoch = new Long(dateMillis);
		// TimeZone.getTimeZone accepts GMT-0400 style IDs and falls back to GMT for IDs it cannot
		// read.
		TimeZone timeZone = TimeZone.getTimeZone(timezone);
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(epoch);

		// hh with a gives a 12-hour clock; Locale.ENGLISH fixes the month abbreviation and AM/PM
		// text whatever the device language is.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
		dateFormatter.setTimeZone(timeZone);
		newDateString = dateFormatter.format(calendar.getTime());
		return newDateString.toUpperCase();
	}

	/**
	 * @param file
	 * @return json string after reading from file
	 */
	public static String readJson(File file) {
		FileInputStream inFile = null;
		try {
			inFile = new FileInputStream(file);

			FileChannel fc = inFile.getChannel();
			// Maps the whole file read-only and decodes it in one pass with the platform default
			// charset, so the text must be in that encoding and is held whole in memory.
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
					fc.size());
			Charset cs = Charset.defaultCharset();
			CharBuffer cb = cs.decode(bb);
			return cb.toString();

		} catch (FileNotFoundException e) {
			Log.e("Exception", e.getLocalizedMessage());
		} catch (IOException e) {
			Log.e("Exception", e.getLocalizedMessage());
		} finally {
			try {
				if (inFile != null) {
					inFile.close();
				}
			} catch (IOException e) {
				Log.e("Exception", e.getLocalizedMessage());
			}
		}
		// Reached after an open or read failure; an empty file also yields an empty string through
		// the normal path, so callers cannot tell the two apart.
		return "";
	}

	/**
	 * Null-safe close that logs and swallows an IOException, so finally blocks need no extra
	 * try/catch.
	 */
	public static void close(InputStream inputStream) {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

	/**
	 * OutputStream version of close(InputStream), with the same null check and logging.
	 */
	public static void close(OutputStream outputStream) {
		try {
			if (outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			Log.e("Exception", e.getLocalizedMessage());
		}
	}

}

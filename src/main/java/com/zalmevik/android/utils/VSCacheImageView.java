/*
 * Shows an image for a URL in stages: load records the request and raises mLoadCount on the main
 * thread, resolve finds or fetches the file on LocalDownloadQueue, show decodes it on that worker
 * thread, and finishLoad applies it on the main thread only if no newer load began. A missing file
 * is fetched once per URL by Download on DownloadQueue. While that runs, the URL sits in
 * arrDownloadingStatus, and each view needing it observes downloadingProc and reruns resolve when
 * told. The lock of arrDownloadingStatus orders those checks against a download's end.
 */
package com.zalmevik.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.zalmevik.android.R;
import com.zalmevik.android.activities.SmartSuperActivity;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.bean.ImageDeatilBean;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An ImageView that shows a URL. The image is taken from its local file when it was downloaded
 * before; otherwise it is downloaded once on DownloadQueue, and every view showing that URL is told
 * through one shared DownloadingProc. Cached files are read and scaled on LocalDownloadQueue.
 *
 * The id says where the file lives: an id of 0 or more is a row of ImageDetailList (files named by
 * FileUtils from the row, the full file recorded as the row's LocalPath), -1 is an image without a
 * row such as a stock image (files named by the MD5 of the URL), and -2 means the URL already is a
 * local file (collages). The full image is always kept; a thumbnail ("t_" file) is made from it.
 * An album image that DownloadService has already fetched is taken from its file instead of the
 * network.
 */
public class VSCacheImageView extends ImageView implements Observer {

	/**
	 * URLs whose download is queued or running. An URL is removed when its download ends, whether
	 * it succeeded or not.
	 */
	public static final List<String> arrDownloadingStatus = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * One observable for every download; all waiting views observe it and each checks the reported
	 * URL in update.
	 */
	private static final DownloadingProc downloadingProc = new DownloadingProc();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final int LOCAL_FILE_ID = -2;
	/**
	 * Target size in pixels both for decoding thumbnails and for the thumbnail files makeThumbnail
	 * writes.
	 */
	private static final int THUMB_SIZE = 200;

	public interface VscacheImageLoader {
		void onVscacheImageLoad();
	}

	private boolean isThumb;
	/**
	 * mUrl and mId are volatile because update reads them on the download thread while load writes
	 * them on the main thread.
	 */
	private volatile String mUrl;
	private volatile int mId;
	private int mPosition;
	/** Raised by every load, so results of an earlier load are dropped. */
	private volatile int mLoadCount;
	private boolean isDownLoaded;
	private VscacheImageLoader vsCacheImageLoader;

	public VSCacheImageView(Context context) {
		super(context);
	}

	public VSCacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAttrIsthumb(boolean isThumb) {
		this.isThumb = isThumb;
	}

	public void setVsCacheImageLoader(VscacheImageLoader vsCacheImageLoader) {
		this.vsCacheImageLoader = vsCacheImageLoader;
	}

	/**
	 * True once the image of the last load is on the device and shown.
	 */
	public boolean isDownLoaded() {
		return isDownLoaded;
	}

	/**
	 * Same as load(String, int, boolean, int) for an id held as text.
	 */
	public void load(String url, String id, boolean isThumb, int position) {
		// Integer.parseInt throws NumberFormatException for a null or non-numeric id before
		// anything is shown.
		load(url, Integer.parseInt(id), isThumb, position);
	}

	/**
	 * Shows the image placeholder, then the image at url: its thumbnail when isThumb, otherwise the
	 * full image scaled to the screen. position is the item's index in the list it came from; for
	 * a full image it is used to give the matching ImageBeanContainer entry its local path.
	 */
	public void load(final String url, final int id, final boolean isThumb, int position) {
		this.isThumb = isThumb;
		mUrl = url;
		mId = id;
		mPosition = position;
		final int loadCount = ++mLoadCount;
		isDownLoaded = false;
		// Stops observing first, so the end of a download for the previous URL no longer reaches
		// this view.
		downloadingProc.deleteObserver(this);
		setImageResource(R.drawable.image_loader);
		if (url == null || url.trim().length() == 0) {
			// A blank URL goes straight to finishLoad with no bitmap: the placeholder stays and
			// the listener is still told.
			finishLoad(loadCount, null, null);
			return;
		}
		final Context context = getContext().getApplicationContext();
		LocalDownloadQueue.getInstance().getPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				resolve(context, loadCount, url, id, isThumb);
			}
		});
	}

	/**
	 * Runs off the main thread. Shows the cached file when it is there; otherwise waits for the
	 * download of url, starting it unless it is already queued.
	 */
	private void resolve(Context context, int loadCount, String url, int id, boolean thumb) {
		// For -2 the URL is the path itself; a missing file leaves the placeholder.
		if (id == LOCAL_FILE_ID) {
			File local = new File(url);
			show(loadCount, local.exists() ? local : null, thumb, null);
			return;
		}
		File file;
		File thumbFile;
		try {
			if (id < 0) {
				file = FileUtils.getDownloadFilePath(url, context);
				thumbFile = FileUtils.getDownloadThumbFilePath(url, context);
			} else {
				file = FileUtils.getDownloadFilePath(url, id, context);
				thumbFile = FileUtils.getDownloadThumbFilePath(url, id, context);
			}
		} catch (Exception e) {
			// No database row for this id.
			Log.e("Exception", "" + e.getLocalizedMessage());
			show(loadCount, null, thumb, null);
			return;
		}
		// synchronizedList locks on the list itself, so this block is one step against Download
		// removing the URL. A download that removed it earlier has left its file, or its absence
		// lets a new download start; one that removes it later tells the observer added here.
		synchronized (arrDownloadingStatus) {
			if (id >= 0 && !file.exists() && !arrDownloadingStatus.contains(url)) {
				// Only rows (id >= 0) can be among DownloadService's files; when the copy works
				// the file exists and no download starts.
				takeFromDownloadService(context, url, id, file, thumbFile);
			}
			if (arrDownloadingStatus.contains(url) || !file.exists()) {
				downloadingProc.addObserver(this);
				if (!arrDownloadingStatus.contains(url)) {
					arrDownloadingStatus.add(url);
					DownloadQueue.getInstance().getPoolExecutor().execute(new Download(url, id, file, thumbFile));
				}
				return;
			}
		}
		// A cached full file without a thumbnail gets one made here; if that fails, the full file
		// is decoded at thumbnail size instead.
		if (thumb && !thumbFile.exists()) {
			makeThumbnail(file, thumbFile);
		}
		show(loadCount, thumb && thumbFile.exists() ? thumbFile : file, thumb, file);
	}

	/**
	 * DownloadService fetches the album images at sign-in into files named by the MD5 of the URL
	 * (with spaces escaped, as it does). Such a file is copied to the image's own place and
	 * recorded as a finished download would be, so it is not downloaded again.
	 */
	private static void takeFromDownloadService(Context context, String url, int id, File file, File thumbFile) {
		File fetched = FileUtils.getDownloadFilePath(url.replaceAll(" ", "%20"), context);
		if (!fetched.isFile() || fetched.length() == 0) {
			return;
		}
		// Copying to .part and renaming means the image's file appears only when complete; after a
		// short copy or failed rename the final delete removes the partial file, and after a good
		// rename it has nothing left to remove.
		File partFile = new File(file.getAbsolutePath() + ".part");
		FileUtils.copyFile(fetched.getAbsolutePath(), partFile.getAbsolutePath());
		if (partFile.length() == fetched.length() && partFile.renameTo(file)) {
			makeThumbnail(file, thumbFile);
			saveLocalPath(file, id);
		}
		partFile.delete();
	}

	/**
	 * Records the file as the image's LocalPath. A video's URL here is its thumbnail, which is not
	 * the video, so video rows are left alone.
	 */
	private static void saveLocalPath(File file, int id) {
		try {
			List<String> imageDetail = DataAccessManager.getImageDetailForSaveImage(String.valueOf(id));
			// The record holds the media type at index 4 and, at index 2, a flag that
			// Boolean.valueOf reads as true only for the text true in any case.
			if (!Const.MEDIA_VIDEO.equals(imageDetail.get(4))) {
				DataAccessManager.saveImageToLocalPath(file.getAbsolutePath(), id, Boolean.valueOf(imageDetail.get(2)));
			}
		} catch (Exception e) {
			// Only logged: the file stays on disk and the download still counts as done.
			Log.e("Exception", "" + e.getLocalizedMessage());
		}
	}

	/**
	 * Decodes the file on the calling thread and hands the bitmap to the main thread. A null file
	 * means the image could not be had.
	 */
	private void show(final int loadCount, File file, boolean thumb, File fullFile) {
		Bitmap bitmap = null;
		if (file != null) {
			// Decoding runs on the caller's thread, LocalDownloadQueue when called from resolve;
			// update's failure path passes no file, so nothing is decoded on the download thread.
			bitmap = thumb ? getScalledThumbnailBitmap(file) : getScalledBitmap(file);
		}
		final Bitmap shown = bitmap;
		final File localFile = thumb ? null : fullFile;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finishLoad(loadCount, shown, localFile);
			}
		});
	}

	/**
	 * Main thread. Shows the result of the load numbered loadCount unless a newer load started.
	 */
	private void finishLoad(int loadCount, Bitmap bitmap, File fullFile) {
		// Example: load A takes count 1 and load B count 2 before A is decoded; A's result arrives
		// with 1, fails here, and B's stays.
		if (loadCount != mLoadCount) {
			return;
		}
		if (bitmap != null) {
			setImageBitmap(bitmap);
			isDownLoaded = true;
			if (fullFile != null && mId >= 0) {
				setBeanLocalPath(fullFile);
			}
		} else {
			setImageResource(R.drawable.image_loader);
		}
		// The listener hears every load that ends as the current one, with the image or with the
		// placeholder.
		if (vsCacheImageLoader != null) {
			vsCacheImageLoader.onVscacheImageLoad();
		}
	}

	/**
	 * The full-image pagers show the current ImageBeanContainer list; the entry at mPosition gets
	 * the downloaded file as its local path when it is this image, so share and edit find it.
	 */
	private void setBeanLocalPath(File fullFile) {
		ArrayList<ImageDeatilBean> beans = ImageBeanContainer.getImageBeanContainer().getImageDetailBean();
		if (beans != null && mPosition >= 0 && mPosition < beans.size()) {
			ImageDeatilBean bean = beans.get(mPosition);
			// Both id and URL must match, so a list that changed since the load began does not get
			// a wrong path.
			if (bean.getImageId() == mId && mUrl != null && mUrl.equals(bean.getImageUrl())) {
				bean.setLocalPath(fullFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Called on the download thread when any download ends. A view waiting for that URL loads
	 * again from the file, or shows the placeholder when the download failed.
	 */
	@Override
	public void update(Observable observable, Object data) {
		DownloadBundle bundle = ((DownloadingProc) observable).getBundle();
		final String url = mUrl;
		// Every download's end reaches every observer; a view waiting for another URL ignores it
		// and keeps observing.
		if (url == null || !url.equals(bundle.url)) {
			return;
		}
		observable.deleteObserver(this);
		final int loadCount = mLoadCount;
		final int id = mId;
		final boolean thumb = isThumb;
		if (bundle.file == null) {
			show(loadCount, null, thumb, null);
			return;
		}
		final Context context = getContext().getApplicationContext();
		LocalDownloadQueue.getInstance().getPoolExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// After a success the file exists and the URL is off the list, so resolve goes
				// straight to decoding, with the thumbnail Download already wrote.
				resolve(context, loadCount, url, id, thumb);
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A recycled or closed view stops waiting; the download itself goes on.
		downloadingProc.deleteObserver(this);
	}

	/**
	 * Decodes the file scaled down to about the screen size. Null if it is not an image.
	 */
	public static Bitmap getScalledBitmap(File file) {
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		return decodeScaled(file, metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Decodes the file scaled down to thumbnail size. Null if it is not an image.
	 */
	public static Bitmap getScalledThumbnailBitmap(File file) {
		return decodeScaled(file, THUMB_SIZE, THUMB_SIZE);
	}

	private static Bitmap decodeScaled(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the bounds and allocates no pixels; missing bounds mean the
		// file could not be decoded.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// inSampleSize keeps every Nth pixel each way, so a 4000x3000 image with 4 decodes as
		// 1000x750.
		options.inSampleSize = SmartSuperActivity.calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Writes the thumbnail of file as a JPEG, as the editor does when it saves.
	 */
	private static void makeThumbnail(File file, File thumbFile) {
		Bitmap thumbBitmap = getScalledThumbnailBitmap(file);
		if (thumbBitmap == null) {
			return;
		}
		try {
			thumbFile.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(thumbFile);
			thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("Exception", "" + e.getLocalizedMessage());
		}
		// The thumbnail bitmap is only written, never shown, so it is recycled at once.
		thumbBitmap.recycle();
	}

	/**
	 * One download on the DownloadQueue thread: the full image to its file (through a ".part" file,
	 * so a half-written file is never taken as cached), its thumbnail, and for a database image its
	 * LocalPath. Ends by telling the waiting views through downloadingProc.
	 */
	private static class Download implements Runnable {
		private final String url;
		private final int id;
		private final File file;
		private final File thumbFile;

		Download(String url, int id, File file, File thumbFile) {
			this.url = url;
			this.id = id;
			this.file = file;
			this.thumbFile = thumbFile;
		}

		@Override
		public void run() {
			File result = null;
			File partFile = new File(file.getAbsolutePath() + ".part");
			InputStream in = null;
			OutputStream out = null;
			try {
				// Only spaces are escaped, as for the other downloads of the app.
				HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
				// Any other status leaves result null, so waiting views show the placeholder.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					file.getParentFile().mkdirs();
					in = connection.getInputStream();
					out = new FileOutputStream(partFile);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					out.flush();
					FileUtils.close(out);
					out = null;
					if (file.exists()) {
						// File.renameTo is not required to replace an existing file, so an older
						// one is deleted first.
						file.delete();
					}
					if (partFile.renameTo(file)) {
						// The thumbnail is written before views are told, so a view rerunning
						// resolve finds it ready.
						makeThumbnail(file, thumbFile);
						if (id >= 0) {
							saveLocalPath(file, id);
						}
						result = file;
					}
				}
				connection.disconnect();
			} catch (Exception e) {
				Log.e("Exception", "" + e.getLocalizedMessage());
			} finally {
				FileUtils.close(in);
				FileUtils.close(out);
				if (partFile.exists()) {
					partFile.delete();
				}
			}
			synchronized (arrDownloadingStatus) {
				// The URL leaves the list before views are told, so a later resolve sees the
				// download as over and reads the file, or after a failure starts a new download.
				arrDownloadingStatus.remove(url);
			}
			DownloadBundle bundle = new DownloadBundle();
			bundle.url = url;
			bundle.file = result;
			downloadingProc.setBundle(bundle);
		}
	}
}

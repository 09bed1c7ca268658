/*
 * Robolectric tests that open an item on the photo pager screen, save it and share it. A photo is
 * saved straight into the public Pictures folder once its local copy exists. A video goes through
 * the system DownloadManager instead; the tests finish its queued request by hand, copying the
 * served bytes to the destination and broadcasting completion. The helpers share mutable fields:
 * open sets options and saveVideo sets manager, so one of them must run before toastAfter, share
 * or hostFinishes.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.PhotoOptionsActivity;
import com.zalmevik.android.bean.ImageBeanContainer;
import com.zalmevik.android.exoplayer.PlayerActivity;
import com.zalmevik.android.utils.VSCacheImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {

	private final AppDriver driver = new AppDriver();
	private DownloadManager manager;
	private PhotoOptionsActivity options;

	/**
	 * Marks external storage as mounted before the screen opens, because saving writes to the
	 * public Pictures folder; cell is the gallery cell handed to driver.openPhoto.
	 */
	private void open(int cell) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		options = driver.openPhoto(cell);
	}

	private String toastAfter(int button) {
		// Cleared first, so a toast left over from an earlier step is never returned; the result
		// is null if the click shows no toast.
		ShadowToast.reset();
		options.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps share; returns what the chooser is to send. */
	private Intent share() {
		options.findViewById(R.id.activiti_photo_options_ib_share).performClick();
		// The started activity is the chooser, which wraps the real send intent in EXTRA_INTENT;
		// getNextStartedActivity also consumes it, so a second share call sees only later starts.
		Intent send = shadowOf(options).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savesAndSharesPhoto() {
		open(0);
		// the page's image is downloaded and shown before the actions work on it
		assertTrue(driver.waitUntil(() -> {
			// Polls up to 10 s for item "1001" to have a local path whose file exists.
			String path = ImageBeanContainer.getImageBeanContainer().getImageDetailBean("1001").get(0).getLocalPath();
			return path != null && new File(path).exists();
		}, 10000));
		// The first VSCacheImageView on the pager's current page is the image being shown.
		VSCacheImageView shown = AppDriver.views(ViewerTest.page(options.findViewById(R.id.vSViewPager1)), VSCacheImageView.class).get(0);
		assertTrue(driver.waitUntil(shown::isDownLoaded, 10000));
		// A bitmap wider than one pixel shows that the downloaded image was decoded into the view.
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 1);
		options.findViewById(R.id.activiti_photo_options_ib_save).performClick();
		// Saving writes the photo under a Zalmevik folder in the public Pictures directory,
		// keeping the item's file name.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zalmevik/beach_1.jpg");
		assertTrue(saved.length() > 0);
		Intent send = share();
		assertEquals("image/jpeg", send.getType());
		// EXTRA_STREAM carries a file URI whose path must exist on disk.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	}

	/** Opens the video, taps save and confirms; returns the host's record of the queued download. */
	private ShadowDownloadManager.ShadowRequest saveVideo() {
		manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// the host's DownloadManager has served downloads before (its ids start at 1; the shadow's at 0)
		manager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/earlier.zip")));
		// Cell 3 is the video item, the same one ViewerTest plays.
		open(3);
		options.findViewById(R.id.activiti_photo_options_ib_save).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirming button is the negative one, labelled string_ok, so clicking it starts the
		// download.
		assertEquals(options.getString(R.string.string_ok), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		driver.idle();
		// Two requests: the earlier one queued above plus the video.
		assertEquals(2, shadowOf(manager).getRequestCount());
		// The app records its download id under "Download_ID"; the video request's id is 1, so if
		// the app stored nothing the default 0 would fetch the earlier request instead.
		long id = PreferenceManager.getDefaultSharedPreferences(options).getLong("Download_ID", 0);
		return shadowOf(shadowOf(manager).getRequest(id));
	}

	/** The host's DownloadManager ends the download and tells the app. */
	private void hostFinishes(ShadowDownloadManager.ShadowRequest request, int status) {
		// The status is set before the broadcast so the app sees the final state when it reacts to
		// ACTION_DOWNLOAD_COMPLETE.
		request.setStatus(status);
		options.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		driver.idle();
	}

	@Test
	public void savesVideoThroughDownloadManagerThenSharesAndPlaysIt() throws Exception {
		ShadowDownloadManager.ShadowRequest request = saveVideo();
		// Does the host's work: fetches the request's URI from the test server and writes it to
		// the destination; Files.copy throws if that file already exists.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, new File(request.getDestination().getPath()).toPath());
		}
		hostFinishes(request, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(options.getString(R.string.string_video_has_been_saved_successfully), ShadowToast.getTextOfLatestToast());
		// Once the download has succeeded, a second save only reports that the video is already
		// saved.
		assertEquals(options.getString(R.string.string_already_saved), toastAfter(R.id.activiti_photo_options_ib_save));
		Intent send = share();
		assertEquals("video/mp4", send.getType());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Sharing sends the downloaded file itself, at the destination the request named.
		assertEquals(request.getDestination().getPath(), file.getPath());

		// Child 1 of a video page is the play control; the player is handed the saved file rather
		// than a stream address.
		ViewerTest.page(options.findViewById(R.id.vSViewPager1)).getChildAt(1).performClick();
		assertEquals(file, driver.waitFor(PlayerActivity.class, 5000).getIntent().getData());
	}

	@Test
	public void unfinishedVideoDownloadsAreReported() {
		ShadowDownloadManager.ShadowRequest request = saveVideo();
		// While the download runs, save and share each answer with a toast and start nothing.
		request.setStatus(DownloadManager.STATUS_RUNNING);
		assertEquals(options.getString(R.string.string_video_downloading), toastAfter(R.id.activiti_photo_options_ib_save));
		assertEquals(options.getString(R.string.string_please_save_the_video), toastAfter(R.id.activiti_photo_options_ib_share));
		hostFinishes(request, DownloadManager.STATUS_FAILED);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("FAILED!"));
		// a failed download is offered again; cancelling queues nothing
		options.findViewById(R.id.activiti_photo_options_ib_save).performClick();
		// Here the positive button cancels the offer, so the request count stays at the two from
		// saveVideo.
		driver.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, shadowOf(manager).getRequestCount());
	}
}

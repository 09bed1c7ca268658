package com.zalmevik.android.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.activities.ShareDownloadActivity;
import com.zalmevik.android.activities.StoryPlayActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

	@Test
	public void sharedStoryLinkDownloadsExtractsAndPlays() throws Exception {
		AppDriver driver = new AppDriver();
		// Starts the test backend before the share screen makes its request.
		AppDriver.server();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalmevik://share/beachstory")).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolution goes through the manifest's intent filters, so this checks that the link
		// reaches the share screen at all.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(ShareDownloadActivity.class.getName(), target.activityInfo.name);

		ShareDownloadActivity share = driver.start(ShareDownloadActivity.class, link);
		// Polls up to 10 s, because the download and extraction finish asynchronously.
		assertTrue(driver.waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null, 10000));
		Intent play = shadowOf(share).getNextStartedActivity();
		assertEquals(StoryPlayActivity.class.getName(), play.getComponent().getClassName());
		assertTrue(share.isFinishing());
		assertTrue(play.getBooleanExtra("Share", false));
		// The "filePath" extra names the extracted folder, which holds metadata.json beside the
		// story's photos.
		File story = new File(play.getStringExtra("filePath"));
		assertTrue(new File(story, "metadata.json").exists());
		assertTrue(new File(story, "beach_1.jpg").length() > 0);

		// Every media source reports a 20000 ms duration and no preparation delay, so the story
		// player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		StoryPlayActivity player = driver.playing(driver.start(StoryPlayActivity.class, play));
		// The player shows the story's titles, in this order.
		assertEquals(Arrays.asList("Morning swim", "A day at the beach"), AppDriver.visibleTexts(player));
	}

	@Test
	public void unknownShareLeavesNoSpinner() {
		AppDriver driver = new AppDriver();
		AppDriver.server();
		driver.start(ShareDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zalmevik://share/nosuchstory")));
		// the server answers that nothing is shared under the id
		assertTrue(driver.waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
	}
}

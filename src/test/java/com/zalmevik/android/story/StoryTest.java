/*
 * Walks the story feature end to end as a user does: the story list from the gallery, choosing
 * photos, the automatic path with a theme and a filter, and the manual path with a title, a
 * caption, a stock image, a track and a filter. Stories are then played, listed, shared by e-mail
 * and opened again through the share link, paged as a book and deleted. Shared helpers at the end
 * hold these steps, so each test starts from the same user path and checks only its own outcome.
 * Time moves only when the test idles the main looper, so slide changes and the end of playback
 * happen at known points. Several tests hold back background tasks to close a screen mid-load and
 * check it leaves no dialog, sound or wake lock behind.
 */
package com.zalmevik.android.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.ManagePhotosActivity;
import com.zalmevik.android.activities.ShareDownloadActivity;
import com.zalmevik.android.activities.StoryAudioActivity;
import com.zalmevik.android.activities.StoryBookActivity;
import com.zalmevik.android.activities.StoryColagFlipActivity;
import com.zalmevik.android.activities.StoryEditTextActivity;
import com.zalmevik.android.activities.StoryFilterActivity;
import com.zalmevik.android.activities.StoryImageActivity;
import com.zalmevik.android.activities.StoryPlayActivity;
import com.zalmevik.android.activities.StoryStockImageActivity;
import com.zalmevik.android.activities.StoryThemeActivity;
import com.zalmevik.android.activities.StoryTitleActivity;
import com.zalmevik.android.adapters.StockAdapter;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.communicationhandler.DataAccessManager;
import com.zalmevik.android.dialogs.CreateStoryDialog;
import com.zalmevik.android.sectiongridmaster.SectionedGridViewAdapter.ButtonViewHolder;
import com.zalmevik.android.slider.VSViewPager;
import com.zalmevik.android.utils.ColorPicker;
import com.zalmevik.android.utils.FileUtils;
import com.zalmevik.android.utils.PhotoSelection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	private final AppDriver d = new AppDriver();
	/**
	 * Every MediaPlayer the app creates is added here in creation order, so the last element is
	 * the most recently created player.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	/**
	 * Set by manualStory from the colour picker, then compared with the caption colour the player
	 * shows.
	 */
	private int pickedColor;

	@Before
	public void host() {
		// The host's media decoder: every sound plays for 20 seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		// Registered before any screen opens, so no player the app makes is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void storyButtonListsStoriesAndPhotosAreChosenForANewStory() {
		StoryColagFlipActivity stories = openStories();
		// With no stories saved, the list shows only its title and buttons.
		assertEquals(Arrays.asList("My Album", "Clear", "Select All", "Create Album"), AppDriver.visibleTexts(stories));
		ManagePhotosActivity manage = managePhotos(stories);
		View newButton = manage.findViewById(R.id.activity_manage_photos_btn_new);
		// The new-story button stays hidden until at least one photo is picked.
		assertFalse(newButton.isShown());
		cells(manage).get(0).performClick();
		assertTrue(newButton.isShown());
		manage.findViewById(R.id.activity_manage_photos_ib_select_all).performClick();
		d.idle();
		// Select All ticks all three photo cells, and Clear unticks them and hides the new-story
		// button again.
		assertEquals(3, ticked(manage));
		manage.findViewById(R.id.activity_manage_photos_ib_clear).performClick();
		d.idle();
		assertEquals(0, ticked(manage));
		assertFalse(newButton.isShown());
		CreateStoryDialog chooser = startStory(manage, 1, 2);
		assertTrue(AppDriver.visibleTexts(chooser).containsAll(Arrays.asList("Automatic", "Manual")));
		ArrayList<PhotoSelection> chosen = chooser.getIntent().getParcelableArrayListExtra("list");
		// Cells 1 and 2 carry image ids "2" and "3", so the chooser receives the picked photos in
		// tap order.
		assertEquals(Arrays.asList("2", "3"), Arrays.asList(chosen.get(0).imgId, chosen.get(1).imgId));
		// the system refuses an Intent that says it carries file descriptors
		assertFalse(chooser.getIntent().hasFileDescriptors());
	}

	@Test
	public void automaticStoryRendersThePhotosWithTheThemeStoresAndPlaysThem() {
		StoryFilterActivity filter = automaticStory(managePhotos(openStories()));
		StoryPlayActivity play = d.playing(d.waitFor(StoryPlayActivity.class, 20000));
		// The Storm theme picked in storyTheme leads the filter screen to a grayscale filter.
		assertTrue(filter.filter instanceof GPUImageGrayscaleFilter);
		String id = play.getIntent().getStringExtra("StoryId");
		File stories = new File(play.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Zalmevik/Stories");
		// Each rendered photo is written under the story's id, so files of different stories never
		// share a name.
		assertTrue(new File(stories, id + "_beach_1.jpg").length() > 0);
		assertTrue(new File(stories, id + "_beach_2.jpg").length() > 0);
		assertTrue(AppDriver.visibleTexts(play).contains("My Album"));
		assertTrue(play.findViewById(R.id.ken_burns_view).isShown());
	}

	@Test
	public void manualStoryKeepsTitleCaptionsStockImageAndTrackAndPlaysThem() {
		StoryPlayActivity play = manualStory(managePhotos(openStories()));
		TextView caption = play.findViewById(R.id.txt);
		// At the start the first frame shows its caption together with the story title.
		assertEquals(Arrays.asList("Morning swim", "Sea trip"), AppDriver.visibleTexts(play));
		assertSame(Typeface.SANS_SERIF, caption.getTypeface());
		assertEquals(pickedColor, caption.getCurrentTextColor());
		// The stock frame is the story's own copy: another story with the same stock image keeps its own.
		File stories = new File(play.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Zalmevik/Stories");
		assertTrue(new File(stories, play.getIntent().getStringExtra("StoryId") + "_stock_sea.jpg").length() > 0);
		// The last player created is the story's music, since the audio preview player was created
		// earlier.
		MediaPlayer music = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
		assertEquals(DataSource.toDataSource(FileUtils.getDownloadAudioFilePath(play, "happy_day.mp3").getAbsolutePath()),
				shadowOf(music).getDataSource());
		advance(5);
		// After 5 seconds the captioned frame has given way and only the title is shown.
		assertEquals(Arrays.asList("Sea trip"), AppDriver.visibleTexts(play));
	}

	@Test
	public void playLeavesAfterOneLoopAndTheListPlaysASavedStoryOnATap() {
		automaticStory(managePhotos(openStories()));
		StoryPlayActivity play = d.playing(d.waitFor(StoryPlayActivity.class, 20000));
		advance(5);
		// Playback is still running after 5 seconds and finishes after 10, so one pass through the
		// two-photo story ends the player instead of looping.
		assertFalse(play.isFinishing());
		advance(5);
		assertTrue(play.isFinishing());
		StoryColagFlipActivity stories = d.waitFor(StoryColagFlipActivity.class, 3000);
		ListView rows = stories.findViewById(R.id.activity_story_flip_colage_gv_photos);
		// Once a story exists, the list adds a Select button and a row for the saved story.
		assertEquals(Arrays.asList("My Album", "Select", "Clear", "Select All", "My Album", "Create Album"), AppDriver.visibleTexts(stories));
		click(rows, 0);
		StoryPlayActivity again = d.playing(d.waitFor(StoryPlayActivity.class, 5000));
		// Tapping a saved row plays that same story again, matched by StoryId, and it also stops
		// after 10 seconds.
		assertEquals(play.getIntent().getStringExtra("StoryId"), again.getIntent().getStringExtra("StoryId"));
		advance(5);
		assertFalse(again.isFinishing());
		advance(5);
		assertTrue(again.isFinishing());

		// A second story from the list; Back from the list shows the photo chooser again.
		ManagePhotosActivity chooser = managePhotos(stories);
		automaticStory(chooser);
		d.playing(d.waitFor(StoryPlayActivity.class, 20000));
		advance(10);
		StoryColagFlipActivity two = d.waitFor(StoryColagFlipActivity.class, 3000);
		ListView both = two.findViewById(R.id.activity_story_flip_colage_gv_photos);
		assertEquals(2, both.getAdapter().getCount());

		// Share is offered for one selected story only; after a delete the next selection starts from none.
		View share = two.findViewById(R.id.activity_story_flip_colage_btn_share);
		two.findViewById(R.id.activity_story_flip_colage_btn_options).performClick();
		click(both, 0);
		assertTrue(share.isShown());
		two.findViewById(R.id.activity_story_flip_colage_ib_select_all).performClick();
		// Share needs exactly one selected story, so Select All hides it.
		assertFalse(share.isShown());
		two.findViewById(R.id.activity_story_flip_colage_ib_clear).performClick();
		click(both, 0);
		two.findViewById(R.id.activity_story_flip_colage_btn_delete).performClick();
		d.answer(AlertDialog.BUTTON_POSITIVE);
		two.findViewById(R.id.activity_story_flip_colage_btn_options).performClick();
		click(both, 0);
		// After a delete the selection starts from none: one tap makes one selected story again
		// and Share returns.
		assertTrue(share.isShown());
		two.onBackPressed();
		assertTrue(two.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chooser);
		// Resumed by hand as the system would after Back, the chooser must load its three
		// downloaded photos again.
		loaded(chooser);
	}

	@Test
	public void storyIsSharedAsZipTheDeepLinkPlaysItAndItIsDeleted() throws Exception {
		manualStory(managePhotos(openStories()));
		// The manual story has three frames, the two photos and the stock image, and 15 seconds
		// takes playback to its end and back to the list.
		advance(15);
		StoryColagFlipActivity stories = d.waitFor(StoryColagFlipActivity.class, 3000);
		stories.findViewById(R.id.activity_story_flip_colage_btn_options).performClick();
		click(stories.findViewById(R.id.activity_story_flip_colage_gv_photos), 0);
		stories.findViewById(R.id.activity_story_flip_colage_btn_share).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("friend");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An address without an @ is refused with a toast, and the dialog stays open for another
		// try.
		assertEquals("Please enter a valid e-mail address.", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());
		((EditText) shadowOf(ask).getView()).setText("pal@example.com");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The share is sent in the background, so the test waits for the confirmation toast.
		assertTrue(d.waitUntil(() -> "The story has been shared with pal@example.com".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The stub server records each share; the newest one must carry the entered address and
		// the signed-in user's address.
		JSONArray shares = AppDriver.server().getShares();
		JSONObject share = shares.getJSONObject(shares.length() - 1);
		assertEquals("pal@example.com", share.getString("ToEmail"));
		assertEquals("tester@example.com", share.getString("FromEmail"));

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalmevik://share/" + share.getString("Id")));
		// The package manager must route the share link to the download screen, which is what a
		// tapped e-mail link would reach.
		String handler = stories.getPackageManager().resolveActivity(link, 0).activityInfo.name;
		assertEquals(ShareDownloadActivity.class.getName(), handler);
		d.start(ShareDownloadActivity.class, link);
		StoryPlayActivity play = d.waitFor(StoryPlayActivity.class, 10000);
		assertEquals(Arrays.asList("Morning swim", "Sea trip"), AppDriver.visibleTexts(play));
		// The downloaded share is unpacked into its own folder, passed to the player as filePath.
		File folder = new File(play.getIntent().getStringExtra("filePath"));
		List<String> names = Arrays.asList(folder.list());
		assertTrue(names.contains("metadata.json") && names.contains("happy_day.mp3"));
		JSONArray frames = new JSONObject(FileUtils.readJson(new File(folder, "metadata.json"))).getJSONArray("array");
		assertEquals(3, frames.length());
		for (int i = 0; i < frames.length(); i++) {
			// Every frame listed in metadata.json must have its image inside the folder.
			assertTrue(names.contains(frames.getJSONObject(i).getString("imageName")));
		}
		// The shared story plays its track from the unpacked folder, not from the sender's
		// download path.
		assertEquals(DataSource.toDataSource(new File(folder, "happy_day.mp3").getAbsolutePath()),
				shadowOf(players.get(players.size() - 1)).getDataSource());

		stories.findViewById(R.id.activity_story_flip_colage_btn_delete).performClick();
		d.answer(AlertDialog.BUTTON_POSITIVE);
		// With the selected story deleted, the list is back to its empty state.
		assertEquals(Arrays.asList("My Album", "Create Album"), AppDriver.visibleTexts(stories));
	}

	@Test
	public void storyBookPagesThroughTheImagesWithTheirDates() throws Exception {
		automaticStory(managePhotos(openStories()));
		StoryPlayActivity play = d.waitFor(StoryPlayActivity.class, 20000);
		Bundle bundle = new Bundle();
		bundle.putString("StoryId", play.getIntent().getStringExtra("StoryId"));
		// The second photo is now a camera-sized one.
		ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "jpg", new File(DataAccessManager.getImageLocalPath(2)));
		StoryBookActivity book = d.start(StoryBookActivity.class, new Intent().putExtra("bundle", bundle));
		VSViewPager pager = book.findViewById(R.id.activity_story_book_vSViewPager1);
		assertTrue(d.waitUntil(() -> pager.getAdapter() != null, 5000));
		assertEquals(2, pager.getAdapter().getCount());
		// Each page shows its photo's taken date and time.
		assertTrue(AppDriver.visibleTexts(book).contains("01-MAY-2024 09:15 AM"));
		pager.setCurrentItem(1);
		d.idle();
		assertTrue(AppDriver.visibleTexts(book).contains("01-MAY-2024 10:40 AM"));
		d.idle();
		ImageView page = pager.findViewById(1);
		Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// The page's bitmap is narrower than 4000, so the book loads a scaled-down copy rather
		// than the full image.
		assertTrue(shown.getWidth() < 4000);

		// Closed while it still loads, the book takes its loading dialog with it.
		List<Runnable> loads = new ArrayList<>();
		// Background tasks are kept in loads instead of run, so the second book is still loading
		// when it is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<StoryBookActivity> closing = Robolectric.buildActivity(StoryBookActivity.class, book.getIntent()).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		closing.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// The held loads run only after destruction; they must finish without failing on the
		// closed screen.
		loads.forEach(Runnable::run);
		d.idle();
	}

	@Test
	public void closedPlayerLeavesNoWakeLockKeyguardOrSound() {
		automaticStory(managePhotos(openStories()));
		StoryPlayActivity play = d.playing(d.waitFor(StoryPlayActivity.class, 20000));
		advance(10);
		assertTrue(play.isFinishing());
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		// The test drives pause, stop and destroy itself so the checks below run after the player
		// is fully gone.
		host.callActivityOnPause(play);
		host.callActivityOnStop(play);
		host.callActivityOnDestroy(play);
		for (String lock : new String[] { "fullWakeLock", "partialWakeLock" }) {
			// Both wake lock fields are read by name and must be released.
			assertFalse(lock, ((PowerManager.WakeLock) ReflectionHelpers.getField(play, lock)).isHeld());
		}
		assertTrue(shadowOf(play.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled());

		// Closed while the story still loads, the player starts no sound.
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		// A second player is built with the same story, then destroyed while its loading tasks are
		// still held.
		Robolectric.buildActivity(StoryPlayActivity.class, play.getIntent()).setup().pause().stop().destroy();
		int made = players.size();
		loads.forEach(Runnable::run);
		d.idle();
		// Running those loads afterwards creates no MediaPlayer, so a closed player never starts
		// sound.
		assertEquals(made, players.size());
	}

	@Test
	public void automaticStoryOfflineClosesItsLoadingDialog() {
		StoryThemeActivity theme = storyTheme(managePhotos(openStories()));
		List<Runnable> loads = new ArrayList<>();
		// Loading is held until the device goes offline, so the theme's request fails at the point
		// where it runs.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		theme.findViewById(R.id.storytheme_tv_next).performClick();
		d.waitFor(StoryFilterActivity.class, 3000);
		Dialog loading = ShadowDialog.getLatestDialog();
		AppDriver.offline();
		loads.forEach(Runnable::run);
		d.idle();
		assertEquals("The Internet connection appears to be offline.", ShadowToast.getTextOfLatestToast());
		// The offline toast shows and the loading dialog is dismissed, so failure does not leave
		// the dialog up.
		assertFalse(loading.isShowing());
	}

	@Test
	public void storyIsMadeWhenTheFirstPhotoIsGone() {
		StoryThemeActivity theme = storyTheme(managePhotos(openStories()));
		// Photo 1 is downloaded at this point, since managePhotos waits for it, so the delete
		// removes a real file.
		assertTrue(new File(DataAccessManager.getImageLocalPath(1)).delete());
		theme.findViewById(R.id.storytheme_tv_next).performClick();
		StoryPlayActivity play = d.playing(d.waitFor(StoryPlayActivity.class, 20000));
		// The story is still made and played with the first photo's file missing.
		assertTrue(AppDriver.visibleTexts(play).contains("My Album"));
	}

	@Test
	public void stockListsTakeCreationDatesWithoutAZone() {
		// With the device offline, each stock screen is given its reply directly through
		// successCBwithMethod.
		AppDriver.offline();
		StoryAudioActivity audio = d.start(StoryAudioActivity.class, new Intent().putExtra("bundle", new Bundle()));
		// The /Date(...)/ value carries no zone offset; the expected line is the text the list
		// must show for it.
		audio.successCBwithMethod(Const.URL_AUDIO, stockReply("rain.mp3", "/Date(1709722800000)/"));
		d.idle();
		assertTrue(AppDriver.visibleTexts(audio).contains("06 Mar 2024 11.00.00"));
		StoryStockImageActivity stock = d.start(StoryStockImageActivity.class, new Intent().putExtra("bundle", new Bundle()));
		stock.successCBwithMethod(Const.URL_STOCK_IMAGES, stockReply("rain.jpg", "/Date(-86400000)/"));
		// A time one day before the epoch is still read, and the item is listed.
		assertEquals(1, ((AdapterView<?>) stock.findViewById(R.id.storystock_gv_photos)).getAdapter().getCount());
	}

	@Test
	public void offlineChoiceAndUnknownShareAreRefused() {
		// Called first so the stub server is running before the screens below talk to it.
		AppDriver.server();
		CreateStoryDialog chooser = d.start(CreateStoryDialog.class, new Intent().putParcelableArrayListExtra("list", new ArrayList<PhotoSelection>()));
		android.net.NetworkInfo active = AppDriver.offline();
		chooser.findViewById(R.id.dialog_cs_manual).performClick();
		assertEquals("The Internet connection appears to be offline.", ShadowToast.getTextOfLatestToast());
		// Offline, Manual is refused with a toast: the chooser stays open and no next screen
		// starts.
		assertFalse(chooser.isFinishing());
		assertNull(d.next());
		AppDriver.online(active);
		d.start(ShareDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("zalmevik://share/nosuchstory")));
		// An id the server doesn't know plays nothing.
		assertNull(d.waitFor(StoryPlayActivity.class, 3000));
	}

	// ---------------------------------------------------------------- the user's steps

	private StoryColagFlipActivity openStories() {
		// The album button on the gallery opens the story list.
		d.openGallery().findViewById(R.id.album_button).performClick();
		return d.waitFor(StoryColagFlipActivity.class, 5000);
	}

	private ManagePhotosActivity managePhotos(StoryColagFlipActivity stories) {
		stories.findViewById(R.id.ceate_album_button).performClick();
		ManagePhotosActivity manage = d.waitFor(ManagePhotosActivity.class, 5000);
		// Waits for the chooser's photos, so callers get a grid that can be tapped.
		loaded(manage);
		return manage;
	}

	/** Waits until the grid shows the three photos, downloaded (a photo is chosen only then). */
	private void loaded(ManagePhotosActivity manage) {
		// A cell is tapped only once its image reports downloaded, since a photo can be chosen
		// only then.
		assertTrue(d.waitUntil(() -> cells(manage).size() == 3
				&& cells(manage).stream().allMatch(c -> ((ButtonViewHolder) c.getTag()).ivVscache.isDownLoaded()), 10000));
	}

	private static List<View> cells(Activity activity) {
		return AppDriver.gridCells(activity.findViewById(R.id.activity_manage_photos_gv_photos));
	}

	private static int ticked(Activity manage) {
		// A cell counts as ticked when its selection mark is shown.
		return (int) cells(manage).stream().filter(c -> ((ButtonViewHolder) c.getTag()).ivSelect.isShown()).count();
	}

	private CreateStoryDialog startStory(ManagePhotosActivity manage, int... photos) {
		loaded(manage);
		for (int photo : photos) {
			// Each index is a grid cell position; cell i carries image id i + 1, as the first test
			// checks.
			cells(manage).get(photo).performClick();
		}
		manage.findViewById(R.id.activity_manage_photos_btn_new).performClick();
		return d.waitFor(CreateStoryDialog.class, 3000);
	}

	/** Two photos, theme Storm chosen. */
	private StoryThemeActivity storyTheme(ManagePhotosActivity manage) {
		startStory(manage, 0, 1).findViewById(R.id.dialog_cs_automatic).performClick();
		StoryThemeActivity theme = d.waitFor(StoryThemeActivity.class, 3000);
		// List position 1 is the theme called Storm here.
		click(theme.findViewById(R.id.storytheme_listview), 1);
		return theme;
	}

	/** Two photos, theme Storm. */
	private StoryFilterActivity automaticStory(ManagePhotosActivity manage) {
		storyTheme(manage).findViewById(R.id.storytheme_tv_next).performClick();
		return d.waitFor(StoryFilterActivity.class, 3000);
	}

	/** Two photos, a caption on the first, one stock image, the track "Happy Day", filter Dust. */
	private StoryPlayActivity manualStory(ManagePhotosActivity manage) {
		startStory(manage, 0, 1).findViewById(R.id.dialog_cs_manual).performClick();
		StoryTitleActivity title = d.waitFor(StoryTitleActivity.class, 3000);
		((EditText) title.findViewById(R.id.storytitle_et_title)).setText("  ");
		title.findViewById(R.id.storytitle_tv_next).performClick();
		assertEquals("Please insert an album title.", ShadowToast.getTextOfLatestToast());
		((EditText) title.findViewById(R.id.storytitle_et_title)).setText("Sea trip");
		title.findViewById(R.id.storytitle_tv_next).performClick();

		StoryImageActivity image = d.waitFor(StoryImageActivity.class, 3000);
		assertTrue(d.waitUntil(() -> ((ImageView) image.findViewById(R.id.storyimage_iv_MainTest)).getDrawable() != null, 10000));
		// The image screen is paused by hand before the caption editor opens, and resumed by hand
		// when it closes, so its resume path reloads the caption.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(image);
		image.findViewById(R.id.storyimage_et_imagetitle).performClick();
		StoryEditTextActivity edit = d.waitFor(StoryEditTextActivity.class, 3000);
		assertNotNull(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.storyedit_iv_MainTest)).getDrawable()).getBitmap());
		edit.findViewById(R.id.storyedit_tv_next).performClick();
		// Next with no text shows an alert, and d.answer returns its message.
		assertEquals("Please enter text.", d.answer(AlertDialog.BUTTON_POSITIVE));
		((EditText) edit.findViewById(R.id.storyedit_et_title)).setText("Morning swim");
		AdapterView<?> options = edit.findViewById(R.id.storyedit_horizontal_listview);
		d.idle();
		click(options, 0);
		ListView fonts = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		d.idle();
		for (int i = 0; i < fonts.getChildCount(); i++) {
			// The font is found by its label, so a change in the order of the font list does not
			// move the choice.
			if (((TextView) fonts.getChildAt(i)).getText().toString().equals("Sans Serif")) {
				click(fonts, i);
			}
		}
		click(options, 1);
		d.idle();
		ColorPicker picker = edit.findViewById(R.id.edittext_activity_color_picker_cp_colorpcker);
		// A touch one third across the picker picks a colour, which is kept as pickedColor once OK
		// is pressed.
		d.touch(picker, picker.getWidth() / 3f, picker.getHeight() / 2f);
		pickedColor = picker.getColor();
		edit.findViewById(R.id.edittext_activity_color_picker_ib_ok).performClick();
		// A colour moved to and then cancelled is not kept.
		click(options, 1);
		// The second touch, two thirds across, is cancelled, so the caption keeps the first
		// colour.
		d.touch(picker, picker.getWidth() * 2 / 3f, picker.getHeight() / 2f);
		edit.findViewById(R.id.edittext_activity_color_picker_ib_cancel).performClick();
		edit.findViewById(R.id.storyedit_tv_next).performClick();
		assertTrue(edit.isFinishing());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(image);
		TextView caption = image.findViewById(R.id.storyimage_et_imagetitle);
		assertEquals("Morning swim", caption.getText().toString());
		// The image screen shows the edited caption with the kept colour.
		assertEquals(pickedColor, caption.getCurrentTextColor());
		image.findViewById(R.id.storyimage_tv_next).performClick();

		StoryStockImageActivity stock = d.waitFor(StoryStockImageActivity.class, 3000);
		AdapterView<?> grid = stock.findViewById(R.id.storystock_gv_photos);
		// Tapping waits for three stock cells and a downloaded first image, so the chosen stock
		// frame has a file to copy.
		assertTrue(d.waitUntil(() -> grid.getChildCount() == 3
				&& ((StockAdapter.Holder) grid.getChildAt(0).getTag()).ivMain.isDownLoaded(), 10000));
		click(grid, 0);
		stock.findViewById(R.id.storystock_tv_next).performClick();

		StoryAudioActivity audio = d.waitFor(StoryAudioActivity.class, 3000);
		ListView tracks = audio.findViewById(R.id.storyaudio_listview);
		File track = FileUtils.getDownloadAudioFilePath(audio, "happy_day.mp3");
		long size = new File("stubs/server/data/media/audio/happy_day.mp3").length();
		// The wait ends when both tracks are listed and the downloaded file matches the stub
		// track's size, so the chosen track is complete on disk.
		assertTrue(d.waitUntil(() -> tracks.getChildCount() == 2 && track.length() == size, 10000));
		assertTrue(AppDriver.visibleTexts(audio).containsAll(Arrays.asList("Calm Waves", "Happy Day", "05 Mar 2024 08.00.00")));
		tracks.getChildAt(1).findViewById(R.id.row_audio_check).performClick();
		d.idle();
		tracks.getChildAt(1).findViewById(R.id.row_audio_img_icon).performClick();
		// Tapping the icon creates a preview player for the downloaded track.
		MediaPlayer preview = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
		assertEquals(DataSource.toDataSource(track.getAbsolutePath()), shadowOf(preview).getDataSource());
		advance(6);
		// The preview is stopped after 6 seconds, well before the 20-second length set in host, so
		// the screen ends the preview itself.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(preview).getState());
		audio.findViewById(R.id.storyaudio_tv_next).performClick();

		StoryFilterActivity filter = d.waitFor(StoryFilterActivity.class, 3000);
		AdapterView<?> filters = filter.findViewById(R.id.storyfilter_horizontal_listview);
		// The filter list is tapped only after the loading dialog is gone and more than three
		// filters are shown.
		assertTrue(d.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && filters.getChildCount() > 3, 10000));
		click(filters, 3);
		// Position 3 is the Dust filter, a sepia filter.
		assertTrue(filter.filter instanceof GPUImageSepiaFilter);
		filter.findViewById(R.id.storyfilter_tv_next).performClick();
		return d.playing(d.waitFor(StoryPlayActivity.class, 20000));
	}

	/** The server's reply listing one stock item created at the given time. */
	private static String stockReply(String fileName, String created) {
		// Only the file name and creation time vary; the other fields are fixed values of the
		// server's listing shape.
		return "{\"UploadEntity\":[{\"ID\":9,\"DisplayName\":\"Rain\",\"FileName\":\"" + fileName
				+ "\",\"FilePath\":\"\",\"FileType\":\"\",\"FileSize\":1,\"CreatedDate\":\"" + created + "\"}]}";
	}

	private void click(AdapterView<?> list, int position) {
		// getChildAt counts only visible rows, so the position is shifted by the first visible
		// position to reach the right row view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		d.idle();
	}

	/** Lets the given seconds pass on the device's clock. */
	private void advance(int seconds) {
		// Only the main looper's clock is moved, so scheduled slide changes and stops run as if
		// that time had passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		d.idle();
	}
}

package com.zalmevik.android.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.R;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static final String MEDIA = "http://localhost:" + Const.SERVER_PORT + "/media/albums/";
	private final Context context = RuntimeEnvironment.getApplication();

	private File fetched(String name) {
		return FileUtils.getDownloadFilePath(MEDIA + name, context);
	}

	private static byte[] seed(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/server/data/media/albums/" + name).toPath());
	}

	@Test
	public void signInDownloadsAlbumImagesAndGridShowsThem() throws Exception {
		AppDriver driver = new AppDriver();
		driver.signIn().findViewById(R.id.activity_claim_photos_btn_go_to_gallery).performClick();
		assertTrue(driver.waitUntil(() -> fetched("beach_1.jpg").length() > 0 && fetched("beach_2.jpg").length() > 0
				&& fetched("t_beach_clip.jpg").length() > 0 && fetched("album_beach.jpg").length() > 0, 10000));
		driver.settle(300);

		// the grid takes what the service fetched (made recognisable here) and downloads what is missing
		Files.write(fetched("beach_1.jpg").toPath(), seed("park_1.jpg"));
		fetched("beach_2.jpg").delete();
		Albums.openAlbum(driver, driver.waitFor(MyGalleryActivity.class, 5000), "Beach Day");
		File one = FileUtils.getDownloadFilePath(MEDIA + "beach_1.jpg", 1, context), two = FileUtils.getDownloadFilePath(MEDIA + "beach_2.jpg", 2, context);
		assertTrue(driver.waitUntil(() -> one.exists() && two.exists(), 10000));
		assertArrayEquals(seed("park_1.jpg"), Files.readAllBytes(one.toPath()));
		assertArrayEquals(seed("beach_2.jpg"), Files.readAllBytes(two.toPath()));
	}
}

/*
 * Checks that signing in downloads album media into the files named by
 * FileUtils.getDownloadFilePath. It then checks that opening an album's grid reuses a file the
 * service already fetched, while downloading one that is missing. Media comes from the stub server
 * at localhost on Const.SERVER_PORT.
 */
package com.zalmevik.android.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalmevik.android.AppDriver;
import com.zalmevik.android.activities.MyGalleryActivity;
import com.zalmevik.android.communicationhandler.Const;
import com.zalmevik.android.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Base address of the stub server's album media, under which the clip thumbnail and album
	 * cover are checked.
	 */
	private static final String MEDIA = "http://localhost:" + Const.SERVER_PORT + "/media/albums/";
	private final Context context = RuntimeEnvironment.getApplication();

	/** Where DownloadService keeps the file of the address. */
	private File fetched(String url) {
		return FileUtils.getDownloadFilePath(url, context);
	}

	@Test
	public void signInDownloadsAlbumImagesAndGridShowsThem() throws Exception {
		AppDriver driver = new AppDriver();
		MyGalleryActivity gallery = driver.openGallery();
		// the photos as the server names them now (an editor test may have uploaded a new second one)
		String first = AppDriver.server().getImageUrl(1), second = AppDriver.server().getImageUrl(2);
		// Sign-in must yield non-empty files for both photos, the beach clip thumbnail and the
		// album cover.
		assertTrue(driver.waitUntil(() -> fetched(first).length() > 0 && fetched(second).length() > 0
				&& fetched(MEDIA + "t_beach_clip.jpg").length() > 0 && fetched(MEDIA + "album_beach.jpg").length() > 0, 10000));
		driver.settle(300);

		// the grid takes what the service fetched (made recognisable here) and downloads what is missing
		byte[] other = Files.readAllBytes(new File("stubs/server/data/media/albums/park_1.jpg").toPath());
		// The first fetched file is overwritten with another picture's bytes and the second is
		// deleted, so each grid copy shows where it came from.
		Files.write(fetched(first).toPath(), other);
		fetched(second).delete();
		driver.openAlbum(gallery, "Beach Day");
		// The grid keeps its own files, named by the indexed form of getDownloadFilePath.
		File one = FileUtils.getDownloadFilePath(first, 1, context), two = FileUtils.getDownloadFilePath(second, 2, context);
		assertTrue(driver.waitUntil(() -> one.exists() && two.exists(), 10000));
		// The first grid file matches the overwritten bytes, so it was taken from the fetched
		// file. The second matches what the server returns, so it was downloaded again.
		assertArrayEquals(other, Files.readAllBytes(one.toPath()));
		try (InputStream in = new URL(second).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(two.toPath()));
		}
	}
}

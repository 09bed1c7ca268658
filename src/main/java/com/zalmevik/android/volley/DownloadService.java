package com.zalmevik.android.volley;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalmevik.android.utils.FileUtils;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.util.ArrayList;

/**
 * Started service that downloads each listed URL to a local file, skipping files that already
 * exist.
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		/*
		 * The service is being created
		 */
		super.onCreate();
	}

	/**
	 * Expects an intent whose extras hold a non-null "imageData" string list.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/*
		 * The service is starting, due to a call to startService()
		 */

		ArrayList<String> listItemarray = intent.getExtras()
				.getStringArrayList("imageData");

		Object imageGroup = new Object();

		for (int i = 0; i < listItemarray.size(); i++) {

			String fileUrl = listItemarray.get(i);
			// Only spaces are escaped. The escaped URL also determines the local file path.
			String encodedFileUrl = fileUrl.replaceAll(" ", "%20");

			File downloadFile = FileUtils.getDownloadFilePath(encodedFileUrl,
					this);

			if (!downloadFile.exists()) {
				// Downloads run asynchronously in one Ion group. This method returns before they
				// finish.
				Ion.with(this).load(encodedFileUrl)
						.group(imageGroup).write(downloadFile);
			}
		}

		// A restart after the process is killed hands the same intent back, never a null one.
		return START_REDELIVER_INTENT;
	}
}

/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache), which no registry
 * serves. The library runs a local HTTP proxy that caches a video to a file while it streams. This
 * small working replacement, with only the members this app calls, caches the remote video to a
 * file in the background instead: getProxyUrl gives the file:// URL of the cached copy once it is
 * complete, and until then the original URL (and starts caching it).
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

	private static final String TAG = "HttpProxyCacheServer";

	/**
	 * Files are never evicted here, so the folder grows without limit, whereas the library's
	 * default setup caps its cache at 512 MB and drops the least recently used files first.
	 */
	private final File cacheRoot;
	/** URLs being cached now, so that each is fetched once at a time. */
	private final Set<String> caching = new HashSet<>();

	public HttpProxyCacheServer(Context context) {
		cacheRoot = new File(context.getCacheDir(), "video-cache");
	}

	public String getProxyUrl(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return url;
		}
		File file = cacheFile(url);
		if (file.exists()) {
			return Uri.fromFile(file).toString();
		}
		// The player still streams url by itself meanwhile, so a first play fetches the video
		// twice, whereas the library's proxy caches the same bytes it serves.
		startCaching(url, file);
		return url;
	}

	/** The cache file's name is the MD5 of the URL, with the URL's extension. */
	private File cacheFile(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String name = md5(url);
		if (extension != null && extension.length() > 0) {
			name += "." + extension;
		}
		return new File(cacheRoot, name);
	}

	private void startCaching(final String url, final File file) {
		synchronized (caching) {
			if (!caching.add(url)) {
				return;
			}
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, file);
				} catch (IOException e) {
					Log.e(TAG, "Error caching " + url, e);
				} finally {
					synchronized (caching) {
						caching.remove(url);
					}
				}
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	/** Writes to a .download file first, so that only a complete copy is ever served. */
	private void download(String url, File file) throws IOException {
		cacheRoot.mkdirs();
		File partial = new File(file.getPath() + ".download");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partial);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!partial.renameTo(file)) {
				throw new IOException("Can't rename " + partial + " to " + file);
			}
		} finally {
			connection.disconnect();
			partial.delete();
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

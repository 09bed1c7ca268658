/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer (AndroidVideoCache), which no registry
 * serves. The library runs a local HTTP proxy that caches a video while it streams; this plain
 * stand-in, with only the members this app calls, caches nothing: getProxyUrl hands back the
 * video's own URL, which the player streams directly.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

	public HttpProxyCacheServer(Context context) {
	}

	public String getProxyUrl(String url) {
		return url;
	}
}

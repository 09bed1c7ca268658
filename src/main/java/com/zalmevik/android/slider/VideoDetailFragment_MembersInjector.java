package com.zalmevik.android.slider;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the HTTP caching proxy into VideoDetailFragment's proxyCacheServer field; a new value is
 * fetched from the provider on every injection.
 */
public final class VideoDetailFragment_MembersInjector implements MembersInjector<VideoDetailFragment> {
  private final Provider<HttpProxyCacheServer> proxyCacheServerProvider;

  public VideoDetailFragment_MembersInjector(Provider<HttpProxyCacheServer> proxyCacheServerProvider) {
    // This check runs only when assertions are enabled; otherwise a null provider fails on the
    // first injection.
    assert proxyCacheServerProvider != null;
    this.proxyCacheServerProvider = proxyCacheServerProvider;
  }

  public static MembersInjector<VideoDetailFragment> create(Provider<HttpProxyCacheServer> proxyCacheServerProvider) {
    return new VideoDetailFragment_MembersInjector(proxyCacheServerProvider);
  }

  @Override
  public void injectMembers(VideoDetailFragment instance) {
    // A null fragment is rejected here, but the static injectProxyCacheServer below has no such
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.proxyCacheServer = proxyCacheServerProvider.get();
  }

  public static void injectProxyCacheServer(VideoDetailFragment instance, Provider<HttpProxyCacheServer> proxyCacheServerProvider) {
    instance.proxyCacheServer = proxyCacheServerProvider.get();
  }
}

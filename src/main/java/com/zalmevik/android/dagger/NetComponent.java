/*
 * Singleton Dagger component built from both modules; its one entry point fills the injected
 * fields of a video detail fragment.
 */
package com.zalmevik.android.dagger;

import com.zalmevik.android.slider.VideoDetailFragment;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class, NetModule.class})
public interface NetComponent {
    void inject(VideoDetailFragment videoDetailFragment);
}

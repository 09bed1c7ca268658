/*
 * Dagger module that gives the graph the single application instance passed to its constructor, as
 * a singleton.
 */
package com.zalmevik.android.dagger;

import com.zalmevik.android.utils.SmartApplication;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {
    SmartApplication application;

    public AppModule(SmartApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    SmartApplication providesApplication() {
        return application;
    }

}

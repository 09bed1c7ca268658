/*
 * Dagger module that builds one HTTP proxy cache server from the application, shared by every
 * injection in a singleton component.
 */
package com.zalmevik.android.dagger;

import com.danikula.videocache.HttpProxyCacheServer;
import com.zalmevik.android.utils.SmartApplication;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class NetModule {

    @Provides
    @Singleton
    HttpProxyCacheServer getProxy(SmartApplication application) {
        return new HttpProxyCacheServer(application);

    }

}

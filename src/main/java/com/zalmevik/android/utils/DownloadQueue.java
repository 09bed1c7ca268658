/*
 * A lazily created singleton that owns one fixed thread pool of a single thread. Tasks submitted
 * to it run one at a time, in the order they were queued. shutdownPool stops the pool and clears
 * the instance, so the next getInstance builds a fresh pool.
 */
package com.zalmevik.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue  {
    private static DownloadQueue staticInstance;

    private DownloadQueue(){}

    public static DownloadQueue getInstance(){

        if (staticInstance == null) {
            staticInstance = new DownloadQueue();
        }

        return staticInstance;
    }


    private int noOfConcurrentDownloads = 1;
    /**
     * Field initializers run in order, so the count above is already 1 here. Declared below this
     * line, it would still be 0, and newFixedThreadPool throws on 0.
     */
    private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(noOfConcurrentDownloads);


    public ExecutorService getPoolExecutor() {
        return threadPoolExecutor;
    }


    public void shutdownPool() {
        threadPoolExecutor.shutdown();
        staticInstance = null;
    }

}

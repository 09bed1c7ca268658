package com.zalmevik.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton with one worker thread, so downloads run one at a time in the order they are
 * submitted.
 */
public class LocalDownloadQueue {
	
	/**
	 * The no of concurrent downloads that can be active at any point of time.
	 */
	private int noOfConcurrentDownloads = 1;
	private ExecutorService threadPoolExecutor;
	
	/**
	 * The static instance that holds the reference to the DownloadQueue
	 */
	private static LocalDownloadQueue staticInstance;
	
	/**
	 * Private constructor to denote that this class is singleton
	 */
	private LocalDownloadQueue(){
		threadPoolExecutor = Executors.newFixedThreadPool(noOfConcurrentDownloads);
	}
	
	/**
	 * The accessor that provides the exclusive singleton instance of the DownloadQueue
	 */
	public static LocalDownloadQueue getInstance(){
		if(staticInstance == null){
			staticInstance = new LocalDownloadQueue();
		}
		return staticInstance;
	}
	
	/**
	 * Accessor to obtain the ThreadPoolExecutor to perform threaded downloads
	 */
	public ExecutorService getPoolExecutor(){
		return threadPoolExecutor;
	}
	
	/**
	 * Queued tasks still finish, but new submissions are rejected. Clearing the instance makes the
	 * next getInstance build a fresh pool. Old executor references stay shut down.
	 */
	public void shutdownPool(){
		threadPoolExecutor.shutdown();
		staticInstance = null;
	}

}

/*
 * An Observable holding the current DownloadBundle. Observers are told on each setBundle and then
 * read getBundle.
 */
package com.zalmevik.android.utils;

import java.util.Observable;

public class DownloadingProc extends Observable {

    private DownloadBundle bundle;

    public DownloadBundle getBundle() {
        return bundle;
    }

    public void setBundle(DownloadBundle bundle) {
        this.bundle = bundle;
        // Without setChanged, notifyObservers does nothing. No argument is passed, so observers
        // must call getBundle.
        setChanged();
        notifyObservers();
    }

}

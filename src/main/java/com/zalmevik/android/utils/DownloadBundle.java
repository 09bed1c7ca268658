/*
 * Pairs a download URL with the file it targets. The fields can be reached only within this
 * package.
 */
package com.zalmevik.android.utils;

import java.io.File;

public class DownloadBundle {
    String url;
    File file;
}

/*
 * Contract for decoding an image Uri into a Bitmap; failures propagate as exceptions.
 */
package com.zalmevik.android.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public interface ImageDecoder {

	Bitmap decode(Context context, Uri imageUri) throws Exception;

}

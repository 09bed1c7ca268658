package com.zalmevik.android.collagemaker.QuiltView;

/**
 * Only declared, never used: ActivityColageTemplate keeps a field of this type that nothing reads
 * or sets.
 */
public class QuiltView {
}

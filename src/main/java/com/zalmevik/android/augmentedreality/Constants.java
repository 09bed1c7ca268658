/*
 * String constants: a video key and two relative index.html world paths.
 */
package com.zalmevik.android.augmentedreality;

public class Constants 
{
	public static final String VIDEO="VIDEO";
	public static final String ARchitectWorldPathInfo = "Info/index.html";
	public static final String ARchitectWorldPathVideo = "Video/index.html";
}

/*
 * Holds one permission name string as a constant inside nested class permission.
 */
package com.zalmevik.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.dei.att.permission.C2D_MESSAGE";
	}
}

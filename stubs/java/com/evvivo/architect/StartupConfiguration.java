/*
 * Stand-in for com.evvivo.architect.StartupConfiguration (the AR SDK's start-up settings; the SDK,
 * a camera and renderer, is not available here). Only the members this app calls. It keeps the
 * licence key as given; nothing checks or grants anything for it.
 */
package com.evvivo.architect;

public class StartupConfiguration {

	private final String licenseKey;

	public StartupConfiguration(String licenseKey, int features) {
		this.licenseKey = licenseKey;
	}

	public String getLicenseKey() {
		return licenseKey;
	}
}

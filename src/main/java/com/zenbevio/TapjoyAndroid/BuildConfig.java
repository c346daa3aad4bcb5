package com.zenbevio.TapjoyAndroid;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}

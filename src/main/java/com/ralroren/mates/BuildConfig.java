package com.ralroren.mates;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

/*
 * Stand-in for the AdSize of Google's mobile ads SDK, which no registry here serves.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}

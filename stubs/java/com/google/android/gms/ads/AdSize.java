// Stand-in for Google Mobile Ads (not available here): AdSize, the size of a banner.
package com.google.android.gms.ads;

public final class AdSize {

	/** Full screen width, height chosen by the ad service (-1 / -2 mark "chosen at run time"). */
	public static final AdSize SMART_BANNER = new AdSize(-1, -2);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return width + "x" + height;
	}
}

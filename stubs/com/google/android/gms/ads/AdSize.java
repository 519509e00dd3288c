// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the banner sizes,
// told apart by toString.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize("320x50");
	public static final AdSize FULL_BANNER = new AdSize("468x60");
	public static final AdSize LEADERBOARD = new AdSize("728x90");
	public static final AdSize MEDIUM_RECTANGLE = new AdSize("300x250");
	public static final AdSize SMART_BANNER = new AdSize("FULL_WIDTHxAUTO_HEIGHT");

	private final String name;

	private AdSize(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}

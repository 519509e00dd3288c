// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a full-screen ad that
// loads through AdLoader and can be shown once a load has succeeded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	private final AdLoader ad = new AdLoader("InterstitialAd");

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		ad.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		ad.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		ad.load(request);
	}

	public boolean isLoaded()
	{
		return ad.loaded;
	}

	public void show()
	{
		ad.loaded = false;
		ad.log("show");
	}
}

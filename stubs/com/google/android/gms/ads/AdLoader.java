// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the loading shared by
// AdView and InterstitialAd. As the service does, it answers later, on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class AdLoader
{
	private final String kind;
	String adUnitId;
	AdListener listener;
	boolean loaded;
	boolean destroyed;

	AdLoader(String kind)
	{
		this.kind = kind;
	}

	void log(String what)
	{
		Log.d("Ads", kind + " " + adUnitId + ": " + what);
	}

	void load(AdRequest request)
	{
		log("loadAd, test devices " + request.testDevices);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed || listener == null)
			{
				return;
			}
			if (adUnitId == null || adUnitId.isEmpty())
			{
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
			else
			{
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}
}

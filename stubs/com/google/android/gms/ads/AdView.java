// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner is a plain
// view that keeps its size and ad unit and loads through AdLoader.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private final AdLoader ad = new AdLoader("AdView");
	private AdSize adSize;

	public AdView(Context context)
	{
		super(context);
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public String getAdUnitId()
	{
		return ad.adUnitId;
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

	public void pause()
	{
		ad.log("pause");
	}

	public void resume()
	{
		ad.log("resume");
	}

	public void destroy()
	{
		ad.destroyed = true;
		ad.log("destroy");
	}
}

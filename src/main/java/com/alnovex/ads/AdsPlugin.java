/*
 * Bridges a Unity game to Google Mobile Ads on Android, managing one banner and one interstitial
 * and reporting load results back to a Unity object through UnitySendMessage as "true" or "false".
 * Unity gets the shared instance, calls Initialize to record the current activity and the callback
 * object and method names, then drives the ads through the public methods. Most of them queue
 * their view work on the activity's UI thread, so banner changes apply there in call order. The
 * banner sits in its own LinearLayout added over the activity content. Moving or resizing removes
 * it and builds a new one with the stored ad unit ID, while is_visible and gravity_value carry
 * state between calls and into the load listener.
 */
package com.alnovex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class AdsPlugin
{
	private static final String LOGTAG = "AdsPlugin";
	/**
	 * Written only on the UI thread by CreateBanner and RemoveBanner, but read on the calling
	 * thread by setBannerPosition, setBannerSize and setPause; volatile makes those reads see the
	 * latest reference.
	 */
	private volatile AdView adView;
	private InterstitialAd interstitial;
	/**
	 * While null, GetReq registers no test devices.
	 */
	private String testDeviceID = null;
	private String callbackObj_ad;
	private String callbackFunc_Banner;
	private String callbackFunc_Institial;
	private Activity main_activity;
	private static AdsPlugin _instance;
	/**
	 * Last requested visibility, set on the caller thread before any UI work runs; the banner
	 * listener reads it so a rebuilt banner, which starts GONE, reappears once its ad loads.
	 */
	private boolean is_visible = false;
	/**
	 * Gravity of the current banner container: setBannerPosition compares against it to skip
	 * needless rebuilds, and setBannerSize reuses it.
	 */
	private int gravity_value = 0;
	

	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards, so all state persists across Unity calls.
	 */
	public static AdsPlugin GetInstance()
	{
		if(_instance == null)
		{
			_instance = new AdsPlugin();
		}
		return _instance;
	}
	
	/**
	 * Must run before createBanner, setBannerPosition, setBannerSize and showInstitial, which use
	 * main_activity without a null check. When callbackObj_ad is non-null, both function names
	 * must be non-null because the listeners call isEmpty on them; an empty name suppresses that
	 * callback.
	 */
	public void Initialize(String callbackObj_ad,String callbackFunc_Banner,String callbackFunc_Institial)
	{
		main_activity = UnityPlayer.currentActivity;
		this.callbackObj_ad = callbackObj_ad;
		this.callbackFunc_Banner = callbackFunc_Banner;
		this.callbackFunc_Institial = callbackFunc_Institial;
		
		Log.d(LOGTAG,"Initialize :" + callbackObj_ad + ":" + callbackFunc_Banner + ":" + callbackFunc_Institial);
	}
	
  
	
	public void RemoveBanner()
	{

		Log.d(LOGTAG, "removeBanner");
		  
		// Nulling the field makes the show, hide, resize and move methods treat the banner as
		// absent. It runs on the UI thread after the banner work already queued there.
		if(main_activity != null)
		{
			main_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(adView != null )
					{
						// The AdView's parent is the LinearLayout from CreateBanner, and that
						// layout's parent is the frame addContentView put it in, so this removes
						// the whole banner container.
						View layout = (View) adView.getParent();
						((ViewGroup) layout.getParent()).removeView(layout);
						adView.destroy();
						adView = null;
					}
				}
			});
		}
		

	}

	
	/**
	 * size_type indexes BannerType and pos_type indexes BannerPos; out-of-range values map to Max,
	 * which gives AdSize.BANNER and centred gravity.
	 */
	public void createBanner(final String publisherID, final int size_type, final int pos_type)
	{
		Log.d(LOGTAG, "createBanner");

		main_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AdSize adSize = adSizeFromSize(size_type);
                if (adSize == null)	
                {
                	Log.e(LOGTAG, "AdSize is null. Did you use an AdSize constant?");
                }
                else
                {
					CreateBanner(publisherID, adSize, GetGravityFlag( pos_type));
                }
			}
		});
	}
	
	
	/**
	 * Runs on the UI thread: builds the container at the given gravity, creates a hidden AdView,
	 * attaches the listener, then starts loading.
	 */
	void CreateBanner(String publisherID, AdSize adSize,int gravity_flag)
	{
		LinearLayout layout = new LinearLayout(main_activity);
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);	    
		adParams.gravity = gravity_flag;
		gravity_value = gravity_flag;
		
		main_activity.addContentView(layout, adParams);
	
		adView = new AdView(main_activity);
		adView.setAdSize(adSize);
		adView.setAdUnitId(publisherID);
		// Starts hidden; it appears only through showBanner, or through the listener when
		// is_visible is already true.
		adView.setVisibility(View.GONE);
		
		AdListener adListener = new AdListener() {
		     @Override
		     public void onAdLoaded() {
		         Log.d(LOGTAG,"OnReceiveAd");
		         // Example: showBanner, then setBannerPosition rebuilds the banner hidden; when
		         // the new ad loads, is_visible is true and the banner is shown.
		         if(is_visible)
		         {
		        	 adView.setVisibility(View.GONE);
		        	 adView.setVisibility(View.VISIBLE);
		         }
		         
		         if (callbackObj_ad != null && !callbackFunc_Banner.isEmpty())
		    	 {
		    		 UnityPlayer.UnitySendMessage(callbackObj_ad, callbackFunc_Banner, "true");
		    	 }

		          
		     }
		     @Override
		     public void onAdFailedToLoad(int errorCode) {
		         Log.d(LOGTAG,"failed to receive ad (" + errorCode + ")");
		         
		         if (callbackObj_ad != null && !callbackFunc_Banner.isEmpty())
		    	 {
		    		 UnityPlayer.UnitySendMessage(callbackObj_ad, callbackFunc_Banner, "false");
		    	 }
		         

		    
		     }
		 };
		
	
		
		
		adView.setAdListener(adListener);
		// The AdView is not yet attached, so getRootView returns the AdView itself, which fills
		// the container.
		layout.addView(adView.getRootView(),new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// The listener is set beforehand so this load's result reaches Unity.
		adView.loadAd(GetReq());
		
	}
	
	/**
	 * Shared by banner and interstitial loads; once a test device ID is set, the emulator and that
	 * device are both registered as test devices.
	 */
	private AdRequest GetReq()
	{
		AdRequest.Builder builder = new AdRequest.Builder();
		
		if (testDeviceID != null)
		{
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            builder.addTestDevice(testDeviceID);
            Log.i(LOGTAG, "testDevice activated");
		}

		return builder.build();
	}
	

	//Interstitial
	public void createInterstitial(final String publisherID)
	{
		Log.d(LOGTAG, "createInterstitial");
		
		// Assert that main_activity is not null (Initialize was called).
		if (main_activity == null)
		{
			Log.e(LOGTAG, "Activity is null. Call createBanner before requestBannerAd.");
		}
		else
		{
			main_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					interstitial = new InterstitialAd(main_activity);
					interstitial.setAdUnitId(publisherID);
					interstitial.loadAd(GetReq());
					interstitial.setAdListener(new AdListener(){
					    @Override
					    public void onAdLoaded()
					    {
					    	Log.d(LOGTAG, "onAdLoaded");
					    	 if (callbackObj_ad != null && !callbackFunc_Institial.isEmpty())
					    	 {
					    		 UnityPlayer.UnitySendMessage(callbackObj_ad, callbackFunc_Institial, "true");
					    	 }
					    }

					    @Override
					    public void onAdFailedToLoad(int errorCode) 
					    {
					    	// getErrorReason yields an empty string for codes it does not list.
					    	Log.d(LOGTAG, String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));
					    	 if (callbackObj_ad != null && !callbackFunc_Institial.isEmpty())
					    	 {
					    		 UnityPlayer.UnitySendMessage(callbackObj_ad, callbackFunc_Institial, "false");
					    	 }
					    }
					    @Override
					    public void onAdClosed()
					    {
					    	
					    }

					});
					
				
				}
			});
		}
	}
	
	

	/**
	 * Example: 2 gives iPad_468x60 and so FULL_BANNER; 7 or -1 gives Max and falls to the default,
	 * BANNER. Both smart types map to SMART_BANNER.
	 */
	private static AdSize adSizeFromSize(int size)
	{			

		BannerType type = BannerType.GetValue(size);
		switch (type)
		{
			case iPhone_320x50:
				return AdSize.BANNER;
			case iPad_300x250:
				return AdSize.MEDIUM_RECTANGLE;
			case iPad_468x60:
				return AdSize.FULL_BANNER;
			case iPad_728x90:
				return AdSize.LEADERBOARD;
			case SmartLandscape:
			case SmartPortrait:
				return AdSize.SMART_BANNER;
				default :
					return AdSize.BANNER;
		}
	}
	
	/**
	 * is_visible is cleared immediately, so a banner whose ad loads later stays hidden.
	 */
	public void hideBanner()
	{
		is_visible = false;
		Log.d(LOGTAG, "called hideBanner in Java code");
		// Assert that main_activity is not null (Initialize was called).
		if (main_activity == null)
		{
			Log.e(LOGTAG, "Activity is null. Call createBannerView before hideBanner.");
		}
		else 
		{
			main_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Assert that adView is not null (createBanner was called).
					if (adView == null)
					{
						Log.e(LOGTAG, "AdView is null. Aborting hideBanner.");
						return;
					}
                    adView.setVisibility(View.GONE);
                    
				}
			});
		}
	}
	
	/**
	 * Ignored when no banner exists or pos_type is negative. Example: pos_type 1 gives
	 * TOP|CENTER_HORIZONTAL; if that equals gravity_value nothing happens, otherwise the banner is
	 * rebuilt at the new position.
	 */
	public void setBannerPosition( final int pos_type)
	{
		if(adView != null && pos_type >= 0)
		{
	
			main_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// RemoveBanner may have run since this was queued.
					if (adView == null)
					{
						return;
					}
					int gravity_flag = GetGravityFlag(pos_type);
					if(gravity_value != gravity_flag)
					{
                        
						// Size and unit ID are read first because RemoveBanner nulls adView.
						AdSize adSize = adView.getAdSize();	
						String publisherID = adView.getAdUnitId();
						// Already on the UI thread, so runOnUiThread inside RemoveBanner runs the
						// removal at once, before CreateBanner builds the replacement.
						RemoveBanner();
						
					    CreateBanner(publisherID, adSize, gravity_flag);
                        
					}
				}
			});	
		
		}
	}
	

	public void showBanner()
	{
		is_visible = true;
		Log.d(LOGTAG, "called showBanner in Java code");
		// Assert that main_activity is not null (Initialize was called).
		if (main_activity == null)
		{
			Log.e(LOGTAG, "Activity is null. Call createBanner before showBanner.");
		}
		else 
		{
			main_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Assert that adView is not null (createBanner was called).
					if (adView == null)
					{
						Log.e(LOGTAG, "AdView is null. Aborting showBanner.");
						return;
					}
					adView.setVisibility(View.VISIBLE);    	
				}
			});
		}
	}
	
	/**
	 * Does nothing if no interstitial was created or it has not finished loading, and sends no
	 * callback in either case.
	 */
	public void showInstitial()
	{
		
		if(interstitial != null)
		{
			main_activity.runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
					if (interstitial.isLoaded()) {

						interstitial.show();
					} 
					
			    }
			});
		
			
			
		}

	}
	
	/**
	 * Example: the current size is BANNER and size_type 3 gives MEDIUM_RECTANGLE; their string
	 * forms differ, so the banner is rebuilt at that size with the same gravity_value and unit ID.
	 */
	public void setBannerSize(final int size_type)
	{
		if(adView != null && size_type >= 0)
		{
	
			main_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// RemoveBanner may have run since this was queued.
					if (adView == null)
					{
						return;
					}
					AdSize adSize_src = adSizeFromSize(size_type);
					AdSize adSize_cur = adView.getAdSize();
						
					if(!adSize_src.toString().equals(adSize_cur.toString()))
					{
                        
						String publisherID = adView.getAdUnitId();
						RemoveBanner();
					    CreateBanner(publisherID, adSize_src, gravity_value);
                        
					}
				}
			});	
			
		}
	}
	
	
	   /**
	    * Acts directly on the calling thread, not through runOnUiThread, and does nothing before a
	    * banner exists.
	    */
	   public void setPause(boolean bPause)
    {
       
        if (adView != null)
        {
            Log.d(LOGTAG, "setPause");

            if (bPause == true)
            {
                adView.pause();
            }
            else
            {
                adView.resume();
            }
        }
    }
	   
	   
	   /**
	    * Affects only requests built afterwards by GetReq, and is ignored until Initialize has set
	    * the activity.
	    */
	   public void setTestDevice(String deviceID)
	   {
			if (main_activity == null)
			{
				Log.e(LOGTAG, "Activity is null. Call createBanner before showBanner.");
			}
			else
			{
				testDeviceID = deviceID;
			}

	   }
	   
	   static enum BannerType
		{
			iPhone_320x50,
			iPad_728x90, 
			iPad_468x60,
			iPad_300x250,
			SmartPortrait,
			SmartLandscape,
			Max;
		    
		    /**
		     * Cached on first use; any index outside 0 to length-1 returns Max, and index 6 is Max
		     * itself.
		     */
		    private static BannerType[] values = null;
		    public static BannerType GetValue(int index)
		    {
		        if(values == null)
		        {
		            values = BannerType.values();
		        }
		        if(values.length > index && index >= 0)
		        {
		            return values[index];
		        }
		        else
		            return Max;
		    }
		}
	   

	   static enum BannerPos
		{
			TopLeft,
			TopCenter,
			TopRight,
			Centered,
			BottomLeft,
			BottomCenter,
			BottomRight,
			Max;
		    
		    private static BannerPos[] values = null;
		    public static BannerPos GetValue(int index)
		    {
		        if(values == null)
		        {
		            values = BannerPos.values();
		        }
		        if(values.length > index && index >= 0)
		        {
		            return values[index];
		        }
		        else
		            return Max;
		    }
		}
	
		/**
		 * Centered, Max and out-of-range values all fall to the default, centring on both axes.
		 * Example: 4 gives BottomLeft and so BOTTOM|LEFT.
		 */
		private int GetGravityFlag(int pos_type)
        {
            int gravity_flag = 0;
            BannerPos pos = BannerPos.GetValue(pos_type);
            switch (pos)
            {
                case TopLeft:
                    gravity_flag |= Gravity.TOP | Gravity.LEFT;
                    break;
                case TopCenter:
                    gravity_flag |= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case TopRight:
                    gravity_flag |= Gravity.TOP | Gravity.RIGHT;
                    break;
                case BottomLeft:
                    gravity_flag |= Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case BottomCenter:
                    gravity_flag |= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case BottomRight:
                    gravity_flag |= Gravity.BOTTOM | Gravity.RIGHT;
                    break;

                default:
                    gravity_flag |= Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL ;
                    break;
            }
            return gravity_flag;
        }
		
			private String getErrorReason(int errorCode)
			{
				    String errorReason = "";
				    switch(errorCode) {
				    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				            errorReason = "Internal error";
				            break;
				    case AdRequest.ERROR_CODE_INVALID_REQUEST:
				            errorReason = "Invalid request";
				            break;
				    case AdRequest.ERROR_CODE_NETWORK_ERROR:
				            errorReason = "Network Error";
				            break;
				    case AdRequest.ERROR_CODE_NO_FILL:
				            errorReason = "No fill";
				            break;
				    }
				    return errorReason;
		
			}
	   



  
}

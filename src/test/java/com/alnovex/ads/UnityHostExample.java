package com.alnovex.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part for the plug-in, making the calls a game's script makes, with the
 * log on standard output. Run it with {@code mvn -B test -Dtest=UnityHostExample}; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void playUnitysPart()
	{
		ShadowLog.stream = System.out;
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);

		AdsPlugin ads = AdsPlugin.GetInstance();
		ads.Initialize("AdsManager", "OnBannerLoaded", "OnInterstitialLoaded");
		ads.setTestDevice("my-test-device");
		ads.createBanner("ca-app-pub-banner", 0, 5);
		ads.showBanner();
		runMainLooper();
		ads.setBannerPosition(1);
		ads.setBannerSize(3);
		runMainLooper();
		ads.setPause(true);
		ads.setPause(false);
		ads.hideBanner();
		ads.createInterstitial("ca-app-pub-interstitial");
		runMainLooper();
		ads.showInstitial();
		ads.RemoveBanner();
		runMainLooper();
	}

	private static void runMainLooper()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}

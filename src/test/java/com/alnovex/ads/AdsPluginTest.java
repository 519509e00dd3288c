/*
 * Drives the ads plug-in under Robolectric the way a Unity game would, then checks three things:
 * the views under the activity's content frame, each AdView's size, unit and visibility, and the
 * log lines written by the SDK classes and UnitySendMessage. Ad loads answer later on the main
 * looper, so tests call idle() to deliver them and assert both before and after. Before each test,
 * setUp points UnityPlayer at a fresh activity, resets the singleton and initializes it with the
 * game object and the two callback names that the log checks look for.
 */
package com.alnovex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsPluginTest
{
	private Activity activity;
	private AdsPlugin ads;

	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.setupActivity(Activity.class);
		// Must be set before Initialize, which the first test expects to capture the activity.
		UnityPlayer.currentActivity = activity;
		freshPlugin();
		ads.Initialize("Game", "OnBanner", "OnInterstitial");
	}

	// Job 1
	@Test
	public void initializeBindsTheCurrentActivityAndTheCallbackNames()
	{
		// Clearing the static after Initialize checks that the banner uses the activity captured
		// then, not the current value.
		UnityPlayer.currentActivity = null;
		ads.createBanner("unit", 0, 0);
		idle();
		assertEquals(1, content().getChildCount());
		assertTrue(log().contains("UnitySendMessage Game.OnBanner(true)"));
	}

	// Job 2
	@Test
	public void createBannerAddsAHiddenBannerOfThatSizeAtThatPlaceAndReportsItsLoad()
	{
		ads.createBanner("unit", 1, 6);
		// Before idle() delivers the load, the banner is already attached but GONE, and no
		// callback has been sent.
		assertEquals(View.GONE, banner().getVisibility());
		// Size index 1 gives LEADERBOARD and position 6 gives bottom right, as in the index table
		// test below.
		assertSame(AdSize.LEADERBOARD, banner().getAdSize());
		assertEquals("unit", banner().getAdUnitId());
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, gravity());
		assertFalse(log().contains("Game.OnBanner"));
		idle();
		assertTrue(log().contains("UnitySendMessage Game.OnBanner(true)"));
		// A successful load alone does not reveal the banner; only a pending showBanner does.
		assertEquals(View.GONE, banner().getVisibility());
	}

	// Job 3
	@Test
	public void showAndHideMakeTheBannerVisibleAndGone()
	{
		ads.createBanner("unit", 0, 0);
		idle();
		ads.showBanner();
		assertEquals(View.VISIBLE, banner().getVisibility());
		ads.hideBanner();
		assertEquals(View.GONE, banner().getVisibility());
	}

	// Job 4
	@Test
	public void moveRebuildsTheBannerAtTheNewPlaceWithTheSameSizeAndUnit() throws Exception
	{
		ads.createBanner("unit", 3, 0);
		AdView old = banner();
		// Position 5 is bottom centre; size index 3 (MEDIUM_RECTANGLE) and the unit must carry
		// over to the new view.
		ads.setBannerPosition(5);
		assertNotSame(old, banner());
		assertTrue(log().contains("AdView unit: destroy"));
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity());
		assertSame(AdSize.MEDIUM_RECTANGLE, banner().getAdSize());
		assertEquals("unit", banner().getAdUnitId());
		// From another thread both calls are queued; when idle runs them, the move must find no
		// banner and add nothing.
		onEngineThread(() -> { ads.RemoveBanner(); ads.setBannerPosition(0); });
		idle();
		assertEquals(0, content().getChildCount());
	}

	// Job 5
	@Test
	public void resizeRebuildsTheBannerWithTheNewSizeAtTheSamePlace() throws Exception
	{
		ads.createBanner("unit", 0, 2);
		ads.setBannerSize(3);
		// Exactly one child means the old container went away when the resized banner was added.
		assertEquals(1, content().getChildCount());
		assertSame(AdSize.MEDIUM_RECTANGLE, banner().getAdSize());
		assertEquals(Gravity.TOP | Gravity.RIGHT, gravity());
		assertEquals("unit", banner().getAdUnitId());
		onEngineThread(() -> { ads.RemoveBanner(); ads.setBannerSize(1); });
		idle();
		assertEquals(0, content().getChildCount());
	}

	// Job 6
	@Test
	public void removedBannerIsDestroyedAndNoLongerFound() throws Exception
	{
		ads.createBanner("unit", 0, 0);
		idle();
		// Afterwards show, hide, move and resize must each do nothing but log; only the show and
		// hide messages are checked.
		ads.RemoveBanner();
		assertTrue(log().contains("AdView unit: destroy"));
		ads.showBanner();
		ads.hideBanner();
		ads.setBannerPosition(1);
		ads.setBannerSize(1);
		assertTrue(log().contains("AdView is null. Aborting showBanner."));
		assertTrue(log().contains("AdView is null. Aborting hideBanner."));
		assertEquals(0, content().getChildCount());
		// Queued in order, the remove runs after the create it follows, so the queued banner ends
		// destroyed.
		onEngineThread(() -> { ads.createBanner("queued", 0, 0); ads.RemoveBanner(); });
		idle();
		assertTrue(log().contains("AdView queued: destroy"));
	}

	// Job 7
	@Test
	public void setPauseForwardsPauseAndResumeToTheBanner()
	{
		ads.createBanner("unit", 0, 0);
		// No idle() is needed: pause and resume reach the AdView at once.
		ads.setPause(true);
		assertTrue(log().contains("AdView unit: pause"));
		ads.setPause(false);
		assertTrue(log().contains("AdView unit: resume"));
	}

	// Job 8
	@Test
	public void requestsBuiltAfterSetTestDeviceCarryTheEmulatorAndThatDevice()
	{
		// The banner's request is built before setTestDevice and keeps an empty list, because
		// AdRequest.Builder.build copies its list; the interstitial's request lists the emulator
		// id first, then the device.
		ads.createBanner("before", 0, 0);
		ads.setTestDevice("device-1");
		ads.createInterstitial("after");
		assertTrue(log().contains("AdView before: loadAd, test devices []"));
		assertTrue(log().contains("InterstitialAd after: loadAd, test devices [EMULATOR, device-1]"));
	}

	// Job 9
	@Test
	public void createInterstitialReportsLoadAndFailure()
	{
		ads.createInterstitial("unit");
		idle();
		assertTrue(log().contains("UnitySendMessage Game.OnInterstitial(true)"));
		// An empty unit id makes AdLoader report ERROR_CODE_INVALID_REQUEST, which must reach
		// Unity as false.
		ads.createInterstitial("");
		idle();
		assertTrue(log().contains("onAdFailedToLoad (Invalid request)"));
		assertTrue(log().contains("UnitySendMessage Game.OnInterstitial(false)"));
	}

	// Job 10, and nothing is shown before the interstitial has loaded
	@Test
	public void showInstitialShowsTheInterstitialOnlyOnceLoaded()
	{
		// With no interstitial, and then with one still loading (isLoaded stays false until idle),
		// show must not reach the ad.
		ads.showInstitial();
		ads.createInterstitial("unit");
		ads.showInstitial();
		assertFalse(log().contains("InterstitialAd unit: show"));
		idle();
		ads.showInstitial();
		assertTrue(log().contains("InterstitialAd unit: show"));
	}

	@Test
	public void sizeAndPositionIndicesMapAsDocumentedAndFallBackOutOfRange()
	{
		// Index i is used for both size and position: 4 and 5 both give SMART_BANNER, 6 and 7 fall
		// back to BANNER, and positions 3 and 7 and -1 all give centre.
		AdSize[] sizes = {AdSize.BANNER, AdSize.LEADERBOARD, AdSize.FULL_BANNER, AdSize.MEDIUM_RECTANGLE,
				AdSize.SMART_BANNER, AdSize.SMART_BANNER, AdSize.BANNER, AdSize.BANNER};
		int center = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		int[] places = {Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				Gravity.TOP | Gravity.RIGHT, center, Gravity.BOTTOM | Gravity.LEFT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT, center};
		for (int i = 0; i < sizes.length; i++)
		{
			ads.createBanner("unit", i, i);
			assertSame("size " + i, sizes[i], banner().getAdSize());
			assertEquals("position " + i, places[i], gravity());
		}
		ads.createBanner("unit", -1, -1);
		assertSame(AdSize.BANNER, banner().getAdSize());
		assertEquals(center, gravity());
	}

	@Test
	public void showOrHideAskedBeforeTheBannerLoadsIsAppliedOnLoad()
	{
		ads.showBanner();
		ads.createBanner("unit", 0, 0);
		assertEquals(View.GONE, banner().getVisibility());
		idle();
		assertEquals(View.VISIBLE, banner().getVisibility());
		ads.hideBanner();
		ads.setBannerSize(1);
		idle();
		assertEquals(View.GONE, banner().getVisibility());
	}

	@Test
	public void sameOrNegativePositionAndSizeRebuildNothing()
	{
		// Size 0 and position 2 match the creation, and -1 counts as no change here, although
		// createBanner maps -1 to the defaults; the same AdView must remain.
		ads.createBanner("unit", 0, 2);
		AdView created = banner();
		ads.setBannerPosition(2);
		ads.setBannerSize(0);
		ads.setBannerPosition(-1);
		ads.setBannerSize(-1);
		assertSame(created, banner());
		assertEquals(1, content().getChildCount());
	}

	@Test
	public void aBannerThatFailsToLoadSendsFalse()
	{
		// Code 1 is ERROR_CODE_INVALID_REQUEST in AdRequest.
		ads.createBanner("", 0, 0);
		idle();
		assertTrue(log().contains("failed to receive ad (1)"));
		assertTrue(log().contains("UnitySendMessage Game.OnBanner(false)"));
	}

	@Test
	public void callsBeforeInitializeLogAndDoNotCrash() throws Exception
	{
		// Resetting again leaves an instance that was never initialized, so each call must only
		// log; the checks pin each method's exact message text.
		freshPlugin();
		ads.showBanner();
		ads.hideBanner();
		ads.setTestDevice("device-1");
		ads.createInterstitial("unit");
		ads.RemoveBanner();
		assertTrue(log().contains("Activity is null. Call createBanner before showBanner."));
		assertTrue(log().contains("Activity is null. Call createBannerView before hideBanner."));
		assertTrue(log().contains("Activity is null. Call createBanner before requestBannerAd."));
		assertEquals(0, content().getChildCount());
	}

	/** The plug-in is a singleton: each test starts from a fresh instance, as a new game would. */
	private void freshPlugin() throws Exception
	{
		// Clearing the private static _instance makes GetInstance build a new object; renaming
		// that field breaks every test.
		Field instance = AdsPlugin.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		ads = AdsPlugin.GetInstance();
	}

	/** Calls as Unity makes them, from its engine thread: the plug-in's UI work waits for idle(). */
	private static void onEngineThread(Runnable calls) throws InterruptedException
	{
		// join waits for the calls to return, but their posted work stays queued until idle().
		Thread engine = new Thread(calls);
		engine.start();
		engine.join();
	}

	private static void idle()
	{
		// Runs the tasks posted to the main looper so far, which is where AdLoader delivers load
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String log()
	{
		// One message per line, so tests can search with contains whatever the tag or order.
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}

	private ViewGroup content()
	{
		return activity.findViewById(android.R.id.content);
	}

	private ViewGroup container()
	{
		// The content frame's last child is the most recently added banner container.
		return (ViewGroup) content().getChildAt(content().getChildCount() - 1);
	}

	private AdView banner()
	{
		// The AdView is the first child of its container.
		return (AdView) container().getChildAt(0);
	}

	private int gravity()
	{
		// The cast holds because the container sits in the content frame, whose children carry
		// FrameLayout parameters.
		return ((FrameLayout.LayoutParams) container().getLayoutParams()).gravity;
	}
}

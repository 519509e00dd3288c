// Stand-in for Unity's player: the engine is not rebuilt here. The host sets currentActivity, and
// UnitySendMessage logs the message that Unity would deliver to the game object.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String obj, String method, String arg)
	{
		Log.i("Unity", "UnitySendMessage " + obj + "." + method + "(" + arg + ")");
	}
}

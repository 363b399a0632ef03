/*
 * Sends debug and error messages to Android's log under one shared tag.
 */
package com.dortenia.vr.panorama.utils;

import android.util.Log;

public class LogUtils
{
	private static final String TAG = "VRPanorama";

	public static void logd(String ss)
	{
		Log.d(TAG, ss);
	}

	public static void loge(String ss)
	{
		Log.e(TAG, ss);
	}
}

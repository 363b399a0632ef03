package com.dortenia.vr.panorama.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageUtils
{
	/**
	 * [0] the primary external storage; [1] and [2] the first two mounted removable volumes (SD
	 * card, USB), else null.
	 */
	public static String[] getStoragePath(Context context)
	{
		String[] paths = new String[3];
		paths[0] = Environment.getExternalStorageDirectory().getPath();
		StorageManager storageManager = context.getSystemService(StorageManager.class);
		int i = 1;
		for (StorageVolume volume : storageManager.getStorageVolumes())
		{
			// A volume has a directory only while it is mounted.
			if (i < paths.length && volume.isRemovable() && volume.getDirectory() != null)
			{
				paths[i++] = volume.getDirectory().getPath();
			}
		}
		return paths;
	}
}

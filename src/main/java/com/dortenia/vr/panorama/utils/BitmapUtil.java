package com.dortenia.vr.panorama.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil
{
	/**
	 * Decodes the picture with the largest power-of-two sample size that keeps it at least
	 * reqWidth x reqHeight. Null when the file is missing or isn't a picture.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
		{
			return null;
		}
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
		{
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

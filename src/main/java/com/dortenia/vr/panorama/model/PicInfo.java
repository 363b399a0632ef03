/*
 * Describes one picture by file path and title and builds labelled bitmaps for it.
 * getBitmapWithName lazily renders the bundled default icon with the title through TBitmap.
 * getThumbBitmapWithName decodes a thumbnail from the path through BitmapUtil with a 100 by 100
 * request, draws the title on it and stores it in the same cached field. Both return that cached
 * bitmap once it is set, so after a thumbnail succeeds the default-icon method returns the
 * thumbnail too. A failed thumbnail decode keeps the previous bitmap and is tried again on the
 * next call.
 */
package com.dortenia.vr.panorama.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortenia.vr.panorama.R;
import com.dortenia.vr.panorama.ui.TBitmap;
import com.dortenia.vr.panorama.utils.BitmapUtil;
import com.dortenia.vr.panorama.utils.LogUtils;

public class PicInfo {

	private static final String TAG = "MediaInfo";
	private String path;
	private String title;

	/**
	 * Passed to TBitmap with every render; subclasses can change it.
	 */
	protected boolean mCanRecycleBitmap = true;

	private Bitmap mBitmapWithName;

	/**
	 * Set only after a thumbnail has been rendered; it stops getThumbBitmapWithName from decoding
	 * the file again.
	 */
	private boolean mIsBitmapWithNameSeted;

	private int defaultIcon = R.drawable.pic_default;

	private Context mContext;

	public PicInfo(String path, String title) {
		this.path = path;
		this.title = title;
	}

	public PicInfo() {
		this("", "");
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isBitmapWithNameSeted() {
		return mIsBitmapWithNameSeted;
	}

	public Bitmap getBitmapWithName(Context context) {
		if (mBitmapWithName != null) {
			return mBitmapWithName;
		}
		TBitmap tBitmap = new TBitmap(null);
		// A null title is drawn as an empty string here, while getThumbBitmapWithName passes the
		// title unchanged.
		mBitmapWithName = tBitmap.getBitmap(getDefaultIcon(context),
				title == null ? "" : title, mCanRecycleBitmap);

		return mBitmapWithName;
	}

	public Bitmap getThumbBitmapWithName(Context context) {
		if (!mIsBitmapWithNameSeted) {
			Bitmap bitmap = getThumbBitmap(context);
			if (bitmap != null) {
				TBitmap tBitmap = new TBitmap(null);
				bitmap = tBitmap.getBitmap(bitmap, title, mCanRecycleBitmap);
				if (bitmap != null) {
					recycleBitmapWithName();
					mBitmapWithName = bitmap;
					mIsBitmapWithNameSeted = true;
				}
			}
		}
		return mBitmapWithName;
	}

	protected Bitmap getDefaultIcon(Context context) {
		Bitmap bitmap = null;
		try {
			bitmap = readBitMap(context, defaultIcon);
			// Density 0 is Bitmap.DENSITY_NONE, so the icon is drawn without density scaling; if
			// decoding returned null, this call throws, the catch swallows it and null is
			// returned.
			bitmap.setDensity(0);
		} catch (Exception e) {

		}
		return bitmap;
	}

	private Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inJustDecodeBounds = false;
		// Equal input and target densities stop the decoder from scaling the resource for the
		// screen.
		opt.inDensity = 1;
		opt.inTargetDensity = 1;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		return BitmapFactory.decodeResource(context.getResources(), resId, opt);
	}

	private Bitmap getThumbBitmap(Context context) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtil.decodeSampledBitmapFromPath(path, 100, 100);
		} catch (OutOfMemoryError e) {
			LogUtils.loge("OutOfMemoryError happen in PictureInfo");
			e.printStackTrace();
		}
		return bitmap;
	}

	private void recycleBitmapWithName() {
		if (mBitmapWithName != null) {
			if (!mBitmapWithName.isRecycled()) {
				System.out.println("===============recycleBitmapWithName==============");
			}
		}
	}
}

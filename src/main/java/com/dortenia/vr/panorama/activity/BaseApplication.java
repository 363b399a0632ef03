/*
 * Acts as a process-wide registry. onCreate publishes the instance through getInstance and creates
 * the texture and handler-thread lists. Renderers register each texture and background
 * HandlerThread they create, and on teardown clearTextures recycles the texture bitmaps while
 * quitHandler stops the threads. The class also holds the current picture list so screens can
 * share it. getInstance returns null until onCreate has run.
 */
package com.dortenia.vr.panorama.activity;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.dortenia.vr.panorama.model.PicInfo;
import com.dortenia.vr.panorama.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.Texture;

public class BaseApplication extends Application {

	private static BaseApplication mInstance = null;

	public static BaseApplication getInstance() {
		return mInstance;
	}

	/**
	 * Guarded by its own monitor in addTexture and clearTextures; entries stay until clearTextures
	 * empties the list.
	 */
	private List<Texture> mCurrentTextures;

	private List<HandlerThread> mHandlerList;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mCurrentTextures = new ArrayList<Texture>();
		mHandlerList = new ArrayList<HandlerThread>();
	}

	/**
	 * Not initialized here, so getPicList returns null until setPicList is called.
	 */
	private List<PicInfo> mPicList;

	public List<PicInfo> getPicList() {
		return mPicList;
	}

	public void setPicList(List<PicInfo> mPicList) {
		this.mPicList = mPicList;
	}

	/**
	 * Recycles and detaches the bitmap of every registered texture and empties the list. Holds the
	 * list lock, so a concurrent addTexture waits.
	 */
	public void clearTextures() {
		LogUtils.logd("clearTextures");
		if (mCurrentTextures != null) {
			synchronized (mCurrentTextures) {
				for (Texture texture : mCurrentTextures) {
					Bitmap bitmap = texture.getBitmap();
					if (bitmap != null) {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					texture.setBitmap(null);
				}
				mCurrentTextures.clear();
			}
		}
	}

	public void addTexture(Texture texture) {
		if (mCurrentTextures != null) {
			synchronized (mCurrentTextures) {
				mCurrentTextures.add(texture);
			}
		}
	}

	public List<HandlerThread> getHandlerList() {
		return mHandlerList;
	}

	public void addHandlerThread(HandlerThread handlerThread) {
		if (mHandlerList != null) {
			mHandlerList.add(handlerThread);
		}
	}

	/**
	 * Quits each registered thread's looper, then empties the list under its lock, so a later call
	 * finds nothing left to quit.
	 */
	public void quitHandler() {
		LogUtils.logd("quitHandler");
		if (mHandlerList != null) {
			synchronized (mHandlerList) {
				for (HandlerThread handler : mHandlerList) {
					handler.quit();
				}
				mHandlerList.clear();
			}
		}
	}
}

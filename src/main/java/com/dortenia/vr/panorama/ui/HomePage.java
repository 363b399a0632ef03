/*
 * Drives the home screen of a VR picture browser: a container plane holds the title, five gaze
 * buttons, a page counter and the current page of picture tiles, and a separate loading plane
 * spins while the list is rebuilt. initPicView starts a plain thread that waits, drops pending
 * thumbnail messages, rescans storage and posts MSG_LOAD_PICLIST_FINISH. The "home" handler thread
 * then calls gotoMediaView, addCurPageToScene, getPage and getMenuItemsOnPage to build the page.
 * The mIsRefresh flag is shared by these threads and the gaze and trigger methods, and it blocks
 * page input while a rebuild runs. Delete and open requests are handed to SelectItemPage, which
 * reports back through deleteResult and openPic.
 */
package com.dortenia.vr.panorama.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dortenia.vr.panorama.R;
import com.dortenia.vr.panorama.activity.BaseApplication;
import com.dortenia.vr.panorama.model.PicInfo;
import com.dortenia.vr.panorama.renderer.HomeRenderer;
import com.dortenia.vr.panorama.utils.LocationUtil;
import com.dortenia.vr.panorama.utils.MediaUtils;
import com.dortenia.vr.panorama.utils.MsgDatas;
import com.dortenia.vr.panorama.utils.StorageUtils;
import com.dortenia.vr.panorama.view.ImageView;
import com.dortenia.vr.panorama.view.TextView;
import com.dortenia.vr.panorama.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.scene.Scene;

/**
 * Home screen. Shows up to PAGE_SIZE thumbnails per page plus refresh, prev, next, delete and
 * exit buttons. The picture list is built on a worker thread, and pages are rebuilt on the "home"
 * handler thread.
 */
public class HomePage implements SelectItemPage.OnSelectResultListener {

	/**
	 * Angle added to a spinning plane on each processLookAt call.
	 */
	private static final int REFRESH_ANGLE = 5;

	private List<HomeMenuItem> mHomeMenuList;

	/**
	 * One-based page index; it can only leave 1 to mPageTotalNum through gotoMediaView, where no
	 * pages forces it to 1.
	 */
	private int mCurPageNum = 1;
	/**
	 * Zero when no pictures were found; the page counter then reads 0/0.
	 */
	private int mPageTotalNum = 0;
	private final int PAGE_SIZE = 4;

	private HomeRenderer mRenderer;

	private ImageView mExitButton;
	private ImageView mDelButton;
	private ImageView mPrevPageButton;
	private ImageView mNextPageButton;
	private ImageView mRefreshButton;
	public Plane mHoldPlane;
	private Plane mLoadingPlane;
	private TextView mPageNumText;

	private Plane mCurPagePlane;

	private List<HomeMenuItem> mCurPageMenuItems;

	/**
	 * True while the list is rescanned or a page is rebuilt; triggers other than exit and all tile
	 * gaze handling are ignored meanwhile.
	 */
	private boolean mIsRefresh = false;

	private Handler mHandler;
	private HandlerThread mHandlerThread;

	private Scene mScene;

	private SelectItemPage mSelectItemPage;

	/**
	 * Set by deleteResult so the next rebuild keeps the current page instead of returning to page
	 * 1.
	 */
	private boolean mNeedOldPageNum = false;

	private Context mContext;

	public HomePage(Context context, HomeRenderer renderer) {
		super();
		this.mContext = context;
		this.mRenderer = renderer;
		mHomeMenuList = new ArrayList<HomeMenuItem>();
		// The handler must exist before initPicView starts its thread, and addToScene must run
		// first because it creates mLoadingPlane, which initPicView makes visible.
		createHandle();
		addToScene();
		initPicView(true);
		mSelectItemPage = new SelectItemPage(mContext, mRenderer, this, false);
	}

	private void createHandle() {
		// An existing thread is reused, but a new Handler is bound to its looper on every call;
		// handleMessage runs on the "home" thread.
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("home");
			BaseApplication.getInstance().addHandlerThread(mHandlerThread);
			mHandlerThread.start();
		}
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MsgDatas.MSG_LOAD_MEDIA_THUMB:
					// The item was put in the Bundle by HomeMenuItem.onDraw under this same key.
					HomeMenuItem item = msg.getData().getParcelable(
							"item_thumb");
					item.parseThumb(mContext);
					break;
				case MsgDatas.MSG_LOAD_PICLIST_FINISH:
					// Sent after initPicList has finished. The page is rebuilt under
					// the renderer lock, then the loading spinner is swapped back for the page.
					synchronized (mRenderer.mLock) {
						gotoMediaView();
						mIsRefresh = false;
						mLoadingPlane.setVisible(false);
						if (mCurPagePlane != null) {
							mCurPagePlane.setVisible(true);
						}
					}
					break;
				}
			}
		};
	}

	public void addToScene() {
		// The page container and the loading plane are added to whatever scene the renderer holds
		// at this moment.
		mScene = mRenderer.getCurrentScene();

		mHoldPlane = new Plane();
		mHoldPlane.isContainer(true);

		TextView appTitle = new TextView("app_name",
				mContext.getString(R.string.app_name));
		appTitle.setPosition(0, 1.4f, -8);
		appTitle.setTextConfig(Color.WHITE, 15.0f, 100, 100, 1);
		appTitle.setScale(2, 2, 1);
		appTitle.addToContainer(mHoldPlane);

		mRefreshButton = new ImageView("home_refresh");
		try {
			mRefreshButton.setImage(mContext, R.drawable.ic_refresh);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mRefreshButton.setScale(0.5, 0.5, 0.5);
		mRefreshButton.setPosition(-2.0f, -2.5f, -7.5f);
		mRefreshButton.setOnLookingListener(new View.OnLookingListener() {
			@Override
			public void onLookingAt() {
				mRefreshButton.updateImage(mContext, mRenderer,
						R.drawable.ic_refresh_on);
			}

			@Override
			public void onLookingOut() {
				mRefreshButton.updateImage(mContext, mRenderer,
						R.drawable.ic_refresh);
			}
		});
		mHoldPlane.addChild(mRefreshButton.getBasePlane());

		mPrevPageButton = new ImageView("home_prev");
		try {
			mPrevPageButton.setImage(mContext, R.drawable.ic_prev);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mPrevPageButton.setScale(0.5, 0.5, 0.5);
		mPrevPageButton.setPosition(-1.0f, -2.5f, -7.5f);
		mPrevPageButton.setOnLookingListener(new View.OnLookingListener() {
			@Override
			public void onLookingAt() {
				mPrevPageButton.updateImage(mContext, mRenderer,
						R.drawable.ic_prev_on);
			}

			@Override
			public void onLookingOut() {
				mPrevPageButton.updateImage(mContext, mRenderer,
						R.drawable.ic_prev);
			}
		});
		mHoldPlane.addChild(mPrevPageButton.getBasePlane());

		mNextPageButton = new ImageView("home_next");
		try {
			mNextPageButton.setImage(mContext, R.drawable.ic_next);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mNextPageButton.setScale(0.5, 0.5, 0.5);
		mNextPageButton.setPosition(0, -2.5f, -7.5f);
		mNextPageButton.setOnLookingListener(new View.OnLookingListener() {
			@Override
			public void onLookingAt() {
				mNextPageButton.updateImage(mContext, mRenderer,
						R.drawable.ic_next_on);
			}

			@Override
			public void onLookingOut() {
				mNextPageButton.updateImage(mContext, mRenderer,
						R.drawable.ic_next);
			}
		});
		mHoldPlane.addChild(mNextPageButton.getBasePlane());

		mDelButton = new ImageView("home_del");
		try {
			mDelButton.setImage(mContext, R.drawable.ic_delete);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mDelButton.setScale(0.5, 0.5, 0.5);
		mDelButton.setPosition(1.0f, -2.5f, -7.5f);
		mDelButton.setOnLookingListener(new View.OnLookingListener() {
			@Override
			public void onLookingAt() {
				mDelButton.updateImage(mContext, mRenderer,
						R.drawable.ic_delete_on);
			}

			@Override
			public void onLookingOut() {
				mDelButton.updateImage(mContext, mRenderer, R.drawable.ic_delete);
			}
		});
		mHoldPlane.addChild(mDelButton.getBasePlane());

		mExitButton = new ImageView("home_exit");
		try {
			mExitButton.setImage(mContext, R.drawable.ic_exit);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mExitButton.setScale(0.5, 0.5, 0.5);
		mExitButton.setPosition(2.0f, -2.5f, -7.5f);
		mExitButton.setOnLookingListener(new View.OnLookingListener() {
			@Override
			public void onLookingAt() {
				mExitButton.updateImage(mContext, mRenderer,
						R.drawable.ic_exit_on);
			}

			@Override
			public void onLookingOut() {
				mExitButton.updateImage(mContext, mRenderer, R.drawable.ic_exit);
			}
		});
		mHoldPlane.addChild(mExitButton.getBasePlane());

		mPageNumText = new TextView("home_pageno",
				(mPageTotalNum == 0 ? 0 : mCurPageNum) + "/" + mPageTotalNum);
		mPageNumText.setTextConfig(Color.WHITE, 15, 75, 30, 1);
		mPageNumText.setPosition(0, -1.6f, -8);
		mPageNumText.setScale(1, 0.5f, 1);
		mPageNumText.addToContainer(mHoldPlane);

		// The buttons sit on a row at y -2.5, x -2 to 2 in steps of 1, in front of the viewer at z
		// -7.5.
		mScene.addChild(mHoldPlane);

		createLoadingPlane();
	}

	public boolean onCardboardTriger(Activity context) {
		// Returns false only when the trigger fell through to the tile area, whether or not a tile
		// was hit; every button or dialog path returns true.
		boolean isResume = true;

		if (mSelectItemPage.getPlane().isVisible()) {
			mSelectItemPage.processTriger();
		} else {
			// Exit is checked before the refresh guard, so it works even while the list is
			// loading.
			if (mExitButton.isBeingLookAt(mRenderer, 3)) {
				context.finish();
			} else if (!mIsRefresh) {
				if (mDelButton.isBeingLookAt(mRenderer, 3)) {
					// Toggling the mode also shows or hides the delete icons on the tiles already
					// shown.
					mRenderer.setDeleteMode(!mRenderer.isDeleteMode());
					updateDeleteButton(mRenderer.isDeleteMode());
				} else if (mPrevPageButton.isBeingLookAt(mRenderer, 3)) {
					gotoPrevPage();
				} else if (mNextPageButton.isBeingLookAt(mRenderer, 3)) {
					gotoNextPage();
				} else if (!mRenderer.isDeleteMode()
						&& mRefreshButton.isBeingLookAt(mRenderer, 3)) {
					initPicView(true);
				} else {
					if (mCurPageMenuItems != null) {
						Iterator<HomeMenuItem> iterator = mCurPageMenuItems.iterator();
						while (iterator.hasNext()) {
							HomeMenuItem item = iterator.next();
							// Only the first tile being looked at acts: in delete mode it asks for
							// confirmation of its path, otherwise it opens the picture.
							if (mRenderer.isLookingAtObject(item.getPlane(), 5.0f)) {
								if(mRenderer.isDeleteMode()) {
									mSelectItemPage.setFilePath(item.getInfo().getPath());
									mSelectItemPage.showConfirmPlane();
								} else {
									String path = item.getInfo().getPath();
									mSelectItemPage.openPic(path);
								}
								break;
							}
						}
					}
					isResume = false;
				}
			}
		}
		return isResume;
	}

	private void gotoNextPage() {
		// Stays on the last page; with no pages at all the index never moves.
		if (mCurPageNum < mPageTotalNum) {
			mCurPageNum++;
			addCurPageToScene();
		}
	}

	private void gotoPrevPage() {
		// Stays on page 1.
		if (mCurPageNum > 1) {
			mCurPageNum--;
			addCurPageToScene();
		}
	}

	private void initPicView(final boolean refresh) {
		// Only one rescan at a time; mIsRefresh is cleared on the handler thread after the list
		// finishes.
		if (!mIsRefresh) {
			if (mCurPagePlane != null) {
				mCurPagePlane.setVisible(false);
			}
			mIsRefresh = true;
			mLoadingPlane.setVisible(true);
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Drops thumbnail loads posted for the tiles that the rebuild will replace.
					mHandler.removeMessages(MsgDatas.MSG_LOAD_MEDIA_THUMB);
					// Every caller in this class passes true, so the cached list is never reused
					// here.
					initPicList(refresh);
					mHandler.sendEmptyMessage(MsgDatas.MSG_LOAD_PICLIST_FINISH);
				}
			}.start();
		}
	}

	private void createLoadingPlane() {
		mLoadingPlane = new Plane();
		mLoadingPlane.setTransparent(true);
		mLoadingPlane.setPosition(0, 0, -3);
		mLoadingPlane.setScale(0.5f, 0.5f, 0);
		Material material = new Material();
		Texture texture = new Texture("loaditem_plane", R.drawable.loading);
		try {
			material.addTexture(texture);
			material.setColorInfluence(0.0f);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mLoadingPlane.setMaterial(material);
		mScene.addChild(mLoadingPlane);
		mLoadingPlane.setVisible(false);
	}

	private void initPicList(boolean refresh) {
		List<PicInfo> list = null;
		// A refresh skips the cache and always rescans storage.
		if(refresh) {
			list = null;
		} else {
			list = BaseApplication.getInstance().getPicList();
		}
		//如果没有缓存或查找缓存，则重新创建一个图片列表
		if (list == null) {
			list = new ArrayList<PicInfo>();
			// paths[0] is always scanned; the second and third entries only when they are not
			// null.
			String[] paths = StorageUtils.getStoragePath(mContext);
			MediaUtils.createPicListFromPath(list, new File(paths[0]));
			if (paths[1] != null) {
				MediaUtils.createPicListFromPath(list, new File(paths[1]));
			}
			if (paths[2] != null) {
				MediaUtils.createPicListFromPath(list, new File(paths[2]));
			}
			BaseApplication.getInstance().setPicList(list);
		}
		// Rounds up, e.g. 9 pictures give ceil(9 / 4.0) = 3 pages and 0 pictures give 0.
		mPageTotalNum = (int) Math.ceil(list.size() / (PAGE_SIZE * 1.0));
	}

	private void gotoMediaView() {
		mHandler.removeMessages(MsgDatas.MSG_LOAD_MEDIA_THUMB);
		mHomeMenuList.clear();

		// After a delete the page is kept but clamped, e.g. page 3 of 3 with 8 pictures left
		// becomes page 2; if no pages remain the clamp gives 0, which is reset to 1.
		if (mNeedOldPageNum) {
			mNeedOldPageNum = false;
			mCurPageNum = mCurPageNum < mPageTotalNum ? mCurPageNum : mPageTotalNum;
			if(mCurPageNum == 0) {
				mCurPageNum = 1;
			}
		} else {
			mCurPageNum = 1;
		}

		addCurPageToScene();
	}

	private List<HomeMenuItem> getMenuItemsOnPage(int page) {
		// The page comes from mCurPageNum; the only caller passes that same value.
		List<PicInfo> list = BaseApplication.getInstance().getPicList();
		int pageSize = 0;
		if (mCurPageNum < mPageTotalNum) {
			pageSize = PAGE_SIZE;
		} else {
			// The last page holds the remainder, e.g. 10 pictures give 10 % 4 = 2 tiles on page 3,
			// starting at index 8.
			pageSize = list.size() % (PAGE_SIZE);
		}

		// A remainder of 0 on the last page means it is full, e.g. 8 pictures give 4 tiles on page
		// 2.
		if (mCurPageNum == mPageTotalNum && pageSize == 0) {
			pageSize = PAGE_SIZE;
		}
		int startIndex = (mCurPageNum - 1) * PAGE_SIZE;

		List<PicInfo> subList = list.subList(startIndex, startIndex + pageSize);
		List<HomeMenuItem> items = new ArrayList<HomeMenuItem>();
		for (int i = 0; i < pageSize; i++) {
			PicInfo info = subList.get(i);
			HomeMenuItem item = new HomeMenuItem(mRenderer, info,
					LocationUtil.ITEM_POSITION[i], mHandler);
			items.add(item);
			// onMeasure sets the tile position that onDraw uses to place the delete icon.
			item.onMeasure();
			item.onDraw(mContext);
		}
		return items;
	}

	private void addCurPageToScene() {
		// Blocks tile gaze and triggers while the page is swapped; it is cleared at the end, even
		// when called from a list rebuild.
		mIsRefresh = true;
		Plane oldPlane = mCurPagePlane;
		mCurPagePlane = getPage(mCurPageNum);
		if (mCurPagePlane != null) {
			// The new page is attached before the old one is removed.
			mHoldPlane.addChild(mCurPagePlane);
		}
		if (oldPlane != null) {
			mHoldPlane.removeChild(oldPlane);
		}
		mPageNumText.setText((mPageTotalNum == 0 ? 0 : mCurPageNum) + "/" + mPageTotalNum);
		mIsRefresh = false;
	}

	private Plane getPage(int page) {
		Plane plane = null;
		// Beyond the last page, including when there are no pages at all, no plane is built and
		// mCurPageMenuItems is cleared, so no gaze or trigger reaches the old page's items.
		if (page > mPageTotalNum) {
			plane = null;
			mCurPageMenuItems = null;
		} else {
			// Each tile and its delete icon become children of a fresh container plane.
			plane = new Plane();
			plane.isContainer(true);
			mCurPageMenuItems = getMenuItemsOnPage(page);
			Iterator<HomeMenuItem> iter = mCurPageMenuItems.iterator();
			while (iter.hasNext()) {
				HomeMenuItem item = iter.next();
				plane.addChild(item.getPlane());
				plane.addChild(item.getDelPlane());
			}
		}
		return plane;
	}

	public void processLookAt() {
		// While the select dialog is visible it takes all gaze input and the home screen is not
		// updated.
		if (mSelectItemPage.getPlane().isVisible()) {
			mSelectItemPage.processLookAt();
		} else {
			mExitButton.processLooking(mRenderer);
			if (mIsRefresh) {
				// During a rebuild only the exit button is tracked and the loading plane spins.
				mLoadingPlane.rotate(Vector3.Axis.Z, REFRESH_ANGLE);
			} else if (mRenderer.isDeleteMode()) {
				mPrevPageButton.processLooking(mRenderer);
				mNextPageButton.processLooking(mRenderer);
				processLookingAt();
			} else {
				// The refresh icon also spins on each call for which its processLooking returns
				// true.
				if(mRefreshButton.processLooking(mRenderer)) {
					mRefreshButton.getBasePlane().rotate(Vector3.Axis.Z, REFRESH_ANGLE);
				}
				mPrevPageButton.processLooking(mRenderer);
				mNextPageButton.processLooking(mRenderer);
				mDelButton.processLooking(mRenderer);
				processLookingAt();
			}
		}
	}

	private void processLookingAt() {
		if (!mIsRefresh && mCurPageMenuItems != null) {
			boolean alreadyLookAt = false;
			Iterator<HomeMenuItem> iter = mCurPageMenuItems.iterator();
			while (iter.hasNext()) {
				HomeMenuItem item = iter.next();
				if (!alreadyLookAt
						&& mRenderer.isLookingAtObject(item.getPlane(), 5)) {
					item.onLookingAt(mContext);
					alreadyLookAt = true;
				} else {
					item.onNoLookingAt(mContext);
				}
			}
		}
	}

	public void onDestroy() {
		// Pending thumbnail and finish messages are dropped before the looper quits.
		if(mHandler != null) {
			mHandler.removeMessages(MsgDatas.MSG_LOAD_MEDIA_THUMB);
			mHandler.removeMessages(MsgDatas.MSG_LOAD_PICLIST_FINISH);
		}
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
	}
	
	public void updateDeleteButton(boolean isDelete) {
		// Affects only tiles on the current page; tiles built later read the renderer's mode in
		// HomeMenuItem.onDraw.
		if (mCurPageMenuItems != null) {
			Iterator<HomeMenuItem> iter = mCurPageMenuItems.iterator();
			while (iter.hasNext()) {
				HomeMenuItem item = iter.next();
				item.getDelPlane().setVisible(isDelete);
			}
		}
	}

	public void sdcardMounted(boolean isMounted) {
		initPicView(true);
	}

	@Override
	public void deleteResult(boolean isSuccess) {
		if(isSuccess) {
			// The flag is set before the rescan starts, so the rebuild after it keeps the current
			// page.
			synchronized (mRenderer.mLock) {
				mNeedOldPageNum = true;
				initPicView(true);
			}
		}
	}

	@Override
	public void openPic(Bitmap bitmap) {
		mRenderer.showPhotoView(bitmap);
	}

	public boolean backPress() {
		// True only when the select page exists and handles the back press itself.
		return mSelectItemPage != null && mSelectItemPage.backPress();
	}
}

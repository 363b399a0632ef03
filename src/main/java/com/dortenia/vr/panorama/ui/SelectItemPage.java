/*
 * Builds a hidden gaze-driven panel in a Rajawali scene and acts on the file at mFilePath. A root
 * container plane holds a background plane and a confirm container with a warning label and two
 * choices, while a separate loading plane sits directly in the scene. processLookAt highlights the
 * choice under the gaze, or spins the loading plane while work is pending. processTriger then
 * deletes the file or hides the panel, and openPic decodes an image off-thread and hands it to the
 * listener through a dedicated handler thread. mIsDeleting and mIsOpeningPic are shared by these
 * paths and block gaze input while set.
 */
package com.dortenia.vr.panorama.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.dortenia.vr.panorama.R;
import com.dortenia.vr.panorama.activity.BaseApplication;
import com.dortenia.vr.panorama.model.SelectItemInfo;
import com.dortenia.vr.panorama.renderer.HomeRenderer;
import com.dortenia.vr.panorama.utils.BitmapUtil;
import com.dortenia.vr.panorama.utils.LogUtils;
import com.dortenia.vr.panorama.utils.MsgDatas;

import java.io.File;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.scene.Scene;

public class SelectItemPage {
    /**
     * The two selectable choices; only these are hit-tested by gaze, the warning label is not
     * kept.
     */
    private SelectItemInfo mDeleteOkItem, mDeleteCancelItem;
    private OnSelectResultListener mListener;
    private Context mContext;
    /**
     * mConfirmPlane is a child of mHoldPlane, so hiding mHoldPlane hides the confirm choices too;
     * mLoadingPlane is added to the scene on its own and must be shown separately.
     */
    private Plane mConfirmPlane, mHoldPlane, mLoadingPlane;
    private Scene mScene;
    /**
     * Target of delete() and open(); when null or empty, both only hide the panel.
     */
    private String mFilePath;
    /**
     * Rotation step about Z applied on each processLookAt call while busy; at 5 per call a full
     * turn takes 72 calls.
     */
    private static final int REFRESH_ANGLE = 5;

    /**
     * Busy flags: while either is true, processLookAt only spins the loader and processTriger
     * ignores input.
     */
    private boolean mIsDeleting = false;
    private boolean mIsOpeningPic = false;
    private HomeRenderer mVRRenderer;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Target size passed to the sampled decode in openPic.
     */
    private final int PIC_WIDTH = 2048;
    private final int PIC_HEIGHT = 1024;

    /**
     * mVRRenderer must be assigned before initUI, because addToScene reads the renderer's current
     * scene; createHandle runs last so mHandler exists before openPic can post to it.
     */
    public SelectItemPage(Context c, HomeRenderer render,
                          OnSelectResultListener l, boolean isMainIndex) {
        mContext = c;
        mVRRenderer = render;
        mListener = l;
        initUI(isMainIndex);
        createHandle();
    }

    public void setFilePath(String s) {
        mFilePath = s;
    }

    public Plane getPlane() {
        return mHoldPlane;
    }

    private void initUI(boolean isMainIndex) {
        mHoldPlane = new Plane();
        mHoldPlane.setTransparent(true);
        mHoldPlane.isContainer(true);

        Plane uiContainer = new Plane();
        Material material = new Material();

        try {
            // If the texture cannot be added, the trace is printed and the plane keeps the
            // material without it.
            material.addTexture(new Texture("choiceitem_plane", R.drawable.ab_stacked_solid_dark_holo));
            material.setColorInfluence(0f);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }

        uiContainer.setMaterial(material);
        uiContainer.setPosition(0, 0, -7.5);
        uiContainer.setTransparent(true);
        // Background stretched to 6 by 4 at the same depth (-7.5) as the label and choices, so the
        // items sit on it.
        uiContainer.setScale(6, 4, 0);
        mHoldPlane.addChild(uiContainer);

        mConfirmPlane = new Plane();
        mConfirmPlane.isContainer(true);
        addItem(mConfirmPlane, R.string.warn_delete, new Vector3(
                0, 0.8, -7.5));
        mDeleteOkItem = addItem(mConfirmPlane, R.string.ok, new Vector3(-1.5,
                -0.8, -7.5));
        mDeleteCancelItem = addItem(mConfirmPlane, R.string.cancel,
                new Vector3(1.2, -0.8, -7.5));
        addToScene(isMainIndex);
    }

    public void addToScene(boolean isMainIndex) {
        mScene = mVRRenderer.getCurrentScene();

        // The confirm container is attached here rather than in initUI, so it joins mHoldPlane
        // just before the scene insert.
        mHoldPlane.addChild(mConfirmPlane);

        // add to scene and set invisible
        if (isMainIndex) {
            // Inserting at the last index minus one keeps the scene's existing last child at the
            // end of the child list.
            mScene.addChildAt(mHoldPlane, mScene.getNumChildren() - 1);
        } else {
            mScene.addChild(mHoldPlane);
        }

        // Starts hidden; showConfirmPlane or openPic reveal it.
        mConfirmPlane.setVisible(false);
        mHoldPlane.setVisible(false);

        // add loading plane
        createLoadingPlane();
    }

    public void showConfirmPlane() {
        mConfirmPlane.setVisible(true);
        mHoldPlane.setVisible(true);
    }

    public void processLookAt() {
        if (mIsDeleting || mIsOpeningPic) {
            mLoadingPlane.rotate(Vector3.Axis.Z, REFRESH_ANGLE);
        } else {
            // The 3.0F tolerance widens the hit test used for highlighting; the choice under the
            // gaze turns blue, the other white.
            if (mVRRenderer.isLookingAtObject(mDeleteOkItem.getPlane(), 3.0F)) {
                mDeleteOkItem.getTextView().setTextColor(Color.BLUE);
            } else {
                mDeleteOkItem.getTextView().setTextColor(Color.WHITE);
            }

            if (mVRRenderer.isLookingAtObject(mDeleteCancelItem.getPlane(), 3.0F)) {
                mDeleteCancelItem.getTextView().setTextColor(Color.BLUE);
            } else {
                mDeleteCancelItem.getTextView().setTextColor(Color.WHITE);
            }
        }
    }

    public void processTriger() {
        if (!mIsDeleting && !mIsOpeningPic) {
            // Uses the overload without the tolerance argument, so a choice can be highlighted yet
            // not triggered.
            if (mVRRenderer.isLookingAtObject(mDeleteOkItem.getPlane())) {
                delete();
                // Returning stops the cancel test from also running after a delete.
                return;
            }
            if (mVRRenderer.isLookingAtObject(mDeleteCancelItem.getPlane())) {
                cancel();
            }
        }
    }

    public void open() {
        // The panel is hidden before launching the viewer, whether or not a path is set.
        cancel();

        if (!TextUtils.isEmpty(mFilePath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The file is offered to any app handling ACTION_VIEW for the mp4 type.
            intent.setDataAndType(Uri.fromFile(new File(mFilePath)), "video/mp4");
            mContext.startActivity(intent);
        }
    }

    private void createLoadingPlane() {
        mLoadingPlane = new Plane();
        mLoadingPlane.setTransparent(true);
        // Placed at z -3, nearer the viewer than the panel at -7.5, and scaled to half size.
        mLoadingPlane.setPosition(0, 0, -3);
        mLoadingPlane.setScale(0.5, 0.5, 0);

        Material material = new Material();
        Texture texture = new Texture("selectitem_loading", R.drawable.loading);
        try {
            material.addTexture(texture);
            material.setColorInfluence(0);
        } catch (ATexture.TextureException e) {
            e.printStackTrace();
        }
        mLoadingPlane.setMaterial(material);

        mScene.addChild(mLoadingPlane);
        // make sure loading is invisible
        mLoadingPlane.setVisible(false);
    }

    /**
     * A second call is dropped until MSG_SHOW_PHOTO clears mIsOpeningPic. The decode runs on a
     * new thread. The listener then gets the bitmap on the "selectitem" handler thread, not on the
     * caller's thread.
     */
    public void openPic(final String path) {
        if (!mIsOpeningPic) {
            mHoldPlane.setVisible(true);
            // The loader is shown beside the root plane because it is not a child of it.
            mLoadingPlane.setVisible(true);
            mIsOpeningPic = true;
            mConfirmPlane.setVisible(false);
            new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = MsgDatas.MSG_SHOW_PHOTO;
                    msg.obj = BitmapUtil.decodeSampledBitmapFromPath(path,
                            PIC_WIDTH, PIC_HEIGHT);
                    // Posts to the handler thread created in createHandle; MSG_SHOW_PHOTO there
                    // clears the flag and hides the loader.
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Runs synchronously on the caller's thread; mIsDeleting is true only for the length of this
     * call. A path that names a directory deletes nothing, calls no listener and leaves the panel
     * visible.
     */
    private void delete() {
        if (!mIsDeleting) {
            mIsDeleting = true;

            if (!TextUtils.isEmpty(mFilePath)) {
                File f = new File(mFilePath);
                if (f == null || !f.exists()) {
                    // A missing file just hides the panel and releases the flag.
                    cancel();
                    mIsDeleting = false;
                    return;
                }

                if (f.isFile()) {
                    boolean result = f.delete();
                    LogUtils.logd("delete file :" + mFilePath + "===" + result);
                    if (result) {
                        // Only on success is the media scanner told, so indexes drop the deleted
                        // entry.
                        MediaScannerConnection.scanFile(mContext, new String[]{mFilePath}, null, null);
                    }

                    if (mListener != null) {
                        mListener.deleteResult(result);
                        // The panel is hidden here only when a listener is set.
                        cancel();
                    }
                }
            }
            mIsDeleting = false;
        }
    }

    private void cancel() {
        // Hides the panel only; the loading plane keeps its own visibility.
        mHoldPlane.setVisible(false);
        mConfirmPlane.setVisible(false);
    }

    private SelectItemInfo addItem(Plane uiPlane, int resId, Vector3 position) {
        // The label text comes from the string resource; the item's plane is attached under the
        // given container at the given position.
        SelectItemInfo item = new SelectItemInfo(mContext.getString(resId),
                position);
        uiPlane.addChild(item.getPlane());
        return item;
    }

    public boolean backPress() {
        // Returns true when the press was consumed by closing a visible confirm panel.
        if (mConfirmPlane.isVisible()) {
            cancel();
            return true;
        }
        return false;
    }

    private void createHandle() {
        // The thread is created and registered with the application once per instance, and started
        // before getLooper, which waits for the looper to be ready.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("selectitem");
            BaseApplication.getInstance().addHandlerThread(mHandlerThread);
            mHandlerThread.start();
        }
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MsgDatas.MSG_DELETE_FINISH:
                        mIsDeleting = false;
                        mLoadingPlane.setVisible(false);
                        cancel();
                        if (mListener != null) {
                            // arg1 of 1 means success; any other value reports failure.
                            mListener.deleteResult(msg.arg1 == 1);
                            cancel();
                        }
                        break;
                    case MsgDatas.MSG_SHOW_PHOTO:
                        mIsOpeningPic = false;
                        mLoadingPlane.setVisible(false);
                        cancel();
                        if (mListener != null) {
                            // Delivered on the "selectitem" thread with whatever the decode
                            // returned as msg.obj.
                            mListener.openPic((Bitmap) msg.obj);
                        }

                        break;
                }
            }
        };
    }

    public interface OnSelectResultListener {
        public void deleteResult(boolean result);

        public void openPic(Bitmap bitmap);
    }
}

/*
 * Builds one picture tile for the home grid: a thumbnail plane at a given position, plus a smaller
 * delete icon plane placed up and to the right of it. HomePage calls onMeasure and then onDraw,
 * which gives both planes a first texture and posts this item to the handler. The handler later
 * calls parseThumb, which swaps in the thumbnail texture. Gaze changes go through onLookingAt and
 * onNoLookingAt, which grow or shrink both planes, with isLooking keeping the two calls paired.
 * Only isLooking is written to and read from a Parcel.
 */
package com.dortenia.vr.panorama.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.dortenia.vr.panorama.R;
import com.dortenia.vr.panorama.activity.BaseApplication;
import com.dortenia.vr.panorama.model.PicInfo;
import com.dortenia.vr.panorama.renderer.HomeRenderer;
import com.dortenia.vr.panorama.utils.MsgDatas;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class HomeMenuItem implements Parcelable {

	/**
	 * Tile plane that shows the picture; the delete icon plane below follows its position.
	 */
	private Plane mPlane;
	private PicInfo mInfo;
	private Plane mDelPlane;

	/**
	 * True while the tile is enlarged; it stops a second grow or shrink, so the icon's offsets
	 * never add up.
	 */
	private boolean isLooking = false;

	private Handler mHandler;

	private Vector3 mVector;

	private HomeRenderer mRenderer;

	/**
	 * Restores only isLooking; the planes, info, handler and renderer stay null in an item built
	 * this way.
	 */
	protected HomeMenuItem(Parcel in) {
		isLooking = in.readByte() != 0;
	}

	public static final Creator<HomeMenuItem> CREATOR = new Creator<HomeMenuItem>() {
		@Override
		public HomeMenuItem createFromParcel(Parcel in) {
			return new HomeMenuItem(in);
		}

		@Override
		public HomeMenuItem[] newArray(int size) {
			return new HomeMenuItem[size];
		}
	};

	public HomeMenuItem(HomeRenderer renderer, PicInfo info, Vector3 vector,
			Handler handler) {
		mInfo = info;
		mPlane = new Plane();
		mPlane.setTransparent(true);
		this.mHandler = handler;

		mVector = vector;

		mDelPlane = new Plane();
		mDelPlane.setTransparent(true);

		this.mRenderer = renderer;
	}

	public Plane getPlane() {
		return mPlane;
	}

	public PicInfo getInfo() {
		return mInfo;
	}

	public void onLookingAt(Context context) {
		if (!isLooking) {
			isLooking = true;
			// The tile grows 1.3 times from its resting size, and the delete icon 1.4 times.
			mPlane.setScale(1.2 * 1.3, 1.54 * 1.3, 0.0f);
			mDelPlane.setScale(0.4 * 1.4, 0.4 * 1.4, 0.4);
			mDelPlane.moveRight(0.15);
			mDelPlane.moveUp(0.25);
			pressLookingAt(isLooking, context);
		}
	}

	public void onNoLookingAt(Context context) {
		if (isLooking) {
			isLooking = false;
			// Restores the exact resting sizes and undoes the same offsets, so the icon returns to
			// the spot onDraw gave it.
			mPlane.setScale(1.2, 1.54, 0.0f);
			mDelPlane.setScale(0.4, 0.4, 0.4);
			mDelPlane.moveRight(-0.15);
			mDelPlane.moveUp(-0.25);
			pressLookingAt(isLooking, context);
		}
	}

	private void pressLookingAt(boolean isLooking, Context context) {
	}

	/**
	 * Must run before onDraw, which places the delete icon relative to this position.
	 */
	public void onMeasure() {
		mPlane.setScale(1.2, 1.54, 0.0f);
		mPlane.setPosition(mVector);
	}

	public void onDraw(Context context) {
		// The tile first gets the bitmap from getBitmapWithName; colour influence 0 lets only the
		// texture show.
		Material material = new Material();
		Bitmap bitmap = mInfo.getBitmapWithName(context);
		Texture texture = new Texture("plane_thumb_item", bitmap);
		BaseApplication.getInstance().addTexture(texture);
		try {
			material.addTexture(texture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0.0f);
		mPlane.setMaterial(material);
		mPlane.setTransparent(true);

		material = new Material();
		material.setColorInfluence(0.0f);
		texture = new Texture("plane_delete", R.drawable.icon_delete);
		BaseApplication.getInstance().addTexture(texture);
		try {
			material.addTexture(texture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mDelPlane.setMaterial(material);
		material.setColor(0);
		mDelPlane.setScale(0.4, 0.4, 0.4);
		mDelPlane.setTransparent(true);
		// Offset from the tile centre, e.g. a tile at (x, y, z) puts the icon at (x + 0.5, y +
		// 0.65, z).
		mDelPlane.setPosition(mPlane.getPosition().clone().add(0.5, 0.65f, 0));

		// Follows the renderer's current delete mode, so a page built while deleting shows its
		// icons at once.
		mDelPlane.setVisible(mRenderer.isDeleteMode());

		// Load the real thumbnail later on the handler thread
		Message msg = Message.obtain();
		msg.what = MsgDatas.MSG_LOAD_MEDIA_THUMB;
		Bundle bundle = new Bundle();
		bundle.putParcelable("item_thumb", this);
		msg.setData(bundle);
		// Handled on HomePage's "home" thread, which calls parseThumb. HomePage removes pending
		// thumbnail messages before reloading the list.
		mHandler.sendMessageDelayed(msg, 100);
	}

	public void parseThumb(Context context) {
		// Runs only when the named bitmap is not set; the tile's texture list is cleared so the
		// thumbnail becomes its only texture.
		if(!mInfo.isBitmapWithNameSeted()) {
			try {
				Bitmap bitmap = mInfo.getThumbBitmapWithName(context);
				Texture texture = new Texture("plane_thumb_pic", bitmap);
				if (mPlane != null) {
					mPlane.getMaterial().getTextureList().clear();
					mPlane.getMaterial().addTexture(texture);
				}
			} catch (ATexture.TextureException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		// Only the gaze flag is written, matching the Parcel constructor.
		parcel.writeByte((byte) (isLooking ? 1 : 0));
	}

	public Plane getDelPlane() {
		return mDelPlane;
	}
}

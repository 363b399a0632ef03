package com.dortenia.vr.panorama.view;

import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.vr.renderer.VRRenderer;

/**
 * A gaze-aware widget drawn on one plane, its base plane.
 */
public class View {

	protected Plane mBasePlane;

	private OnLookingListener mOnLookingListener;

	private boolean mIsLooking = false;

	public View() {
		mBasePlane = new Plane();
		mBasePlane.setTransparent(true);
	}

	public Plane getBasePlane() {
		return mBasePlane;
	}

	public void setPosition(Vector3 position) {
		mBasePlane.setPosition(position);
	}

	public void setPosition(double x, double y, double z) {
		mBasePlane.setPosition(x, y, z);
	}

	public void setScale(double x, double y, double z) {
		mBasePlane.setScale(x, y, z);
	}

	public void addToContainer(Plane container) {
		container.addChild(mBasePlane);
	}

	public void setOnLookingListener(OnLookingListener listener) {
		mOnLookingListener = listener;
	}

	public boolean isBeingLookAt(VRRenderer renderer, float maxAngle) {
		return renderer.isLookingAtObject(mBasePlane, maxAngle);
	}

	/**
	 * Called every frame. Tells the listener once when the gaze arrives and once when it leaves,
	 * and returns whether the view is gazed at now.
	 */
	public boolean processLooking(VRRenderer renderer) {
		boolean looking = renderer.isLookingAtObject(mBasePlane);
		if (looking != mIsLooking) {
			mIsLooking = looking;
			if (mOnLookingListener != null) {
				if (looking) {
					mOnLookingListener.onLookingAt();
				} else {
					mOnLookingListener.onLookingOut();
				}
			}
		}
		return looking;
	}

	public interface OnLookingListener {
		public void onLookingAt();

		public void onLookingOut();
	}
}

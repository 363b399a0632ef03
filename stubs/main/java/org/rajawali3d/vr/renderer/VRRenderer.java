/*
 * Stand-in for RajawaliVR's VRRenderer (Rajawali joined to the Cardboard SDK), which no registry
 * serves: a Rajawali Renderer that holds the head pose given by the headset and answers whether
 * the gaze falls on an object.
 */
package org.rajawali3d.vr.renderer;

import android.content.Context;
import android.view.MotionEvent;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.Renderer;

public abstract class VRRenderer extends Renderer {

	/**
	 * The head's view matrix, identity until the head moves. The head stays at the origin.
	 */
	protected Matrix4 mHeadViewMatrix = new Matrix4();

	public VRRenderer(Context context) {
		super(context);
	}

	/**
	 * Takes the head's 4x4 view matrix, column-major, as android.opengl.Matrix.setLookAtM makes it.
	 */
	public void setHeadView(float[] headView) {
		mHeadViewMatrix = new Matrix4(headView);
	}

	public boolean isLookingAtObject(Object3D target) {
		return isLookingAtObject(target, 10.0f);
	}

	/**
	 * True when the angle in degrees between the gaze and the direction from the head to the
	 * target's position in the world is under maxAngle.
	 */
	public boolean isLookingAtObject(Object3D target, float maxAngle) {
		Vector3 gaze = new Vector3(0, 0, -1);
		mHeadViewMatrix.clone().inverse().rotateVector(gaze);
		return gaze.angle(target.getWorldPosition()) < maxAngle;
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
	}
}

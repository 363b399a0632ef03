/*
 * Wraps a text label as a selectable item: a white TextView placed at the given position and
 * stretched to twice its width, exposed with its plane.
 */
package com.dortenia.vr.panorama.model;

import android.graphics.Color;

import com.dortenia.vr.panorama.view.TextView;

import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;

public class SelectItemInfo {

	private TextView mItemText;

	public SelectItemInfo(String strText, Vector3 vector3) {
		mItemText = new TextView(strText);
		mItemText.setTextConfig(Color.WHITE, 20f, 100, 40, 1);
		mItemText.setPosition(vector3);
		mItemText.setScale(2, 1, 1);
	}

	public Plane getPlane() {
		return mItemText.getBasePlane();
	}

	public TextView getTextView() {
		return mItemText;
	}

}

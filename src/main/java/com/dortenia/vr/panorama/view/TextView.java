/*
 * Draws one line of text into a bitmap that its base plane shows through a texture. setTextConfig
 * creates the bitmap and texture, so it must run before setText or setTextColor, because draw
 * reads mBitmap. Each draw clears the bitmap, paints the text and asks the TextureManager to
 * upload the texture again.
 */
package com.dortenia.vr.panorama.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;

/**
 * Text drawn into a bitmap that its base plane shows.
 */
public class TextView extends View {

	/**
	 * The counter is static and shared by every instance, so each view built from text alone gets
	 * a different name.
	 */
	private static int sCount = 0;

	private String mName;
	private String mText;
	private int mColor;
	private float mTextSize;
	private int mGravity;

	private Bitmap mBitmap;
	private Texture mTexture;

	/**
	 * Texture names become shader identifiers, so this one is made up from a counter.
	 */
	public TextView(String text) {
		// The first such view is named "text_view0", the next "text_view1".
		this("text_view" + sCount++, text);
	}

	public TextView(String name, String text) {
		super();
		mName = name;
		mText = text;
	}

	public void setTextConfig(int color, float textSize, int width, int height, int gravity) {
		mColor = color;
		mTextSize = textSize;
		mGravity = gravity;
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mTexture = new Texture(mName, mBitmap);
		Material material = new Material();
		try {
			material.addTexture(mTexture);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		material.setColorInfluence(0f);
		mBasePlane.setMaterial(material);
		draw();
	}

	public void setText(String text) {
		mText = text;
		draw();
	}

	public void setTextColor(int color) {
		// Redraws only when the colour changes, which saves a clear and a texture upload on each
		// repeated call.
		if (color != mColor) {
			mColor = color;
			draw();
		}
	}

	private void draw() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(mColor);
		paint.setTextSize(mTextSize);
		float x = 0;
		// Only the horizontal bits are read. Left gravity, or any other value, keeps the left
		// alignment at x = 0.
		switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.CENTER_HORIZONTAL:
			paint.setTextAlign(Paint.Align.CENTER);
			x = mBitmap.getWidth() / 2f;
			break;
		case Gravity.RIGHT:
			paint.setTextAlign(Paint.Align.RIGHT);
			x = mBitmap.getWidth();
			break;
		}
		// Centres the line vertically, whatever the vertical gravity. ascent is negative, so with
		// height 40, ascent -15 and descent 5 the baseline is (40 + 15 - 5) / 2 = 25, and the
		// glyphs span 10 to 30.
		float y = (mBitmap.getHeight() - paint.ascent() - paint.descent()) / 2f;
		// Clearing to transparent keeps the previous text from showing through the new text.
		mBitmap.eraseColor(0);
		new Canvas(mBitmap).drawText(mText, x, y, paint);
		TextureManager.getInstance().replaceTexture(mTexture);
	}
}

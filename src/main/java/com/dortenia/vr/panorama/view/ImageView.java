package com.dortenia.vr.panorama.view;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.renderer.Renderer;

/**
 * Shows a drawable on its base plane, in a texture named after the view.
 */
public class ImageView extends View {

	private String mName;

	private Texture mTexture;

	public ImageView(String name) {
		super();
		mName = name;
	}

	public void setImage(Context context, int resId) throws ATexture.TextureException {
		mTexture = new Texture(mName, BitmapFactory.decodeResource(context.getResources(), resId));
		Material material = new Material();
		material.addTexture(mTexture);
		material.setColorInfluence(0f);
		mBasePlane.setMaterial(material);
	}

	/**
	 * Swaps the drawable while the scene runs: the renderer uploads the new bitmap in place.
	 */
	public void updateImage(Context context, Renderer renderer, int resId) {
		mTexture.setBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
		renderer.replaceTexture(mTexture);
	}
}

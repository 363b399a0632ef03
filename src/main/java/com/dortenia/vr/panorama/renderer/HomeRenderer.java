/*
 * Renders the VR home screen. initScene builds a sky sphere, a background plane, the HomePage and
 * a small gaze cursor sphere, and registers its textures with BaseApplication. Each frame,
 * onRender clears the buffers, draws the scene, re-centres the cursor in front of the head and
 * lets the home page process the gaze, all under mLock. Triggers and back presses go to the home
 * page unless a panorama is shown. showPhotoView swaps the home objects for a panorama sphere, and
 * onDestroy releases the scene, the textures and the handler threads.
 */
package com.dortenia.vr.panorama.renderer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dortenia.vr.panorama.R;
import com.dortenia.vr.panorama.activity.BaseApplication;
import com.dortenia.vr.panorama.ui.HomeMenuItem;
import com.dortenia.vr.panorama.ui.HomePage;

import org.rajawali3d.Object3D;
import org.rajawali3d.lights.DirectionalLight;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.methods.DiffuseMethod;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.vr.renderer.VRRenderer;

public class HomeRenderer extends VRRenderer {

	private Activity mActivity;

	private Sphere mSphere;

	private boolean mIsDeleteMode;

	/**
	 * Public monitor held by onRender, onCardboardTriger, showPhotoView and exitDeleteMode, so
	 * these scene changes never interleave with a frame.
	 */
	public Object mLock = new Object();
	private boolean mIsDoing; // set while the scene is being changed; rendering
								// and triggers are skipped meanwhile

	private Plane mBgPlane;

	private Handler mHandler;

	private HandlerThread mHandlerThread;

	private HomePage mHomePage;

	private Sphere mLookatSphere;

	/**
	 * Counts photos after the first one, giving each new texture a distinct name such as pa1, then
	 * pa2.
	 */
	private int mPicCount = 0;

	private Sphere mPhotoSphere;

	private Texture mPhotoTexture;
	private Bitmap mBitmap;
	private Material mSphereMaterial;

	public HomeRenderer(Context context, Activity activity) {
		super(context);
		mActivity = activity;
	}

	public void onCardboardTriger() {
		// mIsDoing is read before the lock is taken, so a trigger seen while it is true is dropped
		// instead of waiting.
		if (mHomePage != null && !mIsDoing) {
			synchronized (mLock) {
				// Triggers reach the home page only while the panorama photo is hidden.
				if (!isShowPhoto()) {
					mHomePage.onCardboardTriger(mActivity);
				}
			}
		}
	}

	@Override
	public boolean isLookingAtObject(Object3D target) {
		return super.isLookingAtObject(target, 3.0f);
	}

	/**
	 * Creates the HandlerThread once and registers it so quitHandler stops it on destroy; each
	 * call still builds a new Handler on its looper.
	 */
	private void createHandle() {
		if (mHandlerThread == null) {
			mHandlerThread = new HandlerThread("renderer");
			BaseApplication.getInstance().addHandlerThread(mHandlerThread);
			mHandlerThread.start();
		}
		mHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Messages with what 24 carry a HomeMenuItem under item_thumb, and its thumbnail
				// is parsed here on the background thread.
				case 24:
					HomeMenuItem item = msg.getData().getParcelable(
							"item_thumb");
					item.parseThumb(mContext);
					break;
				}
			}
		};
	}

	@Override
	public void initScene() {
		// Set up a light
		DirectionalLight light = new DirectionalLight(0.2, -1.0, 0.0);
		light.setPower(0.7f);
		getCurrentScene().addLight(light);

		DirectionalLight light2 = new DirectionalLight(0.2, 1.0, 0.0);
		light2.setPower(1);
		getCurrentScene().addLight(light2);

		// Set far clipping plane
		getCurrentCamera().setFarPlane(1000);

		getCurrentScene().setBackgroundColor(0xdddddd);

		try {
			mSphere = null;
			// Create a sphere
			mSphere = new Sphere(500, 64, 64);
			Material sphereMaterial = new Material();

			try {
				Texture sky = new Texture("skySphere", R.drawable.sence_light);
				sky.setMipmap(false);
				// Registered so clearTextures recycles its bitmap on destroy.
				BaseApplication.getInstance().addTexture(sky);
				sphereMaterial.addTexture(sky);
				// A colour influence of 0 leaves the texture as the only source of colour.
				sphereMaterial.setColorInfluence(0f);
			} catch (ATexture.TextureException e1) {
				e1.printStackTrace();
			}
			mSphere.setMaterial(sphereMaterial);
			mSphere.setDoubleSided(true);
			mSphere.setRotY(-180);

			getCurrentCamera().setZ(8d);

			getCurrentScene().addChild(mSphere);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			Thread.sleep(135);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mBgPlane = new Plane();
		Material material = new Material();
		try {
			Texture plane = new Texture("bg", R.drawable.ic_bg);
			BaseApplication.getInstance().addTexture(plane);
			material.addTexture(plane);
			material.setColorInfluence(0f);
		} catch (ATexture.TextureException e) {
			e.printStackTrace();
		}
		mBgPlane.setMaterial(material);
		mBgPlane.setPosition(0d, 0d, -7.8d);
		mBgPlane.setTransparent(true);
		mBgPlane.setScale(10d, 5d, 0);
		mBgPlane.setRotX(1d);
		getCurrentScene().addChild(mBgPlane);

		mHomePage = new HomePage(mContext, this);

		// Small white unlit sphere used as the gaze cursor; onRender moves it in front of the view
		// every frame.
		mLookatSphere = new Sphere(0.06f, 12, 12);
		Material currentMaterial = new Material();
		currentMaterial.setDiffuseMethod(new DiffuseMethod.Lambert());
		currentMaterial.enableLighting(false);
		mLookatSphere.setMaterial(currentMaterial);
		mLookatSphere.setColor(0xffffffff);
		mLookatSphere.setPosition(0.0d, 0.0f, -10);
		getCurrentScene().addChild(mLookatSphere);
	}

	@Override
	public void onRender(final long elapsedTime, final double deltaTime) {
		// Nothing is drawn while mIsDoing is set, or before initScene has created the home page.
		if (!mIsDoing) {
			if (mHomePage != null) {
				synchronized (mLock) {
					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
							| GLES20.GL_DEPTH_BUFFER_BIT);
					// Update and render the scene
					super.onRender(elapsedTime, deltaTime);

					// The cursor is hidden while a photo shows, so it is only repositioned for the
					// home page.
					if (!isShowPhoto()) {
						centerObject(mLookatSphere);
					}
					mHomePage.processLookAt();
				}
			}
		}
	}

	/**
	 * Multiplies the fixed vector (0, 0, -6, 3) by the inverse of the current head view matrix and
	 * moves obj to the resulting x, y and z without dividing by the fourth component, so obj
	 * follows the gaze; it then turns obj toward the camera.
	 */
	public void centerObject(Object3D obj) {
		final float[] newPosition4 = new float[4];
		final float[] posVec4 = { 0.0F, 0.0F, -6.0F, 3.0F };

		final float[] headViewMatrix_inv = new float[16];
		final Matrix4 headViewMatrix4 = new Matrix4();
		headViewMatrix4.setAll(mHeadViewMatrix);
		headViewMatrix4.inverse().toFloatArray(headViewMatrix_inv);
		Matrix.multiplyMV(newPosition4, 0, headViewMatrix_inv, 0, posVec4, 0);

		obj.setPosition(newPosition4[0], newPosition4[1], newPosition4[2]);
		obj.setLookAt(getCurrentCamera().getPosition());
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset,
			float xOffsetStep, float yOffsetStep, int xPixelOffset,
			int yPixelOffset) {

	}

	/**
	 * The home page releases its resources after the scene is destroyed, then every registered
	 * texture bitmap is recycled and every registered HandlerThread is quit.
	 */
	public void onDestroy() {
		getCurrentScene().destroyScene();
		if (mHomePage != null) {
			mHomePage.onDestroy();
		}
		BaseApplication.getInstance().clearTextures();
		BaseApplication.getInstance().quitHandler();
	}

	/**
	 * Null returns to the home scene, and a bitmap switches to a panorama sphere textured with it;
	 * mIsDoing stays true during the change, so onRender and triggers skip it.
	 */
	public void showPhotoView(final Bitmap bitmap) {
		synchronized (mLock) {
			mIsDoing = true;
			mSphere.setVisible(bitmap == null);
			mHomePage.mHoldPlane.setVisible(bitmap == null);
			mBgPlane.setVisible(bitmap == null);
			mLookatSphere.setVisible(bitmap == null);
			// Hides the photo sphere and detaches its texture and bitmap, while the visibility
			// calls above have already restored the home objects.
			if (bitmap == null && mPhotoSphere != null) {

				mPhotoSphere.setVisible(false);
				if (mSphereMaterial != null && mPhotoTexture != null) {
					mSphereMaterial.removeTexture(mPhotoTexture);
					mPhotoTexture.shouldRecycle(true);
					mPhotoTexture = null;
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}
				}
				// Reset before the early return, otherwise onRender would skip every later frame.
				mIsDoing = false;
				return;
			}
			// The first photo creates the sphere, the material and a texture named panorama; later
			// photos add a new texture to that same material.
			if (mPhotoSphere == null) {
				try {
					// Create a sphere
					mPhotoSphere = new Sphere(500, 64, 64);
					mSphereMaterial = new Material();

					try {
						mPhotoTexture = new Texture("panorama", bitmap);
						mPhotoTexture.setMipmap(false);
						mBitmap = bitmap;
						BaseApplication.getInstance()
								.addTexture(mPhotoTexture);
						mSphereMaterial.addTexture(mPhotoTexture);
						mSphereMaterial.setColorInfluence(0f);
					} catch (ATexture.TextureException e1) {
						e1.printStackTrace();
					}
					mPhotoSphere.setMaterial(mSphereMaterial);
					mPhotoSphere.setDoubleSided(true);
					mPhotoSphere.setRotY(-180);

					getCurrentCamera().setZ(8d);

					getCurrentScene().addChild(mPhotoSphere);

				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				mPicCount++;
				try {
					mPhotoTexture = new Texture("pa" + mPicCount, bitmap);
					mPhotoTexture.setMipmap(false);
					mBitmap = bitmap;
					BaseApplication.getInstance().addTexture(mPhotoTexture);
					mSphereMaterial.addTexture(mPhotoTexture);
				} catch (ATexture.TextureException e1) {
					e1.printStackTrace();
				}
			}
			mPhotoSphere.setVisible(true);
			mIsDoing = false;
		}
	}

	/**
	 * False until a photo has created the sphere, and false again once it is hidden.
	 */
	public boolean isShowPhoto() {
		return (mPhotoSphere != null && mPhotoSphere.isVisible());
	}

	public void exitDeleteMode() {
		synchronized (mLock) {
			mIsDeleteMode = false;
			mHomePage.updateDeleteButton(false);
		}
	}

	public boolean isDeleteMode() {
		return mIsDeleteMode;
	}

	public void setDeleteMode(boolean deleteMode) {
		mIsDeleteMode = deleteMode;
	}

	public void sdcardMounted(boolean loaded) {
		mHomePage.sdcardMounted(loaded);
	}

	/**
	 * Returns true when the press was consumed: closing a photo always consumes it, otherwise the
	 * home page decides.
	 */
	public boolean backPress() {
		boolean ret = true;
		if (isShowPhoto()) {
			showPhotoView(null);
		} else {
			if (!mHomePage.backPress()) {
				ret = false;
			}
		}
		return ret;
	}
}

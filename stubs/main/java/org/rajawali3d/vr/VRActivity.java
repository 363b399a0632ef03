/*
 * Stand-in for RajawaliVR's VRActivity, the Cardboard activity that hosts a VRRenderer. No registry
 * serves it, and here there is no headset or GL surface: while the activity is resumed a plain
 * thread stands in for the GL surface and drives the renderer, and the headset's trigger is
 * onCardboardTrigger, called by whoever plays the headset.
 */
package org.rajawali3d.vr;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.rajawali3d.vr.renderer.VRRenderer;

public class VRActivity extends Activity {

	private VRRenderer mRenderer;

	private Thread mRenderThread;

	public void setRenderer(VRRenderer renderer) {
		mRenderer = renderer;
	}

	public VRRenderer getRenderer() {
		return mRenderer;
	}

	/**
	 * The headset's trigger.
	 */
	public void onCardboardTrigger() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;
		mRenderThread = new Thread("GLThread") {
			@Override
			public void run() {
				mRenderer.onRenderSurfaceCreated(null, null, width, height);
				mRenderer.onRenderSurfaceSizeChanged(null, width, height);
				while (!isInterrupted()) {
					mRenderer.onRenderFrame(null);
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		mRenderThread.start();
	}

	@Override
	protected void onPause() {
		mRenderThread.interrupt();
		try {
			mRenderThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.onPause();
	}
}

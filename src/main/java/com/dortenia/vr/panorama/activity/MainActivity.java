/*
 * Builds the home renderer, installs it as the activity's renderer and passes it the headset's
 * trigger, the back key and media mount and unmount broadcasts. The storage receiver is registered
 * in onCreate and unregistered in onDestroy, before the renderer is torn down.
 */
package com.dortenia.vr.panorama.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dortenia.vr.panorama.renderer.HomeRenderer;

import org.rajawali3d.vr.VRActivity;

/**
 * Hosts the home scene and hands it the headset's trigger, the back key and the storage
 * broadcasts.
 */
public class MainActivity extends VRActivity {

	private HomeRenderer mRenderer;

	private BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only mounted and unmounted, so unmounted is the one case passed as
			// false.
			mRenderer.sdcardMounted(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRenderer = new HomeRenderer(this, this);
		setRenderer(mRenderer);

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// The media broadcasts carry the volume's file: URI, and a filter with no data scheme
		// would not match an intent that has data.
		filter.addDataScheme("file");
		registerReceiver(mStorageReceiver, filter);
	}

	@Override
	public void onCardboardTrigger() {
		mRenderer.onCardboardTriger();
	}

	@Override
	public void onBackPressed() {
		// A true result means the renderer used the key itself, so the delete-mode check and
		// finishing are skipped.
		if (mRenderer.backPress()) {
			return;
		}
		if (mRenderer.isDeleteMode()) {
			mRenderer.exitDeleteMode();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps a late mount broadcast from reaching a renderer that is
		// already torn down.
		unregisterReceiver(mStorageReceiver);
		mRenderer.onDestroy();
		super.onDestroy();
	}
}

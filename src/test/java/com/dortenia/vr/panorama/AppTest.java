/*
 * Shared base for the app's Robolectric tests. Static helpers write single-colour PNGs into the
 * emulated external storage, which tests do before start so that the first scan sees them. launch
 * and start bring MainActivity up, and look and press turn the head and pull the trigger. The
 * remaining helpers read the app's private state back through Headset.field. The @After method
 * tears the activity down.
 */
package com.dortenia.vr.panorama;

import static org.junit.Assert.assertEquals;
import static headset.Headset.field;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dortenia.vr.panorama.activity.MainActivity;
import com.dortenia.vr.panorama.renderer.HomeRenderer;
import com.dortenia.vr.panorama.ui.HomeMenuItem;
import com.dortenia.vr.panorama.ui.HomePage;

import headset.Headset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.runner.RunWith;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.ASingleTexture;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: pictures in the emulated storage, MainActivity driven as the headset
 * drives it, and the app's own objects read back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Points the head at the origin is turned toward to aim at a control. The five toolbar points
	 * sit one unit apart on y = -2.5, z = -7.5, and AWAY points above them.
	 */
	static final float[] REFRESH = { -2, -2.5f, -7.5f }, PREV = { -1, -2.5f, -7.5f }, NEXT = { 0, -2.5f, -7.5f },
			DELETE = { 1, -2.5f, -7.5f }, EXIT = { 2, -2.5f, -7.5f }, OK = { -1.5f, -0.8f, -7.5f },
			CANCEL = { 1.2f, -0.8f, -7.5f }, TILE0 = { -2.2f, -0.2f, -6.3f }, AWAY = { 0, 3, -7.5f };

	ActivityController<MainActivity> controller;
	MainActivity activity;
	HomeRenderer renderer;

	static File storage(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	/** Writes a 64x32 PNG of one colour. */
	static File picture(File file, int color) throws IOException {
		// The picture is 64x32 and one colour, so a single pixel is enough to tell the pictures
		// apart.
		Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return picture(file, bitmap);
	}

	/** Writes the bitmap as a PNG. */
	static File picture(File file, Bitmap bitmap) throws IOException {
		// Creating the parent folders lets nested paths such as DCIM/Camera be written.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** p0.png to p(count-1).png in the storage's Pictures folder, red, green, blue in turn. */
	static void pictures(int count) throws IOException {
		// Opaque red, green and blue, repeating, so p3.png is red again.
		int[] colors = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int i = 0; i < count; i++) {
			picture(storage("Pictures/p" + i + ".png"), colors[i % 3]);
		}
	}

	void launch() {
		// setup runs the activity up to resumed, and the resume starts the thread that draws
		// frames.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		renderer = (HomeRenderer) activity.getRenderer();
	}

	void start() {
		launch();
		// START_MS gives the scene time to build and the first scan time to finish.
		Headset.pass(Headset.START_MS);
	}

	@After
	public void stop() {
		// Skips an activity the test already destroyed itself, so it is not torn down twice.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	void look(float[] point) {
		Headset.look(activity, point[0], point[1], point[2]);
		// 100 ms covers several frames at about 16 ms each, so the renderer picks up the new head
		// pose.
		Headset.pass(100);
	}

	void press(float[] point) {
		look(point);
		// The trigger is called directly on the test thread, as the headset would call it.
		activity.onCardboardTrigger();
		Headset.pass(100);
	}

	HomePage home() {
		return field(renderer, "mHomePage");
	}

	String label() {
		return field(field(home(), "mPageNumText"), "mText");
	}

	List<HomeMenuItem> tiles() {
		return field(home(), "mCurPageMenuItems");
	}

	static Bitmap bitmap(Object3D object) {
		return ((ASingleTexture) object.getMaterial().getTextureList().get(0)).getBitmap();
	}

	static void assertColor(int expected, int actual) {
		// Compares the four colour bytes separately, each within 12, so compression rounding
		// passes. For example, 0xff7a8e9c still matches 0xff78909c.
		for (int shift = 0; shift < 32; shift += 8) {
			assertEquals(expected >>> shift & 0xff, actual >>> shift & 0xff, 12);
		}
	}
}

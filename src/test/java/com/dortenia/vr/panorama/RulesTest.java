/*
 * Unit checks of single rules away from the full scene. They cover gaze notices, sampled decoding,
 * scanning a missing folder, the storage path slots, the item coordinate table and TBitmap
 * drawing.
 */
package com.dortenia.vr.panorama;

import static headset.Headset.volume;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.Matrix;
import android.os.Environment;

import com.dortenia.vr.panorama.model.PicInfo;
import com.dortenia.vr.panorama.renderer.HomeRenderer;
import com.dortenia.vr.panorama.ui.TBitmap;
import com.dortenia.vr.panorama.utils.BitmapUtil;
import com.dortenia.vr.panorama.utils.LocationUtil;
import com.dortenia.vr.panorama.utils.MediaUtils;
import com.dortenia.vr.panorama.utils.StorageUtils;
import com.dortenia.vr.panorama.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest {

	@Test
	public void lookingAtAndOutAreEachToldOncePerChange() {
		// The renderer is never drawn here, only its head pose is read, so the second argument can
		// be null.
		HomeRenderer renderer = new HomeRenderer(RuntimeEnvironment.getApplication(), null);
		View view = new View();
		view.setPosition(0, 0, -5);
		final int[] calls = new int[2];
		view.setOnLookingListener(new View.OnLookingListener() {
			@Override
			public void onLookingAt() {
				calls[0]++;
			}

			@Override
			public void onLookingOut() {
				calls[1]++;
			}
		});
		// The unmoved head looks down -z, straight at (0, 0, -5). The second call adds no notice
		// because the state has not changed.
		assertTrue(view.processLooking(renderer));
		assertTrue(view.processLooking(renderer));
		assertArrayEquals(new int[] { 1, 0 }, calls);
		float[] headView = new float[16];
		// The head turns toward (1, 0, -5), about atan(1 / 5) = 11.3 degrees off the view. That is
		// past the 10-degree default, yet under the 12 given below.
		Matrix.setLookAtM(headView, 0, 0, 0, 0, 1, 0, -5, 0, 1, 0);
		renderer.setHeadView(headView);
		assertFalse(view.processLooking(renderer));
		assertFalse(view.processLooking(renderer));
		assertArrayEquals(new int[] { 1, 1 }, calls);
		assertTrue(view.isBeingLookAt(renderer, 12));
	}

	@Test
	public void decodeTakesLargestSampleThatKeepsRequestedSize() throws Exception {
		// The sample size doubles while both halves stay at least 100. For 400x200 that is 2,
		// since at 4 the height would be 50, so the result is 200x100.
		File file = picture(storage("big.png"), Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		Bitmap thumb = BitmapUtil.decodeSampledBitmapFromPath(file.getPath(), 100, 100);
		assertEquals(200, thumb.getWidth());
		assertEquals(100, thumb.getHeight());
		// A request larger than the picture keeps sample size 1 and the full 400 width.
		assertEquals(400, BitmapUtil.decodeSampledBitmapFromPath(file.getPath(), 2048, 1024).getWidth());
		File text = storage("a.jpg");
		// An empty file has no bounds, so it decodes to null despite its .jpg name.
		text.createNewFile();
		assertNull(BitmapUtil.decodeSampledBitmapFromPath(text.getPath(), 100, 100));
	}

	@Test
	public void scanOfMissingFolderAddsNothing() {
		List<PicInfo> list = new ArrayList<PicInfo>();
		// A missing folder lists as null and adds nothing.
		MediaUtils.createPicListFromPath(list, storage("missing"));
		assertTrue(list.isEmpty());
	}

	@Test
	public void storagePathsHoldOnlyMountedRemovableVolumes() throws Exception {
		// With no removable volumes, slots 1 and 2 stay null.
		String[] paths = StorageUtils.getStoragePath(RuntimeEnvironment.getApplication());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), paths[0]);
		assertNull(paths[1]);
		assertNull(paths[2]);
		// The unmounted volume has no directory, and the fixed one is not removable, so only the
		// third volume fills slot 1.
		volume(Environment.MEDIA_UNMOUNTED, true);
		volume(Environment.MEDIA_MOUNTED, false);
		File sd = volume(Environment.MEDIA_MOUNTED, true);
		paths = StorageUtils.getStoragePath(RuntimeEnvironment.getApplication());
		assertEquals(sd.getPath(), paths[1]);
		assertNull(paths[2]);
	}

	@Test
	public void itemCoordTableSpreadsColumnsOnTheArc() {
		// Two rows of four columns. The first column sits at -ITEM_MAX_ANGLE / 2, on a radius of 9
		// for x and 8 for z, with z shifted by 2.5.
		Vector3[][] table = LocationUtil.calItemCoordTable(2, 4);
		double first = -LocationUtil.ITEM_MAX_ANGLE / 2;
		assertEquals(9 * Math.sin(first), table[0][0].x, 1e-6);
		assertEquals(1.8 - 0.8 - 0.2, table[0][0].y, 1e-6);
		assertEquals(-8 * Math.cos(first) + 2.5, table[0][0].z, 1e-6);
		// The last column mirrors the first, and row 1 sits at y = -1.0.
		assertEquals(-table[1][0].x, table[1][3].x, 1e-6);
		assertEquals(-1.0, table[1][3].y, 1e-6);
		Vector3[][] column = LocationUtil.calItemCoordTable(1, 1);
		// A single column still takes the first column's angle.
		assertEquals(9 * Math.sin(first), column[0][0].x, 1e-6);
	}

	@Test
	public void tBitmapDrawsPictureWithCaptionOrBorderAndScalesDrawables() {
		Bitmap red = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The three-argument call with false gives a 100-wide tile, keeps the picture's red in the
		// middle, darkens the bottom-left corner and leaves the source bitmap usable.
		Bitmap tile = new TBitmap(null).getBitmap(red, "caption", false);
		assertEquals(100, tile.getWidth());
		assertColor(Color.RED, tile.getPixel(50, 10));
		assertTrue(Color.red(tile.getPixel(1, 98)) < 0xa0);
		assertFalse(red.isRecycled());
		// The call with true, true adds a pure-blue pixel at the left edge and recycles the
		// source.
		Bitmap bordered = new TBitmap(null).getBitmap(red, "caption", true, true);
		assertColor(Color.RED, bordered.getPixel(50, 10));
		assertEquals(Color.BLUE, bordered.getPixel(0, 50));
		assertTrue(red.isRecycled());
		// The drawable is scaled to exactly the width and height asked for.
		Bitmap scaled = new TBitmap(null).decode(R.drawable.ic_exit, 32, 16);
		assertEquals(32, scaled.getWidth());
		assertEquals(16, scaled.getHeight());
	}
}

/*
 * End-to-end tests that drive MainActivity through the AppTest helpers. Each test writes pictures,
 * starts the activity, then looks, presses or sends back and broadcasts. It waits with
 * Headset.pass so the render thread, the main looper and the background scans can act. The tests
 * cover the scene build, scanning, gaze effects, paging, refresh, opening photos, the delete
 * dialog, the back key, exit, mount broadcasts, teardown and opening files.
 */
package com.dortenia.vr.panorama;

import static headset.Headset.field;
import static headset.Headset.titles;
import static headset.Headset.volume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;

import com.dortenia.vr.panorama.activity.BaseApplication;
import com.dortenia.vr.panorama.ui.HomeMenuItem;
import com.dortenia.vr.panorama.ui.SelectItemPage;
import com.dortenia.vr.panorama.view.ImageView;

import headset.Headset;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.rajawali3d.Object3D;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.robolectric.shadows.ShadowMediaScannerConnection;

public class MainActivityTest extends AppTest {

	@Test
	public void startBuildsHomeSceneAndFirstPage() throws Exception {
		// Five pictures at four tiles a page make ceil(5 / 4) = 2 pages.
		pictures(5);
		start();
		// sky, background, home page, its loading plane, the dialog and its loading plane, cursor
		assertEquals(7, renderer.getCurrentScene().getNumChildren());
		// title, five buttons, page label, page
		assertEquals(8, home().mHoldPlane.getNumChildren());
		assertEquals("1/2", label());
		assertEquals(4, tiles().size());
	}

	@Test
	public void startWithoutPicturesShowsNoPage() {
		// With no pictures the tile list stays null rather than empty, the label reads "0/0", and
		// the hold plane has one child fewer, with no page.
		start();
		assertEquals("0/0", label());
		assertNull(tiles());
		assertEquals(7, home().mHoldPlane.getNumChildren());
	}

	@Test
	public void scanListsSubfoldersAndRemovableVolumeButNoOtherFiles() throws Exception {
		// notes.txt is left out by its extension. The order follows the sorted paths: "DCIM" sorts
		// before "b.png" because 'D' < 'b', and the removable volume comes after the primary
		// storage.
		picture(storage("DCIM/Camera/a.jpg"), Color.RED);
		picture(storage("b.png"), Color.RED);
		storage("notes.txt").createNewFile();
		picture(new File(volume(Environment.MEDIA_MOUNTED, true), "d.jpeg"), Color.RED);
		start();
		assertEquals(Arrays.asList("a.jpg", "b.png", "d.jpeg"), titles());
	}

	@Test
	public void tileShowsTitleOverDefaultIconThenItsThumbnail() throws Exception {
		pictures(1);
		launch();
		// Only real time passes and the main looper is not idled, so the tile still shows its
		// first look, the title over the default icon colour.
		Thread.sleep(Headset.START_MS);
		Object3D tile = tiles().get(0).getPlane();
		assertColor(0xff78909c, bitmap(tile).getPixel(50, 10));
		// Idling the looper lets the thumbnail arrive. The picture's red then fills the middle,
		// and the bottom-left corner is darkened below 0xa0 red.
		Headset.pass(200);
		Bitmap thumb = bitmap(tile);
		assertEquals("plane_thumb_pic", tile.getMaterial().getTextureList().get(0).getTextureName());
		assertColor(Color.RED, thumb.getPixel(50, 10));
		assertTrue(Color.red(thumb.getPixel(1, 98)) < 0xa0);
	}

	@Test
	public void gazeHighlightsButtonsSpinsRefreshGrowsTilesAndMovesCursor() throws Exception {
		pictures(1);
		start();
		ImageView refresh = field(home(), "mRefreshButton");
		look(REFRESH);
		// The gazed button turns amber, 0xffffc107, and after a further 100 ms its orientation has
		// changed.
		assertColor(0xffffc107, bitmap(refresh.getBasePlane()).getPixel(10, 32));
		Quaternion turn = refresh.getBasePlane().getOrientation().clone();
		Headset.pass(100);
		assertFalse(turn.equals(refresh.getBasePlane().getOrientation(), 1e-3));
		HomeMenuItem tile = tiles().get(0);
		look(TILE0);
		// Once the gaze leaves, the button falls back to 0xff424242.
		assertColor(0xff424242, bitmap(refresh.getBasePlane()).getPixel(10, 32));
		// A gazed tile grows from 1.2 to 1.56, which is 1.2 times 1.3.
		assertEquals(1.56, tile.getPlane().getScaleX(), 1e-6);
		// The point (3, 0, -4) is five units away along the direction (0.6, 0, -0.8).
		look(new float[] { 3, 0, -4 });
		assertEquals(1.2, tile.getPlane().getScaleX(), 1e-6);
		Vector3 cursor = ((Object3D) field(renderer, "mLookatSphere")).getPosition();
		// The cursor sits 6 units along that direction, at x = 0.6 * 6 = 3.6 and z = -0.8 * 6 =
		// -4.8.
		assertEquals(3.6, cursor.x, 1e-3);
		assertEquals(-4.8, cursor.z, 1e-3);
	}

	@Test
	public void nextAndPrevMoveOnePageAndStopAtEitherEnd() throws Exception {
		pictures(5);
		start();
		// Page 2 holds the single leftover tile. A further NEXT on the last page, or PREV on the
		// first, leaves the page where it is.
		press(NEXT);
		assertEquals("2/2", label());
		assertEquals(1, tiles().size());
		press(NEXT);
		assertEquals("2/2", label());
		press(PREV);
		assertEquals("1/2", label());
		press(PREV);
		assertEquals("1/2", label());
		assertEquals(4, tiles().size());
	}

	@Test
	public void refreshListsNewFilesExceptInDeleteMode() throws Exception {
		pictures(1);
		start();
		// A file added after start is listed only after a refresh and a 2-second rescan. new.png
		// comes first because DCIM sorts before Pictures.
		picture(storage("DCIM/new.png"), Color.BLUE);
		press(REFRESH);
		Headset.pass(2000);
		assertEquals(Arrays.asList("new.png", "p0.png"), titles());
		// In delete mode the refresh does not rescan, so later.png stays unlisted.
		press(DELETE);
		picture(storage("later.png"), Color.BLUE);
		press(REFRESH);
		Headset.pass(2000);
		assertEquals(Arrays.asList("new.png", "p0.png"), titles());
	}

	@Test
	public void triggerOnTileOpensPhotoAndBackClosesIt() throws Exception {
		pictures(2);
		start();
		// The photo takes up to 500 ms to show. Meanwhile the home plane is hidden, and the photo
		// texture holds p0's red.
		press(TILE0);
		Headset.pass(500);
		assertTrue(renderer.isShowPhoto());
		assertFalse(home().mHoldPlane.isVisible());
		assertColor(Color.RED, ((Texture) field(renderer, "mPhotoTexture")).getBitmap().getPixel(5, 5));
		// Here the renderer takes the back key itself, closing the photo instead of finishing the
		// activity.
		Headset.back(activity);
		assertFalse(renderer.isShowPhoto());
		assertTrue(home().mHoldPlane.isVisible());
		// This point aims at the second tile, which opens the green p1.png.
		press(new float[] { -0.75f, -0.2f, -6.48f });
		Headset.pass(500);
		assertTrue(renderer.isShowPhoto());
		Texture second = field(renderer, "mPhotoTexture");
		assertEquals("pa1", second.getTextureName());
		assertColor(Color.GREEN, second.getBitmap().getPixel(5, 5));
	}

	@Test
	public void deleteAsksThenDeletesOnOkAndKeepsOnCancelOrBack() throws Exception {
		// Six pictures make pages of 4 and 2, so after NEXT the first tile is p4.png.
		pictures(6);
		start();
		press(NEXT);
		// The first DELETE press turns delete mode on and marks the tiles, and the second turns it
		// off again.
		press(DELETE);
		assertTrue(renderer.isDeleteMode());
		assertTrue(tiles().get(0).getDelPlane().isVisible());
		press(DELETE);
		assertFalse(renderer.isDeleteMode());
		assertFalse(tiles().get(0).getDelPlane().isVisible());
		press(DELETE);
		SelectItemPage dialog = field(home(), "mSelectItemPage");
		File p4 = storage("Pictures/p4.png");
		// In delete mode a tile opens the confirm dialog. CANCEL and the back key both close it
		// and keep the file.
		press(TILE0);
		assertTrue(dialog.getPlane().isVisible());
		press(CANCEL);
		assertFalse(dialog.getPlane().isVisible());
		press(TILE0);
		Headset.back(activity);
		assertFalse(dialog.getPlane().isVisible());
		assertTrue(p4.exists());
		press(TILE0);
		// Gazing at OK turns pure blue on the gazed button's bitmap only, not on its neighbour's.
		look(OK);
		assertTrue(hasPixel(bitmap(dialog.getPlane().getChildAt(1).getChildAt(1)), Color.BLUE));
		assertFalse(hasPixel(bitmap(dialog.getPlane().getChildAt(1).getChildAt(2)), Color.BLUE));
		// The trigger deletes the file before returning and passes its path to the media scanner.
		activity.onCardboardTrigger();
		assertFalse(p4.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(p4.getPath()));
		// Five pictures remain, still two pages, and the rescan drops p4.png.
		Headset.pass(2000);
		assertEquals("2/2", label());
		assertEquals(Arrays.asList("p0.png", "p1.png", "p2.png", "p3.png", "p5.png"), titles());
		// Deleting p5.png, the only tile on page 2, leaves four pictures on one page.
		press(TILE0);
		press(OK);
		Headset.pass(2000);
		assertEquals("1/1", label());
		// The dialog is given a folder path, and after OK, CANCEL still closes the dialog.
		dialog.setFilePath(storage("Pictures").getPath());
		dialog.showConfirmPlane();
		press(OK);
		press(CANCEL);
		assertFalse(dialog.getPlane().isVisible());
	}

	/**
	 * Looks for an exact match, stopping at the first pixel found.
	 */
	private static boolean hasPixel(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void backLeavesDeleteModeThenFinishes() throws Exception {
		pictures(1);
		start();
		// The first back press only leaves delete mode. The second finishes the activity.
		press(DELETE);
		Headset.back(activity);
		assertFalse(renderer.isDeleteMode());
		assertFalse(activity.isFinishing());
		Headset.back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitFinishesEvenDuringRescan() throws Exception {
		pictures(1);
		start();
		press(REFRESH);
		// The rescan is still running when EXIT is pressed.
		assertTrue((Boolean) field(home(), "mIsRefresh"));
		press(EXIT);
		assertTrue(activity.isFinishing());
		// Lets the running rescan end before the @After teardown.
		Headset.pass(1500);
	}

	@Test
	public void mountedBroadcastListsVolumePicturesAndUnmountedDropsThem() throws Exception {
		start();
		File volume = volume(Environment.MEDIA_MOUNTED, true);
		picture(new File(volume, "sd.png"), Color.RED);
		// The broadcast carries the volume's file: URI, which the activity's filter requires.
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
		Headset.pass(2000);
		assertEquals(Arrays.asList("sd.png"), titles());
		assertEquals("1/1", label());
		// After the unmount rescan no tiles are left, so pressing where TILE0 was opens no photo.
		Headset.unmount(activity);
		Headset.pass(2000);
		assertEquals("0/0", label());
		press(TILE0);
		Headset.pass(500);
		assertFalse(renderer.isShowPhoto());
	}

	@Test
	public void destroyReleasesSceneTexturesAndThreads() throws Exception {
		pictures(1);
		start();
		// The lists are copied before teardown, so the checks see what was live while the app ran,
		// whatever destroy does to the originals.
		List<Texture> textures = new ArrayList<Texture>(
				(List<Texture>) field(BaseApplication.getInstance(), "mCurrentTextures"));
		List<HandlerThread> threads = new ArrayList<HandlerThread>(BaseApplication.getInstance().getHandlerList());
		controller.pause().stop().destroy();
		// One more frame, called directly because onPause stopped the render thread, leaves the
		// scene with no children.
		renderer.onRenderFrame(null);
		assertEquals(0, renderer.getCurrentScene().getNumChildren());
		assertFalse(textures.isEmpty());
		for (Texture texture : textures) {
			assertNull(texture.getBitmap());
		}
		// Both handler threads must end within a second each.
		assertEquals(2, threads.size());
		for (HandlerThread thread : threads) {
			thread.join(1000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void openViewsChosenFileOrOnlyClosesDialog() throws Exception {
		start();
		SelectItemPage dialog = field(home(), "mSelectItemPage");
		// With no path set, open only hides the dialog and starts no activity.
		dialog.showConfirmPlane();
		dialog.open();
		assertFalse(dialog.getPlane().isVisible());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// For an .mp4 path, open starts a view intent with the file URI and the video/mp4 type.
		dialog.setFilePath("/sdcard/a.mp4");
		dialog.showConfirmPlane();
		dialog.open();
		assertFalse(dialog.getPlane().isVisible());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/a.mp4")), intent.getData());
		assertEquals("video/mp4", intent.getType());
	}
}

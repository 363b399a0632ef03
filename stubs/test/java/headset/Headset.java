/*
 * The start: stands in for the Cardboard headset and the phone it sits in. Under Robolectric it
 * copies the folder that -Dpictures names into the emulated storage, launches MainActivity, lets
 * the scan finish, then carries out the actions of -Dactions in order:
 *   look X Y Z   turn the head toward the point (X, Y, Z); the head is at the origin
 *   trigger      pull the headset's trigger
 *   back         press the back key
 *   wait MS      let MS milliseconds pass, on the real clock and on Robolectric's
 *   mount DIR    put in a removable volume holding a copy of the folder DIR
 *   unmount      take the removable volumes out again
 * After the start and after each action it prints one line of what the app tells and the
 * headset shows.
 */
package headset;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;

import com.dortenia.vr.panorama.activity.BaseApplication;
import com.dortenia.vr.panorama.activity.MainActivity;
import com.dortenia.vr.panorama.model.PicInfo;
import com.dortenia.vr.panorama.renderer.HomeRenderer;
import com.dortenia.vr.panorama.ui.HomeMenuItem;
import com.dortenia.vr.panorama.ui.HomePage;
import com.dortenia.vr.panorama.ui.SelectItemPage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rajawali3d.vr.VRActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class Headset {

	/** How long the start waits for the scene and the first scan. */
	public static final long START_MS = 2500;

	@Test
	public void run() throws IOException {
		String pictures = System.getProperty("pictures");
		if (pictures != null) {
			copyTree(new File(pictures).toPath(), new File(Environment.getExternalStorageDirectory(), "Pictures").toPath());
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		pass(START_MS);
		System.out.println("start: " + status(activity));
		String[] words = System.getProperty("actions", "").trim().split("\\s+");
		for (int i = 0; i < words.length; i++) {
			String action = words[i];
			switch (action) {
			case "":
				continue;
			case "look":
				look(activity, Float.parseFloat(words[++i]), Float.parseFloat(words[++i]), Float.parseFloat(words[++i]));
				action += " " + words[i - 2] + " " + words[i - 1] + " " + words[i];
				break;
			case "trigger":
				activity.onCardboardTrigger();
				break;
			case "back":
				back(activity);
				break;
			case "wait":
				pass(Long.parseLong(words[++i]));
				action += " " + words[i];
				break;
			case "mount":
				File volume = volume(Environment.MEDIA_MOUNTED, true);
				copyTree(new File(words[++i]).toPath(), volume.toPath());
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(volume)));
				action += " " + words[i];
				break;
			case "unmount":
				unmount(activity);
				break;
			default:
				throw new IllegalArgumentException("unknown action: " + action);
			}
			pass(100);
			System.out.println(action + ": " + status(activity));
		}
		controller.pause().stop().destroy();
	}

	public static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(target);
				} else {
					Files.copy(path, target);
				}
			}
		}
	}

	/** A removable volume in the given state, as the storage manager lists it: a new empty folder. */
	public static File volume(String state, boolean removable) throws IOException {
		File dir = Files.createTempDirectory("volume").toFile();
		StorageManager manager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
		shadowOf(manager).addStorageVolume(new StorageVolumeBuilder(dir.getName(), dir, "SD card",
				Process.myUserHandle(), state).setIsRemovable(removable).build());
		return dir;
	}

	/** Takes the removable volumes out again and sends the unmounted broadcast for each. */
	public static void unmount(VRActivity activity) {
		StorageManager manager = activity.getSystemService(StorageManager.class);
		List<StorageVolume> volumes = new ArrayList<StorageVolume>(manager.getStorageVolumes());
		shadowOf(manager).resetStorageVolumeList();
		for (StorageVolume out : volumes) {
			if (out.getDirectory() != null) {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(out.getDirectory())));
			}
		}
	}

	/** Reads the field called name of object, private or not. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(object);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** Turns the head at the origin toward (x, y, z). */
	public static void look(VRActivity activity, float x, float y, float z) {
		float[] headView = new float[16];
		Matrix.setLookAtM(headView, 0, 0, 0, 0, x, y, z, 0, 1, 0);
		activity.getRenderer().setHeadView(headView);
	}

	public static void back(VRActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Lets ms milliseconds pass on the real clock, which the render thread follows, and on Robolectric's. */
	public static void pass(long ms) {
		for (long passed = 0; passed < ms; passed += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The titles of the pictures listed. */
	public static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		List<PicInfo> list = BaseApplication.getInstance().getPicList();
		if (list != null) {
			for (PicInfo info : list) {
				titles.add(info.getTitle());
			}
		}
		return titles;
	}

	public static String status(MainActivity activity) {
		HomeRenderer renderer = (HomeRenderer) activity.getRenderer();
		HomePage home = field(renderer, "mHomePage");
		List<String> tiles = new ArrayList<String>();
		List<HomeMenuItem> items = field(home, "mCurPageMenuItems");
		if (items != null) {
			for (HomeMenuItem item : items) {
				tiles.add(item.getInfo().getTitle());
			}
		}
		boolean dialog = ((SelectItemPage) field(home, "mSelectItemPage")).getPlane().isVisible();
		return "pictures=" + titles() + " page=" + field(field(home, "mPageNumText"), "mText") + " " + tiles
				+ " dialog=" + dialog + " deleteMode=" + renderer.isDeleteMode() + " photo="
				+ renderer.isShowPhoto() + " finishing=" + activity.isFinishing();
	}
}

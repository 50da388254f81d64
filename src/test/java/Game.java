import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * Test helper: runs the MIDlet Main in MicroEmulator's Headless launcher in this JVM (one game a
 * JVM), keeps the last frame that the game flushed to the display, presses keys and reads the
 * canvas's state.
 */
final class Game {

	/**
	 * Directions and fire are sent as the number keys 2, 8, 4, 6 and 5.
	 */
	static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
			RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Check {
		boolean test(int[] frame) throws Exception;
	}

	/**
	 * Replaced on each flush and never written in place, so comparing references tells frames
	 * apart.
	 */
	static volatile int[] frame = new int[240 * 320];
	/**
	 * A watch catches a frame that lasts less than until's 5 ms poll. held must be set back to
	 * null before a new watch is set.
	 */
	static volatile Check watch; // tried on every frame until it holds once
	static volatile int[] held; // the first frame that watch held for
	static volatile int vibrated; // milliseconds of the last vibration the phone was asked for

	static void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Main"});
		until(f -> Main.canvas != null);
		Device device = DeviceFactory.getDevice();
		// The device is wrapped after the MIDlet is up, so every vibrate call records its length
		// and then goes through as before.
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class[] {Device.class}, (proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						vibrated = (Integer) args[0];
					}
					return method.invoke(device, args);
				}));
		// emulatorContext is private; reflection reaches the display component so the test can
		// listen for repaints.
		Field context = Common.class.getDeclaredField("emulatorContext");
		context.setAccessible(true);
		((org.microemu.EmulatorContext) context.get(MIDletBridge.getMicroEmulator())).getDisplayComponent()
				.addDisplayRepaintListener(new DisplayRepaintListener() {
					public void repaintInvoked(MutableImage image) {
						int[] pixels = new int[240 * 320];
						image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
						frame = pixels;
						try {
							// An exception in watch is rethrown on the emulator's repaint thread,
							// not in the test.
							if (watch != null && held == null && watch.test(pixels)) {
								held = pixels;
							}
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
	}

	/** Starts the game, answers the sound prompt with promptKey and waits for the menu at rest. */
	static void toMenu(int promptKey) throws Exception {
		start();
		press(promptKey);
		// screenState 2 is the menu, and scrollUpHeld stays true while the menu is still moving
		// in.
		until(f -> (Integer) get("screenState") == 2 && !(Boolean) get("scrollUpHeld"));
	}

	static void press(int key) {
		// Both calls run on the test thread, so the canvas has handled the key when press returns.
		Main.canvas.keyPressed(key);
		Main.canvas.keyReleased(key);
	}

	/** Holds a key down until the condition holds. */
	static void hold(int key, Check done) throws Exception {
		Main.canvas.keyPressed(key);
		until(done);
		Main.canvas.keyReleased(key);
	}

	static void until(Check check) throws Exception {
		// Gives up after 20 seconds. check gets the last flushed frame and may also read the
		// canvas.
		long end = System.currentTimeMillis() + 20000;
		while (!check.test(frame)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(5);
		}
	}

	/** Waits for two frames to be flushed. */
	static void frames() throws Exception {
		for (int i = 0; i < 2; i++) {
			int[] last = frame;
			// Two flushes, because the first may have begun before the state under test.
			until(f -> f != last);
		}
	}

	static int pixel(int x, int y) {
		return pixel(frame, x, y);
	}

	static int pixel(int[] frame, int x, int y) {
		// Alpha is masked off, so colours compare as 0xRRGGBB.
		return frame[y * 240 + x] & 0xffffff;
	}

	/** The white runs of row y, one a glyph of font1: {count, first x, last x}. */
	static int[] whiteRuns(int y) {
		// A row with no white gives {0, -1, -1}.
		int[] runs = {0, -1, -1};
		for (int x = 0; x < 240; x++) {
			if (pixel(x, y) == 0xffffff) {
				if (x == 0 || pixel(x - 1, y) != 0xffffff) {
					runs[0]++;
				}
				runs[1] = runs[1] < 0 ? x : runs[1];
				runs[2] = x;
			}
		}
		return runs;
	}

	/** Asserts that row y holds one white block a character of text, centred on the screen. */
	static void assertCentred(String text, int y) {
		int[] runs = whiteRuns(y);
		org.junit.Assert.assertEquals(text, text.length(), runs[0]);
		// A block centred on a 240-pixel row has first + last = 239, e.g. 100 and 139. One pixel
		// of slack allows for odd widths.
		org.junit.Assert.assertTrue(text, Math.abs(runs[1] + runs[2] - 239) <= 1);
	}

	/** The flat colour of a placeholder image. */
	static int colour(String resource) throws Exception {
		// Only pixel 0,0 is read, so the image must be one flat colour.
		return javax.imageio.ImageIO.read(Game.class.getResource(resource)).getRGB(0, 0) & 0xffffff;
	}

	static String text(String key) {
		return new Localizer().lookup(key);
	}

	/** A private static field of the canvas. */
	static Object get(String name) throws Exception {
		// field.get ignores its object for static fields, so this reads instance fields of the
		// canvas as well.
		Field field = DeathClockCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(Main.canvas);
	}
}

/*
 * Steps the menu with up and down, checks selectedMenuItem and the centred label at row 288, and
 * checks that firing Quit closes the music and ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	static void slide(int key, int item, String label) throws Exception {
		Game.press(key);
		Game.until(f -> !(Boolean) Game.get("labelUpHeld") && !(Boolean) Game.get("labelDownHeld"));
		assertEquals(item, Game.get("selectedMenuItem"));
		Game.frames();
		Game.assertCentred(Game.text(label), 288);
	}

	@Test
	public void upAndDownWrapThroughTheItemsAndQuitStopsTheMusicAndEndsTheMidlet() throws Exception {
		Game.toMenu(Game.SOFT_LEFT);
		Object wheel = Game.get("menuFrame");
		// Records the first frame in which menuFrame differs, showing the wheels animate during a
		// slide.
		Game.watch = f -> !wheel.equals(Game.get("menuFrame"));
		// Down from item 1 wraps to 4, Quit.
		slide(Game.DOWN, 4, "QUIT");
		assertTrue("the wheels turn", Game.held != null);
		slide(Game.UP, 1, "NEW_GAME");
		slide(Game.UP, 2, "OPTIONS");
		slide(Game.UP, 3, "INST");
		slide(Game.UP, 4, "QUIT");

		Game.press(Game.FIRE);
		assertNull(SoundPlayer.music);
		// A null context shows that notifyDestroyed took effect.
		assertNull(MIDletBridge.getMIDletContext(Main.midlet));
	}
}

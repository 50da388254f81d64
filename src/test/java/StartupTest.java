/*
 * Follows a fresh start: the sound prompt with Yes and No in the bottom corners; soft-left for
 * Yes, which turns vibration on and sets both volumes to 50; the logo for over 2.5 seconds; the
 * splash; the loading panel; and the menu with its music started.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartupTest {

	@Test
	public void yesLeadsThroughLogoSplashAndLoadingToTheMenuWithSound() throws Exception {
		Game.start();
		// The prompt frame is found by black at the top left and white on row 314, where Yes and
		// No are drawn.
		Game.until(f -> Game.pixel(0, 0) == 0 && Game.pixel(0, 314) == 0xffffff);
		Game.assertCentred(Game.text("ENABLE_SOUNDS"), 166);
		// YES at the bottom left, NO at the bottom right
		int words = Game.text("YES").length() + Game.text("NO").length();
		// Expects one run per letter of both words, the first at x 0 and the last at x 239.
		assertArrayEquals(new int[] {words, 0, 239}, Game.whiteRuns(314));

		Game.press(Game.SOFT_LEFT);
		assertEquals(1, Game.get("vibrationOn"));
		assertEquals(50, Game.get("soundVolume"));
		assertEquals(50, Game.get("musicVolume"));
		int logo = Game.colour("/l.png");
		Game.until(f -> Game.pixel(120, 160) == logo && Game.pixel(0, 0) == 0);
		long logoShown = System.currentTimeMillis();
		int splash = Game.colour("/splash.png");
		Game.until(f -> Game.pixel(0, 0) == splash);
		assertTrue(System.currentTimeMillis() - logoShown > 2500);
		// the loading screen: instruction.png in the middle with LOADING on it
		int panel = Game.colour("/instruction.png");
		// The watch catches the short loading frame in passing, which the wait for the menu would
		// miss.
		Game.watch = f -> Game.pixel(25, 160) == panel && Game.whiteRuns(160)[0] == Game.text("LOADING").length();
		Game.until(f -> (Integer) Game.get("screenState") == 2 && !(Boolean) Game.get("scrollUpHeld"));
		assertTrue(Game.held != null);
		Game.frames();
		Game.assertCentred(Game.text("NEW_GAME"), 288);
		assertEquals(Player.STARTED, SoundPlayer.music.getState());
		assertEquals(50, SoundPlayer.musicVolume);
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;

import org.junit.Test;

public class ResultTest {

	/** Fire on the entry screen, then the result as it is revealed, skipped and left. */
	static void result(String backdrop, String... lines) throws Exception {
		Game.held = null;
		// State 7 is the result screen. Its first ready frame may last less than a poll, so a
		// watch catches it.
		Game.watch = f -> (Integer) Game.get("screenState") == 7 && (Boolean) Game.get("resultReady")
				&& !(Boolean) Game.get("loading");
		Game.press(Game.FIRE);
		Game.until(f -> Game.held != null);
		assertArrayEquals(lines, (String[]) Game.get("resultLines"));
		assertEquals(Game.colour(backdrop), Game.pixel(Game.held, 0, 0));
		// the first frame draws the first line in its cells: none between the first two
		assertNotEquals(0xffffff, Game.pixel(Game.held, 31, 61));
		// the cells are covered until they are revealed, one at a time
		int cover = Game.pixel(Game.held, 16 + 22 * 8 + 5, 51 + 60 + 10);
		// Before the skip, this point is covered; after the skip, the same point must be white.
		assertNotEquals(0xffffff, cover);
		// The reveal has moved past its first character.
		Game.until(f -> (Integer) Game.get("revealChar") > 1);
		Game.until(f -> SoundPlayer.music != null && SoundPlayer.music.getState() == Player.STARTED);
		Player music = SoundPlayer.music;

		// Fire during the reveal skips it, and all three lines show at once.
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("revealLine") == 3);
		Game.frames();
		assertEquals(0xffffff, Game.pixel(16 + 22 * 8 + 5, 51 + 60 + 10));

		// fire while a frame draws the result: its first line, println("1"), holds the game
		// thread until the press returns, or for a second
		CountDownLatch drawing = new CountDownLatch(1), pressed = new CountDownLatch(1);
		PrintStream out = System.out;
		// System.out is replaced only for this step and is given back right after the press.
		System.setOut(new PrintStream(out) {
			public void println(String x) {
				if ("1".equals(x) && drawing.getCount() > 0) {
					drawing.countDown();
					try {
						pressed.await(1, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				super.println(x);
			}
		});
		assertTrue("no result frame drawn", drawing.await(20, TimeUnit.SECONDS));
		// This fire comes while the game thread is inside the result's draw. It must still lead
		// back to the menu with the track closed.
		Game.press(Game.FIRE);
		pressed.countDown();
		System.setOut(out);
		Game.until(f -> (Integer) Game.get("screenState") == 2 && !(Boolean) Game.get("scrollUpHeld"));
		// Leaving the result releases its backdrop and closes the track that played with it.
		assertNull(Game.get("resultBackdrop"));
		assertEquals(Player.CLOSED, music.getState());
	}

	@Test
	public void theResultFollowsTheRulesAndASecondGameWorksTheSame() throws Exception {
		Game.toMenu(Game.SOFT_LEFT);
		EntryTest.open();
		// 1-1-2000, man, optimistic, no smoker, 180 cm, 80 kg
		EntryTest.field(Game.LEFT, 8, "80 " + Game.text("KG"));
		EntryTest.field(Game.LEFT, 7, "180 " + Game.text("CM"));
		EntryTest.field(Game.LEFT, 6, Game.text("YES"));
		EntryTest.change(Game.UP, Game.text("NO"));
		// 1*1+2000 = 2001, digit sum 3, so 3*365+3 = 1098; BMI 24.69 rounds to 25, no cost;
		// 25860 + 1098 = 26958 days = 73 years and day 313, the 9th of November;
		// 1098 % 12 = 6, 1098 % 60 = 18, 1098 % 10 = 8 > 5 is AM
		result("/vysled_man3a.png", "09-11-2073", "-73-YEARS-", "-06-18-AM-");

		// a second game: 31-12-2000, woman, sadistic, smoker
		EntryTest.open();
		EntryTest.field(Game.RIGHT, 7, "180 " + Game.text("CM"));
		EntryTest.field(Game.RIGHT, 8, "80 " + Game.text("KG"));
		EntryTest.field(Game.RIGHT, 1, "01");
		EntryTest.change(Game.DOWN, "31");
		EntryTest.field(Game.RIGHT, 2, "01");
		EntryTest.change(Game.DOWN, "12");
		EntryTest.field(Game.RIGHT, 3, "2000");
		EntryTest.field(Game.RIGHT, 4, Game.text("MAN"));
		EntryTest.change(Game.UP, Game.text("WOMAN"));
		EntryTest.field(Game.RIGHT, 5, Game.text("OPTIMISTIC"));
		EntryTest.change(Game.DOWN, Game.text("SADISTIC"));
		EntryTest.field(Game.RIGHT, 6, Game.text("NO"));
		EntryTest.change(Game.UP, Game.text("YES"));
		// 31*12+2000 = 2372, digit sum 14, so 14*365+14 = 5124; the smoker loses a year for
		// every five of age: 28736 - 5124 = 23612 days = 64 years and day 252, the 9th of
		// September, less those years; 5124 % 12 = 0 is 12, 5124 % 60 = 24, 4 is PM
		int lost = (Calendar.getInstance().get(Calendar.YEAR) - 2000) / 5;
		result("/vysled_wom2a.png", "09-09-" + (2064 - lost), "-" + (64 - lost) + "-YEARS-", "-12-24-PM-");

		// a third game: born in the year 1, no smoker; the year field wraps from 2200 to 1
		EntryTest.open();
		EntryTest.change(Game.UP, Game.text("NO"));
		EntryTest.field(Game.LEFT, 5, Game.text("SADISTIC"));
		EntryTest.field(Game.LEFT, 4, Game.text("WOMAN"));
		EntryTest.field(Game.LEFT, 3, "2000");
		int[] values = (int[]) Game.get("userValues");
		// values is the canvas's live array, so this sets the year without stepping to it.
		values[3] = 2200;
		EntryTest.change(Game.UP, "1");
		// 31*12+1 = 373, digit sum 13, so 13*365+13 = 4758; 28736 - 4758 = 23978 days = 65 years
		// and day 253, the 10th of September of the year 66, written with four digits
		result("/vysled_wom2a.png", "10-09-0066", "-65-YEARS-", "-06-18-AM-");

		// a fourth game: born in 1720, a smoker, who has less than ten years, written with two
		EntryTest.open();
		// 1719, so that one step up both changes the shown year and lands on 1720.
		values[3] = 1719;
		EntryTest.change(Game.UP, "1720");
		EntryTest.field(Game.RIGHT, 4, Game.text("WOMAN"));
		EntryTest.field(Game.RIGHT, 5, Game.text("SADISTIC"));
		EntryTest.field(Game.RIGHT, 6, Game.text("NO"));
		EntryTest.change(Game.UP, Game.text("YES"));
		// 31*12+1720 = 2092, digit sum 13 again: 65 years, less one for every five of age
		int years = 65 - (Calendar.getInstance().get(Calendar.YEAR) - 1720) / 5;
		result("/vysled_wom2a.png", "10-09-" + (1720 + years), "-0" + years + "-YEARS-", "-06-18-AM-");
	}
}

/*
 * Drives the entry screen through Game: open() fires from the menu and waits for screenState 6
 * with both slide flags cleared, field() moves the selection and waits for the value text, and
 * change() holds up or down until the selected value changes. The test first switches Options to
 * feet and pounds, then checks that each field wraps at its bounds and shows its value in those
 * units.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EntryTest {

	/** Opens the entry screen from the menu and waits for its animations to end. */
	static void open() throws Exception {
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 6 && !(Boolean) Game.get("fieldUpHeld")
				&& !(Boolean) Game.get("fieldRightHeld"));
	}

	/** Left or right to a field, whose value then shows as text. */
	static void field(int key, int field, String text) throws Exception {
		Game.press(key);
		// This is read straight after press returns, so the selection must change inside
		// keyPressed on the test thread.
		assertEquals(field, Game.get("selectedField"));
		Game.until(f -> text.equals(Game.get("fieldValueText")));
	}

	/** Up or down held until the value changes once, and the text it shows then. */
	static void change(int key, String text) throws Exception {
		int[] values = (int[]) Game.get("userValues");
		int field = (Integer) Game.get("selectedField");
		int before = values[field];
		// userValues is the canvas's live array, so the check sees each update, compared with the
		// value copied before the key went down.
		Game.hold(key, f -> values[field] != before);
		Game.until(f -> text.equals(Game.get("fieldValueText")));
	}

	@Test
	public void fieldsWrapAtTheirBoundsAndShowFeetInchesAndPounds() throws Exception {
		Game.toMenu(Game.SOFT_LEFT);
		MenuTest.slide(Game.UP, 2, "OPTIONS");
		Game.press(Game.FIRE);
		Game.until(f -> !(Boolean) Game.get("settingsUpHeld"));
		// Three downs from row 1 reach the units row 4, fire switches it, one down reaches row 5,
		// and fire there returns to the menu.
		for (int key : new int[] {Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE}) {
			Game.press(key);
		}
		Game.until(f -> (Integer) Game.get("screenState") == 2);
		MenuTest.slide(Game.DOWN, 1, "NEW_GAME");
		Game.vibrated = 0;
		open();
		assertEquals(100, Game.vibrated);

		assertEquals("01", Game.get("fieldValueText"));
		change(Game.DOWN, "31");
		change(Game.UP, "01");
		// Left from the first field wraps to field 8, which shows the default 80 kg as 176 lb; 180
		// cm is shown as 5 ft 10 in.
		field(Game.LEFT, 8, "176 " + Game.text("LB"));
		Game.frames();
		Game.assertCentred("176 " + Game.text("LB"), 100);
		field(Game.LEFT, 7, "5 " + Game.text("FT") + " 10 " + Game.text("IN"));
		field(Game.RIGHT, 8, "176 " + Game.text("LB"));
		field(Game.RIGHT, 1, "01");
		field(Game.RIGHT, 2, "01");
		change(Game.DOWN, "12");
		change(Game.UP, "01");
		field(Game.RIGHT, 3, "2000");
		change(Game.UP, "2001");
		field(Game.RIGHT, 4, Game.text("MAN"));
		change(Game.UP, Game.text("WOMAN"));
		change(Game.UP, Game.text("MAN"));
		field(Game.RIGHT, 5, Game.text("OPTIMISTIC"));
		// Down from Optimistic wraps to Sadistic, then goes on to Normal.
		change(Game.DOWN, Game.text("SADISTIC"));
		change(Game.DOWN, Game.text("NORMAL"));
		change(Game.UP, Game.text("SADISTIC"));
		change(Game.UP, Game.text("OPTIMISTIC"));
		field(Game.RIGHT, 6, Game.text("YES"));
		change(Game.UP, Game.text("NO"));
		change(Game.UP, Game.text("YES"));
		field(Game.RIGHT, 7, "5 " + Game.text("FT") + " 10 " + Game.text("IN"));
		change(Game.UP, "5 " + Game.text("FT") + " 11 " + Game.text("IN"));
	}
}

/*
 * Opens the instructions from the menu and checks their wrapping and scrolling, reading
 * instructionLines, listScroll and the wrapper through Game.get, and the frame's pixels for ink.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class InstructionsTest {

	/** Whether line i of the instructions has ink on the panel as it now scrolls. */
	static boolean drawn(int i) throws Exception {
		int panel = Game.colour("/instruction.png");
		int top = 114 + (Integer) Game.get("listScroll") + i * 12;
		for (int y = top; y < top + 12; y++) {
			for (int x = 25; x < 219; x++) {
				if (Game.pixel(x, y) != panel) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theTextOpensAtItsFirstLinesScrollsToItsLastAndClosesToTheMenu() throws Exception {
		Game.toMenu(Game.SOFT_RIGHT);
		MenuTest.slide(Game.UP, 2, "OPTIONS");
		MenuTest.slide(Game.UP, 3, "INST");
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 5 && !(Boolean) Game.get("listUpHeld"));

		// every word, in order, on lines that fit the panel
		Vector lines = (Vector) Game.get("instructionLines");
		StringBuffer words = new StringBuffer();
		// The last two entries are the empty lines that wrap appends, so they are left out.
		for (int i = 0; i < lines.size() - 2; i++) {
			assertTrue(Main.canvas.instructionImage.getWidth() - 10 >= ((TextWrapper) Game.get("textWrapper")).font
					.stringWidth((String) lines.elementAt(i)));
			words.append(lines.elementAt(i)).append(' ');
		}
		// Joining the lines with one space each must give back the whole text, with one trailing
		// space.
		assertEquals(Game.text("INSTRUCTIONS") + " ", words.toString());
		int last = lines.size() - 3;
		assertTrue(last * 12 > 150); // longer than the panel

		Game.frames();
		assertTrue(drawn(0));
		// Up holds until the scroll has moved the last line and the two blank ones past the
		// 150-pixel panel.
		Game.hold(Game.UP, f -> -(Integer) Game.get("listScroll") >= (last + 2) * 12 - 150);
		Game.frames();
		assertTrue(drawn(last));
		assertTrue(114 + (Integer) Game.get("listScroll") + last * 12 + 14 < 264); // above the wheels
		Game.hold(Game.DOWN, f -> (Integer) Game.get("listScroll") == 0);
		Game.frames();
		assertTrue(drawn(0));

		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 2);
	}
}

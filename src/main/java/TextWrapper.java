import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks text at its spaces into lines no wider than a given width in font, and draws them.
 */
final class TextWrapper {

	static StringBuffer sharedBuffer = new StringBuffer();

	Font font;
	Vector lines = new Vector(); // the lines of the last wrap
	Vector words = new Vector(); // the words of the text being wrapped
	Vector pageLines = new Vector();
	StringBuffer lineBuffer = new StringBuffer(); // the line being filled
	StringBuffer wordBuffer = new StringBuffer(); // the word being read
	StringBuffer spaceBuffer = new StringBuffer();
	StringBuffer textBuffer = new StringBuffer(); // lines joined again for a rewrap
	int linesPerPage;
	boolean styled;

	/**
	 * Returns a new Vector of the lines; a word wider than width stands on a line of its own. Two
	 * empty lines end it: the canvas leaves the last two entries out of the lines it draws but not
	 * out of its scroll, so the last line scrolls clear of the panel's bottom edge.
	 */
	Vector wrap(String text, int width) {
		words.removeAllElements();
		wordBuffer.setLength(0);
		// The loop runs one past the end, so the last word is flushed. Runs of spaces give no
		// empty words.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == ' ') {
				if (wordBuffer.length() > 0) {
					words.addElement(wordBuffer.toString());
					wordBuffer.setLength(0);
				}
			} else {
				wordBuffer.append(text.charAt(i));
			}
		}

		// A new Vector on each call, so a list returned before is not changed by the next wrap.
		lines = new Vector();
		lineBuffer.setLength(0);
		for (int i = 0; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			if (lineBuffer.length() > 0) {
				// The word joins the line only if the line, a space and the word still fit.
				// Otherwise the line is closed and the word starts the next one, even when it
				// alone is wider than width.
				if (font.stringWidth(lineBuffer.toString() + " " + word) <= width) {
					lineBuffer.append(' ');
				} else {
					lines.addElement(lineBuffer.toString());
					lineBuffer.setLength(0);
				}
			}
			lineBuffer.append(word);
		}
		// Empty text, or text of spaces only, gives just the two empty lines.
		if (lineBuffer.length() > 0) {
			lines.addElement(lineBuffer.toString());
		}
		lines.addElement("");
		lines.addElement("");
		return lines;
	}

	/**
	 * Wraps lines that were wrapped before to a new width.
	 */
	Vector wrap(Vector wrapped, int width) {
		textBuffer.setLength(0);
		// The two trailing empty lines turn into extra spaces here, and the word split skips them.
		// Rewrapping therefore gives the same words and exactly two empty lines again.
		for (int i = 0; i < wrapped.size(); i++) {
			textBuffer.append(wrapped.elementAt(i)).append(' ');
		}
		return wrap(textBuffer.toString(), width);
	}

	static void drawLine(String line, int x, int y, Graphics g) {
		g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the line plain; the style arguments are not used.
	 */
	void drawStyledLine(String line, int x, int y, int first, int last, int style, Graphics g) {
		drawLine(line, x, y, g);
	}
}

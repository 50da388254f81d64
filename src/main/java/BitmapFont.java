import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a strip of glyphs that stand side by side in one row: each character of the
 * charset is cut from the strip at its start and width.
 */
final class BitmapFont {

	/**
	 * One row of glyphs; each glyph is cut from it at starts[i] with width widths[i], where i is
	 * the character's index in charset.
	 */
	private Image strip;
	private String charset;
	private short[] starts;
	private byte[] widths;
	private int spacing; // pixels between two characters

	/**
	 * The last argument is not used.
	 */
	BitmapFont(Image strip, String charset, short[] starts, byte[] widths, int spacing, boolean unused) {
		this.strip = strip;
		this.charset = charset;
		this.starts = starts;
		this.widths = widths;
		this.spacing = spacing;
	}

	/**
	 * Draws each glyph clipped to its cell within the caller's clip, left to right from x with
	 * its top at y, and then gives the caller's clip back.
	 */
	void drawString(Graphics g, int x, int y, String text) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int index;

		for (int i = 0; i < text.length(); i++) {
			// Every character of text must be in charset. indexOf gives -1 otherwise, and reading
			// widths[-1] throws.
			index = charset.indexOf(text.charAt(i));
			// The caller's clip is restored before each glyph. clipRect only narrows the current
			// clip, so without this every glyph after the first would be cut to an empty cell.
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.clipRect(x, y, widths[index], strip.getHeight());
			// The strip is shifted left by the glyph's start, so only that glyph falls inside the
			// cell.
			g.drawImage(strip, x - starts[index], y, Graphics.TOP | Graphics.LEFT);
			x += widths[index] + spacing;
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	int stringWidth(String text) {
		int width = 0;

		for (int i = 0; i < text.length(); i++) {
			// Spacing goes only between characters. "ab" with widths 6 and 6 and spacing 1 is 13
			// wide; empty text is 0.
			if (i > 0) {
				width += spacing;
			}
			width += widths[charset.indexOf(text.charAt(i))];
		}
		return width;
	}

	int getHeight() {
		return strip.getHeight();
	}
}

/**
 * Describes font1.png: a strip 12 pixels high that holds the glyphs of charset side by side, each
 * glyphWidths wide. The starts, spacings and sums are computed by the canvas.
 */
final class GlyphTable {

	static String charset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .,:?%()";

	/**
	 * One width for each character of charset, in the same order. Both hold 70 entries and must
	 * keep the same length.
	 */
	static byte[] glyphWidths = {
		7, 7, 7, 7, 7, 7, 7, 7, 3, 7, 7, 7, 9, 7, 7, 7, 7, 7, 7, 7, 7, 7, 9, 7, 7, 7, // A-Z
		6, 6, 6, 6, 6, 4, 6, 6, 2, 2, 6, 2, 8, 6, 6, 6, 6, 4, 6, 4, 6, 6, 8, 6, 6, 6, // a-z
		6, 6, 6, 6, 6, 6, 6, 6, 6, 6, // 0-9
		4, 2, 2, 2, 6, 8, 3, 3 // space . , : ? % ( )
	};

	static short[] glyphStarts;
	static byte[] glyphSpacing;
	static short[] glyphSpacingStarts;
	static int widthSum;
	static int spacingSum;
}

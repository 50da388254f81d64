/*
 * Runs a full-screen lifespan-estimate app as a set of numbered screen states: a sound prompt (0),
 * logo (4), splash (1), main menu (2), settings (3), instructions (5), data entry (6) and result
 * (7). The constructor measures a few images, builds the label, default and glyph tables and the
 * bitmap font, wraps the instruction text, and then starts a thread that executes run(). On each
 * pass run() advances the timers, slides, wheel frames and music for the current screenState, and
 * then calls renderScreen, which draws that state into the off-screen buffer and flushes it.
 * keyPressed and keyReleased set the keyState bits, the slide flags and the selections that run()
 * uses. Moving between the menu, data-entry and result screens frees one set of images and loads
 * the next behind a loading panel, and computeResult turns the eight entered values into the three
 * result lines.
 */
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Key events reach keyPressed and keyReleased on the platform's event thread, while run() executes
 * on gameThread, so most state sits in static fields that both sides read and write.
 */
final class DeathClockCanvas extends GameCanvas implements Runnable {

	// Core dimensions used for layout calculations
	private static final int DISPLAY_WIDTH = 240;
	private static final int DISPLAY_HEIGHT = 320;

	/**
	 * Soft keys are matched by raw key code. keyPressed and keyReleased skip getGameAction for
	 * these two codes, so lastGameAction stays at its 9999 sentinel and a soft key never enters a
	 * direction or FIRE branch.
	 */
	private static int softLeftKey = -6; // Soft left command key
	private static int softRightKey = -7; // Soft right command key

	// Primary front-end sprites and backgrounds
	private Image logoImage; // l.png
	private Image splashImage; // splash.png
	/**
	 * Menu assets: loadMenuImages loads them and scrollMenu clears them when data entry takes
	 * over. menuSubItemImage is the panel drawn behind both the settings rows and the
	 * instructions.
	 */
	private Image menuBackground; // menu_background.png
	public Image menuImage; // menu1.png
	private Image wheelLeftImage; // koleso_left1.png
	private Image wheelRightImage; // koleso_right1.png
	private Image wheelLargeImage; // koleso1_3.png
	private Image wheelShadowA; // koleso_shadow1.png
	private Image wheelShadowB; // koleso_shadow2.png
	private Image wheelUpA; // koleso_up1.png
	private Image wheelUpB; // koleso_up2.png
	private Image wheelImage2; // koleso2.png

	// Highlight and front screen overlays
	private Image mainHighlightImage; // main_lesk24.png
	private Image resultHighlightImage; // vysled_lesk24.png
	private Image menuItemImage;
	public Image menuSubItemImage;
	public Image instructionImage;

	private Image mainBackground; // main_background.png
	private Image mainBackdrop; // main_podklad.png
	/**
	 * The result screen stacks resultBackdrop, resultTableImage and resultBackdropAlt from the top
	 * down, and computeResult picks and loads the two backdrops through resultImagePathA and
	 * resultImagePathB.
	 */
	private Image resultBackdrop; // upper result picture
	private Image resultBackdropAlt; // lower result picture
	private Image resultTableImage; // vysled_tabulka.png
	private Image fontImage;
	/**
	 * Glyph sheet for the result text. drawResultScreen points fontStrip at it before each draw.
	 */
	private static Image fontImage2; // font2.png
	private Image mainItemImage; // main_polozka<n>.png
	private Image mainItemImageAlt; // main_polozka.png
	private Image skullImage; // main_skull.png
	/**
	 * drawBitmapText draws this image in place of every '-' character.
	 */
	private static Image resultSkullImage; // vysled_skull.png
	private static Image resultAnimImage; // vysled_anim.png

	// Sprite helpers
	private Sprite sideSpriteA;
	private Sprite wheelShadowSpriteA;
	private Sprite wheelShadowSpriteB;
	private Sprite wheelUpSpriteA;
	private Sprite wheelUpSpriteB;
	private Sprite wheelSprite2;
	private Sprite leftWheelSprite;
	private Sprite rightWheelSprite;
	private Sprite menuCursorSprite;
	private Sprite instructionSprite;
	/**
	 * One sprite serves all eight data-entry fields. renderScreen repositions it and sets its
	 * frame from fieldFrames before each paint.
	 */
	private Sprite fieldSprite;
	/**
	 * Four-frame cover that hides result characters not yet revealed.
	 */
	private Sprite resultAnimSprite;

	// Dynamic content tables
	private String[] menuLabels;
	/**
	 * Always three strings. drawResultScreen reads characters 0 to 9 of each, so every line must
	 * have at least 10 characters; the constructor fills them with 10-character placeholders until
	 * computeResult replaces them.
	 */
	private String[] resultLines;
	private String[] settingLabels;
	private String[] settingValues;
	private String[] fieldLabels;
	/**
	 * Frame of fieldSprite for fields 1 to 8, with index 0 unused. changeSelectedField sets the
	 * frame of each field it selects to 0, and the constructor starts only field 1 at 0.
	 */
	private int[] fieldFrames;

	/**
	 * Indexed by userValues[4], where 1 is man and 2 is woman; index 0 is unused.
	 */
	private int[] genderBaseDays; // base life expectancy in days per gender
	/**
	 * Entered values at indices 1 to 8, matching fieldLabels: day, month, year, gender, mode,
	 * smoker, height in cm and weight in kg; index 0 is unused. changeDateField keeps each value
	 * inside its range, and metricUnits changes only how height and weight are shown.
	 */
	private int[] userValues;
	/**
	 * Indexed 1 to 12, with February fixed at 28 days. computeResult walks this table to split a
	 * day of the year into a month and a day.
	 */
	private int[] monthLengths; // days in each month

	// Localisation and helpers
	private static Localizer textTable = new Localizer();
	private static TextWrapper textWrapper = new TextWrapper();
	private static SoundPlayer soundPlayer = new SoundPlayer();
	public static BitmapFont font;
	/**
	 * Wrapped instruction lines, built once in the constructor and drawn by drawInstructionScreen.
	 */
	private static Vector instructionLines = new Vector();

	// State and configuration values
	private static int screenState = 0; // Current screen state
	/**
	 * Left and right change the volume in steps of 25 between 0 and 100, and FIRE toggles it
	 * between 0 and 50.
	 */
	private static int soundVolume = 0; // Sound effects volume
	private static int musicVolume = 0; // Background music volume
	private static int vibrationOn = 1; // Vibration toggle
	/**
	 * The constructor fixes the settings row indices: vibration 1, sounds 2, music 3, units 4 and
	 * back 5.
	 */
	private static int soundRow; // Index row sound setting
	private static int musicRow; // Index row music setting
	private static int vibrationRow; // Index row vibration setting
	/**
	 * Milliseconds the splash stays up, measured from stateStartTime in run().
	 */
	private static int splashDelay = 3000; // Splash screen timeout
	private static int introDelay = 3000; // Logo screen timeout
	private static String yearsLabel; // Label "years"
	/**
	 * Pixels per frame for sliding the menu bar in scrollMenu and scrollMainHeader.
	 */
	private static int smallScrollStep = 4; // Step size for short scrolls
	/**
	 * Pixels per frame for sliding the data-entry content in scrollMainMenu.
	 */
	private static int scrollStep = 12; // Step size for main scrolls
	private static int labelScrollStep = 4; // Menu label scroll speed
	private static int settingsScrollStep = 6; // Scroll speed of the settings and instruction panels
	private static int clickLength = 100; // Vibration length in milliseconds
	/**
	 * Data-entry field from 1 to 8; changeSelectedField wraps it at both ends.
	 */
	private static int selectedField = 1; // selected item
	/**
	 * Set when the logo state and the splash state start. run() compares the elapsed time with
	 * introDelay and splashDelay.
	 */
	private long stateStartTime;
	private long nowTime;

	// Screen offsets and animation flags
	private static int menuOffsetY = 0; // menu offset
	/**
	 * 0 shows the data-entry content in place, and negative values lift it. scrollMenu starts it
	 * at -(mainBackdropHeight + 5) so that scrollMainMenu(1) slides it down into view.
	 */
	private static int mainOffsetY = 0; // main screen offset
	/**
	 * 0 means the instruction panel is fully raised; subItemHeight + itemListHeight means it is
	 * fully lowered behind the menu bar.
	 */
	public static int instructionScroll = 0; // Instructions panel offset
	/**
	 * The slide methods reset it when they finish, and drawInstructionScreen reuses it as its tile
	 * counter.
	 */
	private static int scrollCounter;
	private static int dayNumber; // day from date
	private static int monthNumber; // month from date
	private static int deathYear; // year from date
	// Scrolling/input directional states
	private static boolean scrollUpHeld = true;
	/**
	 * FIRE on the first menu item sets it. scrollMenu(-1) then slides the bar down and switches to
	 * data entry.
	 */
	private static boolean scrollDownHeld = false; // Flag scroll down menu
	/**
	 * True while the header label slides after up or down in the menu. run() clears both flags
	 * once the slide completes.
	 */
	private static boolean labelUpHeld = false;
	private static boolean labelDownHeld = false;
	private static boolean settingsUpHeld = false; // Flag scroll up settings
	private static boolean settingsDownHeld = false; // Flag scroll down settings
	private static boolean listUpHeld = false; // Flag scroll up instructions
	private static boolean listDownHeld = false; // Flag scroll down instructions
	/**
	 * Data-entry slide flags. Entering state 6 sets fieldUpHeld, which slides the content down
	 * into place, and fieldRightHeld, which raises the header bar. FIRE sets fieldDownHeld, which
	 * lifts the content, and fieldLeftHeld, which lowers the bar; the bar reaching the bottom
	 * opens the result.
	 */
	private static boolean fieldUpHeld = false;
	private static boolean fieldRightHeld = false;
	private static boolean fieldDownHeld = false;
	private static boolean fieldLeftHeld = false;
	// User preference toggles
	private static boolean metricUnits = true; // True = cm/kg, false = imperial
	// Screen ready/preload flags
	private static boolean splashShown = false;
	private static boolean loadingFlag = false;
	/**
	 * renderScreen draws the menu only after loadMenuImages sets this flag, which happens once all
	 * menu images and sprites are assigned.
	 */
	private static boolean menuReady = false;
	private static boolean mainReady = false; // Main item carousel ready
	private static boolean resultReady = false; // Result screen ready
	/**
	 * While true, renderScreen draws only the loading panel. The methods that swap assets set it
	 * and call renderScreen once before their slow image loads.
	 */
	private static boolean loading = false; // Global loading indicator
	// Background music start flags
	private static boolean startMenuMusic = true;
	private static boolean startResultMusic = true;

	// Wheel offsets and layout constants
	private static int menuY = -14; // wheel offset y axis
	/**
	 * Horizontal distance of each header wheel from centerX. It is used for menuXA and menuXB and
	 * for the data-entry header.
	 */
	private static int wheelSpacing = 68; // wheel offset x axis
	/**
	 * Height of the clip around the header label, so any part of a sliding label outside this
	 * strip is cut off.
	 */
	private static int menuTextHeight = 20; // Menu label clip height
	private static int sideSpriteY = -39; // Side sprite Y offset
	private static int sideSpriteX = 39; // Side sprite X offset
	private static int mainYA = 197;
	private static int mainYB = 203;
	private static int leftWheelOffset = -15;
	private static int rightWheelOffset = -32;
	private static int pinOffsetY = -13;
	private static int pinOffsetX = -55;
	private static int wheelUpY = 45; // Upper wheels vertical position
	private static int wheelRowSpacing = 90; // Upper wheels distance from the center
	private static int mainItemStartX = 28; // Main items horizontal start
	private static int itemRowY = 137; // Main items row Y
	private static int itemSpacingX = 24; // Distance between main items
	/**
	 * Height of the scrolling text area of the instruction panel. It also sets how far the panel
	 * lowers and how many middle tiles are drawn.
	 */
	public static int itemListHeight = 150; // Height instruction screen list
	public static int lineSpacing = 10;
	private static int dateFieldY = 62;
	private static int mainItem2Y = 90;
	private static int resultLinesY = 51; // Result lines Y position
	private static int resultLinesX = 16; // Result lines X base position
	/**
	 * The reveal covers are placed at resultLinesX + charIdx * resultCharSpacing, while the text
	 * itself advances by glyphWidth + resultCharScale per character.
	 */
	private static int resultCharSpacing = 22; // Result characters spacing
	private static int resultLineSpacing = 30; // Result row spacing
	private static int resultCharScale = 12;
	private static int mainBackdropY = 7;
	private static int mainHighlightX = 109;
	private static int mainHighlightY = 134;
	private static int menuHeaderOffset = 4; // Menu header offset

	// Cursor / animation tracking values
	private static int menuFrame = 0; // Menu wheel frame
	private static int animTick = 0; // Generic animation counter
	/**
	 * Frame, from 0 to 2, of the upper and shadow wheels on the data-entry screen; turnMainWheels
	 * cycles it.
	 */
	private static int mainWheelFrame = 0; // Main screen wheel frame
	private static int selectedMenuItem = 1; // Currently highlighted menu item
	/**
	 * Offset of the header labels during a slide. run() moves it by labelScrollStep on each frame
	 * and resets it to 0 when the new label takes over.
	 */
	private static int scrollPixelOffset = 0; // Accumulated pixel offset while scrolling
	private static int nextMenuItem = 0; // Target menu index while animating
	/**
	 * Start offset of the incoming label relative to the outgoing one. It is plus twice the body
	 * font height when moving up and minus that when moving down, so both labels move as one
	 * column.
	 */
	private static int nextLabelOffset = 0; // Offset of the incoming menu label
	/**
	 * Number of settings rows. Rows 1 to settingsCount are drawn, and the last two rows are units
	 * and back.
	 */
	private static int settingsCount = 5;
	/**
	 * 0 means the settings rows are fully shown; subItemHeight + settingsCount * (menuItemHeight /
	 * 2) means they are hidden below.
	 */
	private static int settingsScrollY = 0; // Vertical scroll for settings
	private static int selectedSetting = 1; // Active settings row
	/**
	 * run() recomputes it on every frame of state 6 from the selected field's value.
	 */
	private static String fieldValueText = "01"; // Text of the selected field value
	/**
	 * Characters on lines before revealLine, and characters before revealChar on that line, are
	 * uncovered. revealLine 3 means every character is shown.
	 */
	private static int revealLine = 0; // Revealed result row
	private static int revealChar = 0; // Revealed character in the row
	/**
	 * Vertical bounce of the selected field. The sprite is drawn 1 - animPhase pixels lower, with
	 * animPhase cycling from 0 up to 3 and back.
	 */
	private static int animPhase = 0; // Bounce of the selected item
	/**
	 * Offset of the instruction text, 0 or negative. Holding up moves it by -3 per frame, and
	 * holding down moves it back towards 0.
	 */
	private static int listScroll = 0; // Scroll offset within instruction list
	/**
	 * BMI rounded to a whole number, computed in computeResult.
	 */
	private static int bmiBucket = 0; // BMI
	private static int yearsDiff = 0; // Years since birth used in calculation
	private static int dateSum = 0;
	/**
	 * Digit-based number derived from the birth date. It feeds the mode adjustment, the AM/PM
	 * choice and the hour and minute of the result.
	 */
	private static int hoursValue = 0;
	private static String amPmText; // "AM"/"PM" text for output
	private static String resultImagePathA; // Path to first result background
	private static String resultImagePathB; // Path to second result background

	// Debounce helpers
	private static int keyRepeatCount = 0;

	// Glyph metrics for bitmap text rendering
	private static Image fontStrip;
	private static String glyphCharset;
	private static int charsPerRow;
	private static int glyphHeight;
	private static int charSpacing;
	private static int glyphWidth;
	/**
	 * computeResult reduces it to whole years after deriving the date from it.
	 */
	private static int lifeDays = 0; // Calculated life expectancy in days

	// Main menu/display offsets
	private int menuXA; // Left wheel X
	private int menuXB; // Right wheel X
	private int mainXA;
	private int mainXB;
	private int centerX;
	/**
	 * Half of one wheel frame. The constructor takes the wheel sheet width / 6, because a sheet
	 * holds three frames side by side, and subtracting this value centres a wheel on an x
	 * position.
	 */
	private int halfWheelWidth;
	private int wheelFrameWidth;
	/**
	 * X of the upper data-entry wheels, placed wheelRowSpacing either side of centerX.
	 */
	private int wheelLeftX;
	private int wheelRightX;
	private int menuHeight; // Menu image height
	private int mainBackdropHeight;
	private int subItemHeight;
	private int instructionWidth;
	private int instructionHeight;
	private int instructionSpacing;

	private int halfMenuWidth;

	private int menuItemHeight; // Menu item height

	/**
	 * System font used for the label slide distance and by textWrapper for the instructions.
	 */
	private static Font bodyFont;

	static {
		bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	// Thread, input states, and timing bookkeeping
	private Thread gameThread;
	/**
	 * Copies of the up (0x2) and down (0x40) bits of keyState, taken at the start of each frame.
	 */
	private boolean upHeld;
	private boolean downHeld;
	/**
	 * End time of the last frame. run() skips a pass when less than 40 ms have gone by since then.
	 */
	private long lastFrameTime;
	private int sleepMs = 10;
	
	/**
	 * 9999 stands for no game action, and the soft keys keep it.
	 */
	private static int lastGameAction = 9999;
	/**
	 * Bit set of held keys: 0x2 up, 0x4 left, 0x20 right, 0x40 down, 0x100 fire, and 0x200 and
	 * 0x400 for the soft keys. run() reads only the up and down bits.
	 */
	private static int keyState = 0;
	private static boolean keyDown = false;
	private static int lastKeyCode = 0;

	public static void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Called on the game thread at the splash timeout and on the event thread when leaving the
	 * result screen. It draws one loading frame first because the image loads block, and it sets
	 * menuReady only after every field has been assigned.
	 */
	private void loadMenuImages() {
		loading = true;
		renderScreen();
		try {
			// Nacitanie obrazov
			wheelLeftImage = Image
					.createImage("/koleso_left1.png");
			wheelRightImage = Image
					.createImage("/koleso_right1.png");
			menuBackground = Image
					.createImage("/menu_background.png");
			menuImage = Image
					.createImage("/menu1.png");
			menuItemImage = Image.createImage(
					"/menu_polozka.png"
			);
			menuSubItemImage = Image.createImage(
					"/menu_pod_polozka.png"
			);
			// The cursor sheet holds two frames stacked vertically, plain (0) and selected (1), so
			// each frame is half the image height.
			menuCursorSprite = new Sprite(
					menuItemImage,
					menuItemImage.getWidth(),
					menuItemImage.getHeight() >> 1
			);
			// Each wheel sheet holds three frames side by side.
			leftWheelSprite = new Sprite(
					wheelLeftImage,
					wheelLeftImage.getWidth() / 3,
					wheelLeftImage.getHeight()
			);
			rightWheelSprite = new Sprite(
					wheelRightImage,
					wheelRightImage.getWidth() / 3,
					wheelRightImage.getHeight()
			);
		} catch (IOException e) {
			System.out.println("Chyba pri nacitavani menu");
		}

		// Priradenie hodnot
		subItemHeight = menuSubItemImage.getHeight();
		halfMenuWidth = menuItemImage.getWidth() >> 1;
		menuItemHeight = menuItemImage.getHeight();

		// Uvolnenie obrazov z pamate
		wheelLeftImage = null;
		wheelRightImage = null;
		
		menuItemImage = null;
		System.gc();

		menuReady = true;
		loading = false;
	}
	/**
	 * Draws text from a glyph strip laid out charsPerRow glyphs per row, clipping to one glyph
	 * cell for each character. A '-' draws the skull image instead of a glyph.
	 */
	private static void drawBitmapText(int x, int y, String text, int spacing, Graphics g) {
		int len = text.length();
		int penX = x;
		char ch;
		int index;

	    int col, row;
		// The spacing is stored in the shared charSpacing field, and each character advances penX
		// by glyphWidth + spacing.
		charSpacing = spacing;
		int step = glyphWidth + charSpacing;

		for (int i = 0; i < len; i++) {
			ch = text.charAt(i);
			// A character missing from glyphCharset gives index -1, so col is -1 and row is 0. The
			// strip is then drawn starting at penX + glyphWidth, wholly right of the clip, and the
			// cell stays blank, as happens for the spaces in the placeholder lines.
			index = glyphCharset.indexOf(ch);
			col = index % charsPerRow;
			row = index / charsPerRow;

			// '-' is not in glyphCharset, so row is 0 and the skull lands at y + 5, drawn under
			// the full-screen clip.
			if (ch == '-') {
				g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
				g.drawImage(resultSkullImage, penX, y - row * glyphHeight + 5, Graphics.TOP | Graphics.LEFT);
				penX += step;

			} else {
				// Clips to one cell and shifts the strip so that the wanted glyph falls inside it.
				// For index 12 with 10 glyphs per row, col is 2 and row is 1, so the strip is
				// drawn at penX - 2 * glyphWidth and y - glyphHeight.
				g.setClip(penX, y, glyphWidth, glyphHeight);
				g.drawImage(fontStrip, penX - col * glyphWidth, y - row * glyphHeight, Graphics.TOP | Graphics.LEFT);
				penX += step;
			}
		}
		// Restores the full clip for the callers' later drawing.
		g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
	}

	/**
	 * Draws the header wheels, the bar at menuOffsetY and the menu label; the menu, settings and
	 * instruction screens all use it.
	 */
	private void drawMenuFrame(Graphics g) {
		g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
		// lave koliesko
		leftWheelSprite.setFrame(menuFrame);
		leftWheelSprite.setPosition(menuXA, menuY + menuOffsetY);
		leftWheelSprite.paint(g);

		// prave koliesko
		rightWheelSprite.setFrame(menuFrame);
		rightWheelSprite.setPosition(menuXB, menuY + menuOffsetY);
		rightWheelSprite.paint(g);

		g.drawImage(menuImage, centerX, menuOffsetY, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		// The label clip confines the outgoing and incoming labels to the strip inside the bar.
		g.setClip(0, menuHeaderOffset + menuOffsetY, DISPLAY_WIDTH, menuTextHeight);
		font.drawString(
			g,
			centerX - (font.stringWidth(menuLabels[selectedMenuItem]) >> 1),
			menuHeaderOffset + menuOffsetY + scrollPixelOffset,
			menuLabels[selectedMenuItem]
		);

		// The incoming label is drawn only during a slide, nextLabelOffset away from the current
		// label.
		if (labelUpHeld || labelDownHeld) {
			font.drawString(
				g,
				centerX - (font.stringWidth(menuLabels[nextMenuItem]) >> 1),
				menuHeaderOffset + menuOffsetY + scrollPixelOffset + nextLabelOffset,
				menuLabels[nextMenuItem]
			);
		}
	}

	private void drawMenuBackground(Graphics g) {
		g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
		g.drawImage(menuBackground, 0, 0, 0);
	}

	/**
	 * Draws the menu background, then the instruction panel rising from behind the bar by
	 * instructionScroll, then the wrapped text clipped to the panel, and finally the header bar
	 * over everything.
	 */
	private void drawInstructionScreen(Graphics g) {
		drawMenuBackground(g);
		// Clipping above the bar hides the part of the panel still below it.
		g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT - menuHeight);
		// Anchor 17 is Graphics.TOP | Graphics.HCENTER.
		g.drawImage(
			menuSubItemImage,
			centerX,
			DISPLAY_HEIGHT - menuHeight - subItemHeight + instructionScroll,
			17
		);

		scrollCounter = 0;
		// Stacks middle tiles (frame 1) upward from the panel base, one per instructionSpacing,
		// while the count times the spacing is below itemListHeight. With a spacing of 40, that
		// gives 4 tiles, at 40, 80, 120 and 160 pixels above the base.
		while (scrollCounter * instructionSpacing < itemListHeight) {
			scrollCounter++;
			instructionSprite.setFrame(1);
			instructionSprite.setPosition(
				centerX - halfMenuWidth,
				DISPLAY_HEIGHT - menuHeight - subItemHeight + instructionScroll - (scrollCounter * instructionSpacing)
			);
			instructionSprite.paint(g);
		}
		// Frame 2 is drawn at the panel base, and frame 0 is drawn itemListHeight +
		// instructionSpacing above it.
		instructionSprite.setFrame(2);
		instructionSprite.setPosition(
			centerX - halfMenuWidth,
			DISPLAY_HEIGHT - menuHeight - subItemHeight + instructionScroll
		);
		instructionSprite.paint(g);

		instructionSprite.setFrame(0);
		instructionSprite.setPosition(
			centerX - halfMenuWidth,
			DISPLAY_HEIGHT - menuHeight - subItemHeight + instructionScroll - (itemListHeight + instructionSpacing)
		);
		instructionSprite.paint(g);

		// Wrapped instruction text, clipped to the visible part of the panel
		int textX = centerX - (instructionWidth >> 1) + 5;
		// listScroll is 0 or negative, so adding it moves the text up inside the clip.
		int textY = DISPLAY_HEIGHT - menuHeight - subItemHeight + instructionScroll - (itemListHeight + instructionSpacing) + 4 + listScroll;
		int panelTop = DISPLAY_HEIGHT - menuHeight - subItemHeight + instructionScroll
				- (itemListHeight + instructionSpacing) + 4;
		// While panelTop is no lower than itemListHeight, the clip spans the full text area plus
		// one lineSpacing. Otherwise its height shrinks as instructionScroll grows.
		if (panelTop <= itemListHeight) {
			g.setClip(
				centerX - (instructionWidth >> 1) + 5,
				panelTop,
				instructionWidth - 6,
				itemListHeight + lineSpacing
			);
		} else {
			g.setClip(
				centerX - (instructionWidth >> 1) + 5,
				panelTop,
				instructionWidth - 6,
				subItemHeight + itemListHeight - instructionScroll
			);
		}
		g.setFont(textWrapper.font);
		int lineHeight = font.getHeight();
		// linesPerPage is the number of whole lines that fit in itemListHeight.
		textWrapper.linesPerPage = itemListHeight / lineHeight;
		// The last two wrapped lines are not drawn.
		int lineCount = instructionLines.size() - 2;
		if (lineCount >= textWrapper.linesPerPage) {
			for (int i = 0; i < lineCount; i++) {
				// Each line is drawn through textWrapper, and styled chooses between its styled
				// drawing and its plain drawing.
				if (textWrapper.styled) {
					textWrapper.drawStyledLine(instructionLines.elementAt(i).toString(), textX, textY, i, i, 0, g);
				} else if (!textWrapper.styled) {
					TextWrapper.drawLine(instructionLines.elementAt(i).toString(), textX, textY, g);
				}
				textY += lineHeight;
			}
		} else {
			for (int i = 0; i < lineCount; i++) {
				if (textWrapper.styled) {
					textWrapper.drawStyledLine(instructionLines.elementAt(i).toString(), textX, textY, i, i, 0, g);
				} else if (!textWrapper.styled) {
					TextWrapper.drawLine(instructionLines.elementAt(i).toString(), textX, textY, g);
				}
				textY += lineHeight;
			}
		}
		g.setFont(textWrapper.font);

		g.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
		// The bar is drawn last so that it sits over the lowered panel.
		drawMenuFrame(g);
	}

	/**
	 * Draws the result backdrops and table, then the three result lines in the font2 glyphs, then
	 * animated covers over every character not yet revealed.
	 */
	private void drawResultScreen(Graphics graphics) {
		int lineIdx;
		int charIdx;
		System.out.println("1");
		graphics.drawImage(resultBackdrop, 0, 0, 0);
		graphics.drawImage(
			resultTableImage,
			0,
			resultBackdrop.getHeight(),
			0
		);
		graphics.drawImage(
			resultBackdropAlt,
			0,
			resultBackdrop.getHeight() + resultTableImage.getHeight(),
			0
		);
		// The highlight is right-aligned at x 230 on the top edge of the table.
		graphics.drawImage(
			resultHighlightImage,
			230,
			resultBackdrop.getHeight(),
			Graphics.RIGHT | Graphics.TOP
		);
		fontStrip = fontImage2;
		glyphCharset = "ABCDEFGHIJKLMNOPQRSTUVWXYZÁÀÄÅÂÃÇČÉÈËÊÍÏÎĽŇÑÓÒÖÔÕŘŔŠŤÚÙŮUUÝŽ0123456789";
		// font2.png is read as 10 glyph columns by 7 rows, so each glyph is one tenth of the sheet
		// width and one seventh of its height.
		charsPerRow = 10;
		glyphWidth = fontStrip.getWidth() / charsPerRow;
		glyphHeight = fontStrip.getHeight() / 7;
		drawBitmapText(
			resultLinesX,
			resultLinesY,
			resultLines[0],
			resultCharScale,
			graphics
		);
		drawBitmapText(
			resultLinesX,
			resultLinesY + resultLineSpacing,
			resultLines[1],
			resultCharScale,
			graphics
		);
		drawBitmapText(
			resultLinesX,
			resultLinesY + (2 * resultLineSpacing),
			resultLines[2],
			resultCharScale,
			graphics
		);
		lineIdx = 0;
		// Cover the characters that are not revealed yet with the animation
		while (lineIdx < 3) {
			charIdx = 0;
			while (charIdx < 10) {
				// '-' cells show skulls and are never covered.
				if (resultLines[lineIdx].charAt(charIdx) != '-') {
					if (lineIdx >= revealLine
							&& ((lineIdx == revealLine && charIdx >= revealChar) || lineIdx > revealLine)) {

						// Adding the column to animTick gives neighbouring covers different frames
						// of the four-frame sheet.
						resultAnimSprite.setFrame((charIdx + animTick) % 4);
						resultAnimSprite.setPosition(
							resultLinesX + (charIdx * resultCharSpacing) + 1,
							resultLinesY + (lineIdx * resultLineSpacing) + 1
						);
						resultAnimSprite.paint(graphics);
					}
				}
				charIdx++;
			}
			lineIdx++;
		}
	}

	/**
	 * Clears the buffer to black, draws either the loading panel or the screen for screenState,
	 * and then flushes the buffer to the display.
	 */
	private void renderScreen() {
		Graphics target;
		target = getGraphics();
		target.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
		target.setColor(0x000000);
		target.fillRect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
		if (loading) {
			target.drawImage(instructionImage, centerX, 160, Graphics.HCENTER | Graphics.VCENTER);
			// The loading panel is the instruction image with the localised LOADING text centred
			// at y 160.
			font.drawString(
				target,
				centerX - (font.stringWidth(textTable.lookup("LOADING")) >> 1),
				160 - (font.getHeight() >> 1),
				textTable.lookup("LOADING")
			);
		} else {
			/*
			 * Current screen rendering
			 */
			switch (screenState) {
				case 0:
					target.setColor(0);
					target.fillRect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);

					target.setColor(0xffffff);
					target.setFont(bodyFont);
	
					font.drawString(
						target,
						centerX - (font.stringWidth(textTable.lookup("ENABLE_SOUNDS")) >> 1),
						160,
						textTable.lookup("ENABLE_SOUNDS")
					);
	
					// YES sits at the bottom left and NO at the bottom right, matching the soft
					// left and soft right handlers in keyPressed.
					font.drawString(
						target,
						0,
						DISPLAY_HEIGHT - font.getHeight(),
						textTable.lookup("YES")
					);
	
					font.drawString(
						target,
						DISPLAY_WIDTH - font.stringWidth(textTable.lookup("NO")),
						DISPLAY_HEIGHT - font.getHeight(),
						textTable.lookup("NO")
					);
					break;
				case 1:
					target.setColor(0);
					target.fillRect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
					if (splashImage != null) {
						target.drawImage(splashImage, 0, 0, 0);
					}
					break;
				case 2:
					if (menuReady) {
						drawMenuBackground(target);
						drawMenuFrame(target);
					}
					break;
				case 3:
					drawMenuBackground(target);
					// The settings rows rise above the panel as settingsScrollY falls to 0, and
					// the clip hides whatever is still behind the bar.
					target.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT - menuHeight);
					target.drawImage(
						menuSubItemImage,
						centerX,
						DISPLAY_HEIGHT - menuHeight - subItemHeight + settingsScrollY,
						17
					);

					// Row i, counting from 0, is drawn (settingsCount - i) half item heights above
					// the panel top, so row 1 is the highest. The cursor frame is 1 for the
					// selected row, and the text is centred in the half-height row.
					for (int i = 0; i < settingsCount; i++) {
						if (selectedSetting == i + 1) {
							menuCursorSprite.setFrame(1);
						} else {
							menuCursorSprite.setFrame(0);
						}

						menuCursorSprite.setPosition(
							centerX - halfMenuWidth,
							DISPLAY_HEIGHT - menuHeight - subItemHeight - (settingsCount - i) * (menuItemHeight >> 1) + settingsScrollY
						);
						menuCursorSprite.paint(target);

						target.setColor(0xffffff);
						font.drawString(
							target,
							centerX - (font.stringWidth(settingLabels[i + 1] + " " + settingValues[i + 1]) >> 1),
							DISPLAY_HEIGHT - menuHeight - subItemHeight - (settingsCount - i) * (menuItemHeight >> 1) + settingsScrollY
								+ (menuItemHeight >> 2) - (font.getHeight() >> 1),
							settingLabels[i + 1] + " " + settingValues[i + 1]
						);
					}

					drawMenuFrame(target);
					break;
				case 4:
					target.setColor(0);
					target.fillRect(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
					if (logoImage != null) {
						target.drawImage(logoImage, centerX, 160, Graphics.HCENTER | Graphics.VCENTER);
					}
					break;
				case 5:
					drawInstructionScreen(target);
					break;
				case 6:
					// Draws from back to front: background, upper wheels, shadow wheels, backdrop,
					// label box, value box, field sprites, highlight, label and value text, and
					// finally the header wheels and bar.
					if (mainReady) {
						target.drawImage(mainBackground, 0, 0, 0);
						target.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
						wheelUpSpriteA.setFrame(mainWheelFrame);
						wheelUpSpriteA.setPosition(wheelLeftX, wheelUpY + mainOffsetY);
						wheelUpSpriteA.paint(target);

						wheelUpSpriteB.setFrame(mainWheelFrame);
						wheelUpSpriteB.setPosition(wheelRightX, wheelUpY + mainOffsetY);
						wheelUpSpriteB.paint(target);

						wheelShadowSpriteB.setFrame(mainWheelFrame);
						wheelShadowSpriteB.setPosition(mainXA, mainYA + mainOffsetY);
						wheelShadowSpriteB.paint(target);

						wheelShadowSpriteA.setFrame(mainWheelFrame);
						wheelShadowSpriteA.setPosition(mainXB, mainYB + mainOffsetY);
						wheelShadowSpriteA.paint(target);
						target.drawImage(mainBackdrop, centerX, mainOffsetY + mainBackdropY, Graphics.TOP | Graphics.HCENTER);
						target.drawImage(mainItemImageAlt, centerX, mainOffsetY + dateFieldY, Graphics.TOP | Graphics.HCENTER);
						target.drawImage(mainItemImage, centerX, mainOffsetY + mainItem2Y, Graphics.TOP | Graphics.HCENTER);

						// The eight fields are laid out itemSpacingX apart starting from
						// mainItemStartX, so their x runs from 28 to 196. fieldFrames is 1-based,
						// hence i + 1.
						for (int i = 0; i < 8; i++) {
							fieldSprite.setFrame(fieldFrames[i + 1]);
							if (selectedField == i + 1) {
								fieldSprite.setPosition(
									mainItemStartX + (i * itemSpacingX),
									mainOffsetY + itemRowY + (1 - animPhase)
								);
							} else {
								fieldSprite.setPosition(
									mainItemStartX + (i * itemSpacingX),
									mainOffsetY + itemRowY
								);
							}
							fieldSprite.paint(target);
						}
						target.drawImage(
							mainHighlightImage,
							mainHighlightX,
							mainOffsetY + mainHighlightY,
							0
						);

						font.drawString(
							target,
							centerX - (font.stringWidth(fieldLabels[selectedField]) >> 1),
							mainOffsetY
								+ dateFieldY
								+ ((mainItemImageAlt.getHeight() >> 1) - (font.getHeight() >> 1)),
							fieldLabels[selectedField]
						);

						font.drawString(
							target,
							centerX - (font.stringWidth(fieldValueText) >> 1),
							mainOffsetY
								+ mainItem2Y
								+ ((mainItemImage.getHeight() >> 1) - (font.getHeight() >> 1)),
								fieldValueText
						);

						// The header reuses the menu's wheels and bar and adds two side wheels at
						// mirrored x positions plus one more wheel, all turning with menuFrame.
						target.setClip(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
						leftWheelSprite.setFrame(menuFrame);
						leftWheelSprite.setPosition(
							centerX - wheelSpacing - halfWheelWidth,
							menuY + menuOffsetY
						);
						leftWheelSprite.paint(target);

						rightWheelSprite.setFrame(menuFrame);
						rightWheelSprite.setPosition(
							centerX + wheelSpacing - halfWheelWidth,
							menuY + menuOffsetY
						);
						rightWheelSprite.paint(target);

						sideSpriteA.setFrame(menuFrame);
						sideSpriteA.setPosition(
							centerX - (wheelSpacing + sideSpriteX) - halfWheelWidth,
							menuY + sideSpriteY + menuOffsetY
						);
						sideSpriteA.paint(target);
						sideSpriteA.setFrame(menuFrame);
						sideSpriteA.setPosition(
							centerX + (wheelSpacing + sideSpriteX) - halfWheelWidth,
							menuY + sideSpriteY + menuOffsetY
						);
						sideSpriteA.paint(target);
						wheelSprite2.setFrame(menuFrame);
						wheelSprite2.setPosition(
							centerX + (wheelSpacing + pinOffsetX) - halfWheelWidth,
							menuY + pinOffsetY + menuOffsetY
						);
						wheelSprite2.paint(target);
						target.drawImage(menuImage, centerX, menuOffsetY, Graphics.TOP | Graphics.HCENTER);
						target.setColor(0xffffff);
						target.setClip(
							0,
							menuHeaderOffset + menuOffsetY,
							DISPLAY_WIDTH,
							menuTextHeight
						);
					}
					break;
				case 7:
					// keyPressed clears resultReady under the same lock before it frees the
					// result images, so they are never freed while this draws them.
					synchronized (this) {
						if (resultReady) {
							drawResultScreen(target);
						}
					}
					break;
				default:
					break;
			}
		}

		flushGraphics();
	}


	/**
	 * Loops while gameThread still refers to the running thread. Each pass sleeps 50 ms, skips
	 * itself if less than 40 ms have passed since the last frame ended, updates the current
	 * screen, renders, and then sleeps sleepMs more.
	 */
	public final void run() {
		Thread myThread;

		for (myThread = Thread.currentThread(); myThread == gameThread; ) {
			try {
				Thread.sleep(50);
			} catch (Exception ignore) {}
			if (System.currentTimeMillis() - lastFrameTime < 40) {
				continue;
			}
			Thread.yield();
			// Only the up and down bits are read here; left, right and FIRE act at once in
			// keyPressed.
			upHeld = (keyState & 0x2) != 0;
			downHeld = (keyState & 0x40) != 0;
			switch (screenState) {
				case 2: {
					// The menu track starts on the first frame that has a music volume above 0
					// while startMenuMusic is set.
					if (musicVolume > 0 && startMenuMusic) {
						SoundPlayer.setMusicVolume(musicVolume);
						soundPlayer.playTrack("/vazna.mid", -1);
						startMenuMusic = false;
					}

					// The up and down menu slides exclude each other, and up is checked first.
					if (scrollUpHeld) {
						scrollMenu(1);
					} else if (scrollDownHeld) {
						scrollMenu(-1);
					}

					// The outgoing and incoming menu labels slide together. The switch completes
					// once the offset would exceed twice the body font height, which matches
					// nextLabelOffset set in keyPressed.
					if (labelUpHeld || labelDownHeld) {
						if (labelUpHeld) {
							scrollPixelOffset -= labelScrollStep;
							turnMenuWheels(1);
						} else {
							scrollPixelOffset += labelScrollStep;
							turnMenuWheels(-1);
						}

						if (Math.abs(scrollPixelOffset) + labelScrollStep
								> (bodyFont.getHeight() << 1)) {
							labelUpHeld = false;
							labelDownHeld = false;
							selectedMenuItem = nextMenuItem;
							scrollPixelOffset = 0;
						}
					}
					break;
				}
				case 3: {
					if (musicVolume > 0 && startMenuMusic) {
						SoundPlayer.setMusicVolume(musicVolume);
						soundPlayer.playTrack("/vazna.mid", -1);
						startMenuMusic = false;
					}

					if (settingsUpHeld) {
						scrollSettings(1);
					} else if (settingsDownHeld) {
						scrollSettings(-1);
					}
					break;
				}
				case 4: {
					nowTime = System.currentTimeMillis();
					// After introDelay ms the logo is freed and the splash is loaded. An
					// IOException leaves splashImage null, and renderScreen then skips drawing it.
					if (nowTime - stateStartTime > introDelay) {
						logoImage = null;
						System.gc();
						try {
							splashImage = Image.createImage("/splash.png");
						} catch (IOException e) {
						}
						screenState = 1;
						stateStartTime = System.currentTimeMillis();
					}
					break;
				}
				case 5: {
					if (listUpHeld) {
						scrollInstructions(1);
					} else if (listDownHeld) {
						scrollInstructions(-1);
					}

					if (upHeld && Math.abs(listScroll) < Math.abs((instructionLines.size() - 1) * font.getHeight()) - itemListHeight) {
						listScroll -= 3;
					}

					if (downHeld && listScroll < 0) {
						listScroll += 3;
					}
					break;
				}
				case 6: {
					// Each flag drives one slide per frame until its method clears it. The right
					// and up slides run together on entry, and the left and down slides run
					// together after FIRE.
					if (fieldRightHeld) {
						scrollMainHeader(1);
					}
					if (fieldLeftHeld) {
						scrollMainHeader(-1);
					}

					if (fieldUpHeld) {
						scrollMainMenu(1);
					}
					if (fieldDownHeld) {
						scrollMainMenu(-1);
					}

					// animTick counts from 1 to 6 and then wraps to 0. animPhase rises on ticks 1
					// to 3 and falls on ticks 4 to 6, so starting from 0 it goes 1, 2, 3, 2, 1, 0.
					if (animTick == 6) {
						animTick = 0;
					} else if (++animTick <= 3) {
						animPhase++;
					} else {
						animPhase--;
					}

					// Holding up or down changes the value every second frame. A change sets the
					// count to 2, the same frame lowers it to 1, the next frame lowers it to 0,
					// and the frame after that changes the value again.
					if (keyRepeatCount == 0) {
						if (upHeld) {
							changeDateField(1);
							keyRepeatCount = 2;
						}
						if (downHeld) {
							changeDateField(-1);
							keyRepeatCount = 2;
						}
					}
					if (keyRepeatCount > 0) {
						keyRepeatCount--;
					}

					// Day and month get a leading zero below 10, and gender, mode and smoker map
					// to localised words.
					switch (selectedField) {
						case 1:
							if (userValues[selectedField] < 10) {
								fieldValueText = "0" + userValues[selectedField];
							} else {
								fieldValueText = "" + userValues[selectedField];
							}
							break;
						case 2:
							if (userValues[selectedField] < 10) {
								fieldValueText = "0" + userValues[selectedField];
							} else {
								fieldValueText = "" + userValues[selectedField];
							}
							break;
						case 3:
							fieldValueText = "" + userValues[selectedField];
							break;
						case 4:
							if (userValues[selectedField] == 1) {
								fieldValueText = textTable.lookup("MAN");
							} else {
								fieldValueText = textTable.lookup("WOMAN");
							}
							break;
						case 5:
							if (userValues[selectedField] == 1) {
								fieldValueText = textTable.lookup("OPTIMISTIC");
							} else if (userValues[selectedField] == 2) {
								fieldValueText = textTable.lookup("NORMAL");
							} else {
								fieldValueText = textTable.lookup("SADISTIC");
							}
							break;
						case 6:
							if (userValues[selectedField] == 1) {
								fieldValueText = textTable.lookup("YES");
							} else {
								fieldValueText = textTable.lookup("NO");
							}
							break;
						case 7:
							if (metricUnits) {
								fieldValueText = userValues[selectedField]
										+ " " + textTable.lookup("CM");
							} else {
								// Centimetres times 100 / 254 gives whole inches: 180 cm gives 70,
								// which is shown as 5 ft 10 in.
								int inches = (userValues[selectedField] * 100)
										/ 254;
								int foot = inches / 12;
								fieldValueText = foot + " "
										+ textTable.lookup("FT") + " "
										+ (inches - (foot * 12)) + " "
										+ textTable.lookup("IN");
							}
							break;
						case 8:
							if (metricUnits) {
								fieldValueText = userValues[selectedField]
										+ " " + textTable.lookup("KG");
							} else {
								// Kilograms times 2.2 with integer arithmetic, so 80 becomes 176
								// pounds.
								fieldValueText = (userValues[selectedField] * 22) / 10
										+ " " + textTable.lookup("LB");
							}
							break;
						default:
							break;
					}
					break;
				}
				case 7: {
					if (musicVolume > 0 && startResultMusic) {
						SoundPlayer.setMusicVolume(musicVolume);
						soundPlayer.playTrack("/DeathClock1.mid", -1);
						startResultMusic = false;
					}

					// One character is revealed every 6 frames. After line 2, character 9,
					// revealLine becomes 3 and the reveal stops, so the 30 cells take about 180
					// frames.
					if (animTick == 5) {
						animTick = 0;

						if (revealLine <= 2) {
							if (revealChar == 9) {
								revealChar = 0;
								revealLine++;
							} else {
								revealChar++;
							}
						}
					} else {
						animTick++;
					}
					break;
				}
				case 1: {
					nowTime = System.currentTimeMillis();
					// After the splash timeout, the menu assets load and the menu starts below the
					// screen (DISPLAY_HEIGHT + menuHeight). scrollUpHeld, which starts true, then slides it
					// up.
					if (nowTime - stateStartTime > splashDelay) {
						splashImage = null;
						System.gc();
						loadMenuImages();
						screenState = 2;
						menuOffsetY = DISPLAY_HEIGHT + menuHeight;
					}
					break;
				}
				default:
					break;
			}

			// Rendering happens on every pass, after the state update.
			renderScreen();
			try {
				Thread.sleep(sleepMs);
			} catch (Throwable ignore) {}
			lastFrameTime = System.currentTimeMillis();
		}
	}

	/**
	 * direction 1 slides the menu up until its top is 2 pixels above DISPLAY_HEIGHT - menuHeight.
	 * direction -1 slides it down off the screen and then swaps the menu assets for the data-entry
	 * screen.
	 */
	private void scrollMenu(int direction) {
		// The bar snaps to rest once one more step would carry it past that point, and
		// scrollUpHeld is then cleared. Each step before that turns the wheels forward.
		if (direction == 1) {
			if (((DISPLAY_HEIGHT - menuHeight) - 2) > menuOffsetY - smallScrollStep) {
				menuOffsetY = (DISPLAY_HEIGHT - menuHeight) - 2;
				scrollUpHeld = false;
				scrollCounter = 0;
			} else {
				menuOffsetY -= smallScrollStep;
				turnMenuWheels(1);
			}
		} else {
			// Once the bar would pass DISPLAY_HEIGHT + menuHeight it is fully hidden, and the swap
			// to data entry begins.
			if ((DISPLAY_HEIGHT + menuHeight) < (menuOffsetY + smallScrollStep)) {
				menuOffsetY = DISPLAY_HEIGHT + menuHeight;
				mainOffsetY = -(mainBackdropHeight + 5);
				scrollDownHeld = false;

				// Shows a loading frame, drops the menu assets, and then shows the loading frame
				// again before the blocking loads.
				loading = true;
				renderScreen();

				menuBackground = null;
				menuImage = null;
				menuSubItemImage = null;
				menuCursorSprite = null;
				leftWheelSprite = null;
				rightWheelSprite = null;
				menuReady = false;

				loading = true;
				renderScreen();

				try {
					// menuImage is loaded again because the data-entry header draws the same bar.
					menuImage = Image
							.createImage("/menu1.png");
					mainHighlightImage = Image
							.createImage("/main_lesk24.png");
					wheelLeftImage = Image
							.createImage("/koleso_left1.png");
					wheelRightImage = Image
							.createImage("/koleso_right1.png");
					wheelUpA = Image
							.createImage("/koleso_up1.png");
					wheelUpB = Image
							.createImage("/koleso_up2.png");
					wheelLargeImage = Image
							.createImage("/koleso1_3.png");
					wheelShadowA = Image
							.createImage("/koleso_shadow1.png");
					wheelShadowB = Image
							.createImage("/koleso_shadow2.png");
					wheelImage2 = Image
							.createImage("/koleso2.png");

					mainItemImage = Image
							.createImage("/main_polozka1.png");
					mainItemImageAlt = Image
							.createImage("/main_polozka.png");
					skullImage = Image
							.createImage("/main_skull.png");
					mainBackground = Image
							.createImage("/main_background.png");
					mainBackdrop = Image
							.createImage("/main_podklad.png");

					leftWheelSprite = new Sprite(
							wheelLeftImage,
							wheelLeftImage.getWidth() / 3,
							wheelLeftImage.getHeight()
					);
					rightWheelSprite = new Sprite(
							wheelRightImage,
							wheelRightImage.getWidth() / 3,
							wheelRightImage.getHeight()
					);
					wheelUpSpriteA = new Sprite(
							wheelUpA,
							wheelUpA.getWidth() / 3,
							wheelUpA.getHeight()
					);
					wheelUpSpriteB = new Sprite(
							wheelUpB,
							wheelUpB.getWidth() / 3,
							wheelUpB.getHeight()
					);
					wheelSprite2 = new Sprite(
							wheelImage2,
							wheelImage2.getWidth() / 3,
							wheelImage2.getHeight()
					);
					sideSpriteA = new Sprite(
							wheelLargeImage,
							wheelLargeImage.getWidth() / 3,
							wheelLargeImage.getHeight()
					);
					wheelShadowSpriteA = new Sprite(
							wheelShadowA,
							wheelShadowA.getWidth() / 3,
							wheelShadowA.getHeight()
					);
					wheelShadowSpriteB = new Sprite(
							wheelShadowB,
							wheelShadowB.getWidth() / 3,
							wheelShadowB.getHeight()
					);
					// The skull sheet holds two field frames side by side.
					fieldSprite = new Sprite(
							skullImage,
							skullImage.getWidth() >> 1,
							skullImage.getHeight()
					);

				} catch (IOException e2) {
					System.out.println("Chyba prinacitani hry");
				}

				// Uvolnenie obrazov z pamate
				wheelLeftImage = null;
				wheelRightImage = null;
				wheelUpA = null;
				wheelUpB = null;
				wheelLargeImage = null;
				wheelShadowA = null;
				wheelShadowB = null;
				wheelImage2 = null;
				skullImage = null;

				System.gc();

				// mainReady is set only after every data-entry sprite and image has been assigned,
				// because renderScreen state 6 draws nothing until it is set.
				mainReady = true;
				loading = false;
				// Stopping the music re-arms startMenuMusic, so the menu track starts again on the
				// next visit to the menu.
				if (musicVolume > 0) {
					SoundPlayer.stopMusic();
					startMenuMusic = true;
					logMessage("menuMusic :" + startMenuMusic);
				}

				if (soundVolume > 0) {
					soundPlayer.playEffect(1, 0, 0);
				}

				// Entering data entry starts two slides at once: the content moves down into view
				// and the header bar moves up.
				screenState = 6;
				fieldUpHeld = true;fieldRightHeld = true;
			
				scrollCounter = 0;
			} else {
				menuOffsetY += smallScrollStep;
				turnMenuWheels(-1);
			}
		}
	}

	/**
	 * Direction 1 cycles menuFrame 0, 1, 2, 0, and any other direction cycles it backward 0, 2, 1,
	 * 0.
	 */
	private static void turnMenuWheels(int direction) {
		if (direction == 1) {
			if (menuFrame == 2) {
				menuFrame = 0;
			} else {
				menuFrame++;
			}
		} else {
			if (menuFrame == 0) {
				menuFrame = 2;
			} else {
				menuFrame--;
			}
		}
	}

	/**
	 * Follows the same cycle as turnMenuWheels, but for mainWheelFrame.
	 */
	private static void turnMainWheels(int direction) {
		if (direction == 1) {
			if (mainWheelFrame == 2) {
				mainWheelFrame = 0;
			} else {
				mainWheelFrame++;
			}
		} else {
			if (mainWheelFrame == 0) {
				mainWheelFrame = 2;
			} else {
				mainWheelFrame--;
			}
		}
	}

	/**
	 * Direction 1 slides the settings up until settingsScrollY would drop below 0, then snaps it
	 * to 0. Any other direction slides them down, and once they are hidden it returns to the menu
	 * with the first row selected again.
	 */
	private void scrollSettings(int direction) {
		if (direction == 1) {
			if (settingsScrollY - settingsScrollStep < 0) {
				settingsUpHeld = false;
				settingsScrollY = 0;
			} else {
				settingsScrollY -= settingsScrollStep;
				turnMenuWheels(1);
			}
		} else if (settingsScrollY + settingsScrollStep
				> subItemHeight + (settingsCount * (menuItemHeight >> 1))) {
			settingsDownHeld = false;
			settingsScrollY = subItemHeight + (settingsCount * (menuItemHeight >> 1));
			screenState = 2;
			selectedSetting = 1;
		} else {
			settingsScrollY += settingsScrollStep;
			turnMenuWheels(-1);
		}
	}

	/**
	 * Follows the same pattern for the instruction panel: up stops at 0, and down stops at
	 * subItemHeight + itemListHeight and returns to the menu.
	 */
	private void scrollInstructions(int direction) {
		if (direction == 1) {
			if (instructionScroll - settingsScrollStep < 0) {
				listUpHeld = false;
				instructionScroll = 0;
			} else {
				instructionScroll -= settingsScrollStep;
				turnMenuWheels(1);
			}
		} else if (instructionScroll + settingsScrollStep
				> subItemHeight + itemListHeight) {
			listDownHeld = false;
			instructionScroll = subItemHeight + itemListHeight;
			screenState = 2;
		} else {
			instructionScroll += settingsScrollStep;
			turnMenuWheels(-1);
		}
	}

	/**
	 * Reads userValues and the current year, then writes the date fields, the three result lines
	 * and the two backdrop images. With the default day 1, month 1 and year 2000, dateSum is 1 * 1
	 * + 2000 = 2001, and its digit sum is 3.
	 */
	private void computeResult() {
		// Digit sum of day * month + year
		hoursValue = 0;
		dateSum = userValues[1] * userValues[2] + userValues[3];
		while (dateSum > 0) {
			hoursValue += dateSum % 10;
			dateSum /= 10;
		}
		// The loop leaves dateSum at 0 for any positive input, so the subtracted term is 0
		// here. With the defaults, hoursValue = 3*365 + 3 = 1098.
		hoursValue = Math.abs(hoursValue * 365 - (dateSum % 1000)) + hoursValue;

		// Nastavenie spravneho dna a mesiaca
		dayNumber = 1;
		monthNumber = 1;
		deathYear = 0;

		// Base days for the selected gender
		lifeDays = genderBaseDays[userValues[4]];

		// BMI = weight / height^2, rounded
		bmiBucket = (userValues[8] * 100000) / (userValues[7] * userValues[7]);

		// Rounds half up on the last digit, so 246 becomes 25 and 244 becomes 24.
		if (bmiBucket % 10 > 4) {
			bmiBucket = (bmiBucket/10) + 1;
		} else {
			bmiBucket = (bmiBucket/10);
		}

		// A BMI of 40 or more costs 3650 days. A BMI from 26 to 39 costs 243 days per point above
		// 25, so 31 costs 6 * 243 = 1458 days.
		if (bmiBucket >= 40) {
			lifeDays -= 3650;
		} else if (bmiBucket > 25) {
			lifeDays -= ((bmiBucket % 25) * 243);
		}

		// Years since birth
		yearsDiff = Calendar.getInstance().get(Calendar.YEAR)
				- userValues[3];

		// Smokers (value 1) lose 365 days for every full 5 years since birth, so 25 years costs
		// 1825 days.
		if (userValues[6] == 1) {
			lifeDays -= ((yearsDiff / 5) * 365);
		}

		// Mode 1 adds hoursValue and mode 3 subtracts it. Mode 2 adds or subtracts hoursValue / 6
		// depending on whether that quotient is even; with hoursValue 1098 the quotient is 183,
		// which is odd, so 183 days are subtracted.
		if (userValues[5] == 1) {
			lifeDays += hoursValue;
		} else if (userValues[5] == 3) {
			lifeDays -= hoursValue;
		} else {
			if ((hoursValue / 6) % 2 == 0) {
				lifeDays += (hoursValue / 6);
			} else {
				lifeDays -= (hoursValue / 6);
			}
		}

		// Splits lifeDays into a year and a day-of-year. Every month step subtracts that month's
		// length. For example, 100 days gives 69, 41 and then 10, so the date is day 10 of month
		// 4. A day count that is a multiple of 365 leaves dayNumber at 0.
		deathYear = userValues[3] + (lifeDays / 365);
		dayNumber = (lifeDays % 365);
		while (dayNumber > monthLengths[monthNumber]) {
			dayNumber -= monthLengths[monthNumber];
			monthNumber++;
		}

		// Nastavenie vysledkovych hodnot
		resultLines[0] = "";
		// drawResultScreen reads charAt(0..9) of every line, so each line must be at least 10
		// characters. The year is padded with zeros to four digits, so "DD-MM-YYYY" is 10.
		String yearText = "" + deathYear;
		while (yearText.length() < 4) {
			yearText = "0" + yearText;
		}
		if (dayNumber < 10) {
			resultLines[0] = "0" + dayNumber + "-";
		} else {
			resultLines[0] = "" + dayNumber + "-";
		}

		if (monthNumber < 10) {
			resultLines[0] += "0" + monthNumber + "-" + yearText;
		} else {
			resultLines[0] += monthNumber + "-" + yearText;
		}

		lifeDays = lifeDays / 365;

		// Nastavenie AM alebo PM
		if ((hoursValue % 10) > 5) {
			amPmText = "AM";
		} else {
			amPmText = "PM";
		}

		// The years label is padded with '-' to 5 characters, or cut to 4 characters plus '.', and
		// a year count below 10 gets a leading zero, so that line 1 ("-" + years + "-" + label +
		// "-") comes to at least 10 characters.
		if (textTable.lookup("YEARS").length() < 5) {
			yearsLabel = textTable.lookup("YEARS");
			for (int i = 0; i < 5 - textTable.lookup("YEARS")
					.length(); i++) {
				yearsLabel += "-";
			}
		} else if (textTable.lookup("YEARS").length() == 5) {
			yearsLabel = textTable.lookup("YEARS");
		} else {
			yearsLabel = "";
			for (int i = 0; i < 4; i++) {
				yearsLabel += textTable.lookup("YEARS").charAt(i);
			}
			yearsLabel += ".";
		}

		if (lifeDays < 10) {
			resultLines[1] = "-0" + lifeDays + "-" + yearsLabel + "-";
		} else {
			resultLines[1] = "-" + lifeDays + "-" + yearsLabel + "-";
		}

		resultLines[2] = "-";
		if (hoursValue % 12 == 0) {
			resultLines[2] += 12 + "-";
		} else if (hoursValue % 12 < 10) {
			resultLines[2] += "0" + hoursValue % 12 + "-";
		} else {
			resultLines[2] += hoursValue % 12 + "-";
		}

		if (hoursValue % 60 < 10) {
			resultLines[2] += "0" + hoursValue % 60 + "-";
		} else {
			resultLines[2] += hoursValue % 60 + "-";
		}

		resultLines[2] += amPmText + "-";

		// The previous backdrops are released before the new pair loads.
		resultBackdrop = null;
		resultBackdropAlt = null;
		resultImagePathA = null;
		resultImagePathB = null;
		System.gc();

		// Vysledkove cesty k obrazkom
		int resultVariant;

		// Mode 1 uses variant 3, mode 2 uses variant 1 and mode 3 uses variant 2, while gender
		// picks the man or wom file set.
		if (userValues[5] == 1) {
			resultVariant = 3;
		} else if (userValues[5] == 2) {
			resultVariant = 1;
		} else {
			resultVariant = 2;
		}

		if (userValues[4] == 1) {
			resultImagePathA = "/vysled_man"+ resultVariant + "a.png";
			resultImagePathB = "/vysled_man"+ resultVariant + "b.png";
		} else {
			resultImagePathA = "/vysled_wom"+ resultVariant + "a.png";
			resultImagePathB = "/vysled_wom"+ resultVariant + "b.png";
		}

		try {
			resultBackdrop = Image
					.createImage(resultImagePathA);
			resultBackdropAlt = Image
					.createImage(resultImagePathB);
		} catch (IOException e) {
			logMessage( "Exception :" + e);
		}
	}

	/**
	 * Rewrites the settings value column from vibrationOn, soundVolume, musicVolume and
	 * metricUnits, and passes both volumes to SoundPlayer. It is called after each settings key.
	 */
	private void updateSettingValues() {
		if (vibrationOn == 1) {
			settingValues[vibrationRow] = textTable.lookup("ON");
		} else {
			settingValues[vibrationRow] = textTable.lookup("OFF");
		}

		if (soundVolume == 0) {
			settingValues[soundRow] = textTable.lookup("OFF");
		} else {
			settingValues[soundRow] = soundVolume + "%";
		}

		// Music at 0 stops the track and re-arms startMenuMusic, so raising the volume restarts
		// the track on the next menu frame.
		if (musicVolume == 0) {
			settingValues[musicRow] = textTable.lookup("OFF");
			SoundPlayer.stopMusic();
			startMenuMusic = true;
		} else {
			settingValues[musicRow] = musicVolume + "%";
		}

		if (metricUnits) {
			// The units row shows its current choice in its label.
			settingLabels[settingsCount - 1] = "cm,kg";
		} else {
			settingLabels[settingsCount - 1] = "ft,lb";
		}

		SoundPlayer.setMusicVolume(musicVolume);
		SoundPlayer.setSoundVolume(soundVolume);
	}

	/**
	 * Steps the selected field by delta (1 or -1) and wraps within its range: day 1-31, month
	 * 1-12, year 1-2200, gender and smoker 1-2, mode 1-3, and height and weight 1-250. Any other
	 * delta changes nothing.
	 */
	private void changeDateField(int delta) {
		switch (selectedField) {
			case 1:
				if (delta == 1) {
					if (userValues[selectedField] == 31) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 31;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 2:
				if (delta == 1) {
					if (userValues[selectedField] == 12) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 12;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 3:
				if (delta == 1) {
					if (userValues[selectedField] == 2200) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 2200;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 4:
				if (delta == 1) {
					if (userValues[selectedField] == 2) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 2;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 5:
				if (delta == 1) {
					if (userValues[selectedField] == 3) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 3;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 6:
				if (delta == 1) {
					if (userValues[selectedField] == 2) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 2;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 7:
				if (delta == 1) {
					if (userValues[selectedField] == 250) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 250;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			case 8:
				if (delta == 1) {
					if (userValues[selectedField] == 250) {
						userValues[selectedField] = 1;
					} else {
						userValues[selectedField] += 1;
					}
				} else if (delta == -1) {
					if (userValues[selectedField] == 1) {
						userValues[selectedField] = 250;
					} else {
						userValues[selectedField] -= 1;
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Direction 1 raises the data-entry header bar to rest. Any other direction lowers it, and
	 * once the bar is hidden the method swaps the data-entry assets for the result assets and
	 * opens the result screen.
	 */
	private void scrollMainHeader(int direction) {
		if (direction == 1) {
			if (DISPLAY_HEIGHT - menuHeight - 2 > menuOffsetY - smallScrollStep) {
				menuOffsetY = DISPLAY_HEIGHT - menuHeight - 2;
				fieldRightHeld = false;
				scrollCounter = 0;
			} else {
				menuOffsetY -= smallScrollStep;
				turnMenuWheels(1);
			}
		} else {
			if (DISPLAY_HEIGHT + menuHeight < menuOffsetY + smallScrollStep) {
				menuOffsetY = DISPLAY_HEIGHT + menuHeight;

				fieldLeftHeld = false;
				fieldDownHeld = false;
				// The reveal starts over from the first character.
				revealLine = 0;
				revealChar = 0;
				loading = true;
				renderScreen();
				mainHighlightImage = null;
				mainItemImage = null;
				mainItemImageAlt = null;
				skullImage = null;
				mainBackground = null;
				mainBackdrop = null;
				leftWheelSprite = null;
				rightWheelSprite = null;
				wheelUpSpriteA = null;
				wheelUpSpriteB = null;
				wheelSprite2 = null;
				sideSpriteA = null;
				wheelShadowSpriteA = null;
				wheelShadowSpriteB = null;
				fieldSprite = null;
				menuImage = null;
				System.gc();
				mainReady = false;

				loading = true;
				renderScreen();

				try {
					// Loads the table, the highlight, the font2 glyphs, the skull and the cover
					// sheet, which holds four frames side by side.
					resultTableImage = Image
							.createImage("/vysled_tabulka.png");
					resultHighlightImage = Image
							.createImage("/vysled_lesk24.png");
					fontImage2 = Image
							.createImage("/font2.png");
					resultSkullImage = Image.createImage(
							"/vysled_skull.png"
					);
					resultAnimImage = Image.createImage(
							"/vysled_anim.png"
					);
					resultAnimSprite = new Sprite(
							resultAnimImage,
							resultAnimImage.getWidth() >> 2,
							resultAnimImage.getHeight()
					);
				} catch (IOException e) {
					System.out
							.println("Chyba pri nacitani gamefinal");
				}
				resultAnimImage = null;
				System.gc();
				// computeResult runs before screenState becomes 7, so the result lines and
				// backdrops are in place when run() first draws the result.
				resultReady = true;
				loading = false;
				startResultMusic = true;
				computeResult();
				screenState = 7;
				// scrollUpHeld is set so that the menu slides in when the result screen returns to
				// it.
				scrollUpHeld = true;
				scrollCounter = 0;
			} else {
				menuOffsetY += smallScrollStep;
				turnMenuWheels(-1);
			}
		}
	}

	/**
	 * Content moves scrollStep pixels per frame, between 0 and -(mainBackdropHeight +
	 * wheelFrameWidth). The top wheels turn opposite to the scroll direction.
	 */
	private void scrollMainMenu(int direction) {
		// Stops at 0 once one more step would carry the content past it.
		if (direction == 1) {
			if (mainOffsetY + scrollStep > 0) {
				mainOffsetY = 0;
				fieldUpHeld = false;
				scrollCounter = 0;
			} else {
				mainOffsetY += scrollStep;
				turnMainWheels(-1);
			}
		} else if (direction == -1) {
			// The bound is checked before the step, so the offset can go past -(mainBackdropHeight
			// + wheelFrameWidth) by less than one step, and the next call sets it back to that
			// bound.
			if (mainOffsetY < -(mainBackdropHeight + wheelFrameWidth)) {
				mainOffsetY = -(mainBackdropHeight + wheelFrameWidth);
				fieldDownHeld = false;
				scrollCounter = 0;
			} else {
				mainOffsetY -= scrollStep;
				turnMainWheels(1);
			}
		}
	}

	/**
	 * Moves the selection by one field with wrap-around, loads that field's value box image
	 * main_polozka<n>.png, and sets the field's frame to 0.
	 */
	private void changeSelectedField(int direction) {
		if (direction == 1) {
			if (selectedField == 8) {
				selectedField = 1;
			} else {
				selectedField++;
			}
		} else if (direction == -1) {
			if (selectedField == 1) {
				selectedField = 8;
			} else {
				selectedField--;
			}
		}

		try {
			mainItemImage = Image
					.createImage("/main_polozka" + selectedField + ".png");
		} catch (IOException e) {
			logMessage("Exception " + e);
		}

		fieldFrames[selectedField] = 0;
	}

	public DeathClockCanvas() {
		// Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased.
		super(false);
		try {
			// Some images are loaded only to read their sizes and are dropped straight away.
			mainBackdrop = Image.createImage("/main_podklad.png");
		} catch (IOException e) {
		}
		mainBackdropHeight = mainBackdrop.getHeight();
		mainBackdrop = null;

		System.gc();
		try {
			wheelLeftImage = Image.createImage("/koleso_left1.png");
		} catch (IOException e) {
		}
		// The wheel sheet holds three frames, so one frame is width / 3 and half a frame is width
		// / 6.
		halfWheelWidth = wheelLeftImage.getWidth() / 6;
		wheelFrameWidth = wheelLeftImage.getWidth() / 3;
		wheelLeftImage = null;

		System.gc();
		try {
			menuImage = Image.createImage("/menu1.png");
		} catch (IOException e) {
		}
		menuHeight = menuImage.getHeight();
		menuImage = null;

		System.gc();

		try {
			logoImage = Image.createImage(
					"/l.png"
			);
			instructionImage = Image
					.createImage("/instruction.png");
			fontImage = Image
					.createImage("/font1.png");
			// instruction.png holds three panel pieces stacked vertically: top (0), middle (1) and
			// bottom (2).
			instructionSprite = new Sprite(
					instructionImage,
					instructionImage.getWidth(),
					instructionImage.getHeight() / 3
			);
		} catch (IOException e) {
		}

		// Definicia premennych hodnot
		menuLabels = new String[5];
		menuLabels[1] = textTable.lookup("NEW_GAME");
		menuLabels[2] = textTable.lookup("OPTIONS");
		menuLabels[3] = textTable.lookup("INST");
		menuLabels[4] = textTable.lookup("QUIT");

		fieldLabels = new String[9];

		fieldLabels[1] = textTable.lookup("DAY");
		fieldLabels[2] = textTable.lookup("MONTH");
		fieldLabels[3] = textTable.lookup("YEAR");
		fieldLabels[4] = textTable.lookup("GENDER");
		fieldLabels[5] = textTable.lookup("MODE");
		fieldLabels[6] = textTable.lookup("SMOKER");
		fieldLabels[7] = textTable.lookup("HEIGHT");
		fieldLabels[8] = textTable.lookup("WEIGHT");

		monthLengths = new int[13];
		monthLengths[1] = 31;
		monthLengths[2] = 28;
		monthLengths[3] = 31;
		monthLengths[4] = 30;
		monthLengths[5] = 31;
		monthLengths[6] = 30;
		monthLengths[7] = 31;
		monthLengths[8] = 31;
		monthLengths[9] = 30;
		monthLengths[10] = 31;
		monthLengths[11] = 30;
		monthLengths[12] = 31;

		genderBaseDays = new int[3];
		genderBaseDays[1] = 25860; // base days, man
		genderBaseDays[2] = 28736; // base days, woman

		// Defaults: day 1, month 1, year 2000, man, mode 1, smoker, 180 cm and 80 kg.
		userValues = new int[9];
		userValues[1] = 1;
		userValues[2] = 1;
		userValues[3] = 2000;
		userValues[4] = 1;
		userValues[5] = 1;
		userValues[6] = 1;
		userValues[7] = 180;
		userValues[8] = 80;

		fieldFrames = new int[9];
		fieldFrames[1] = 0;
		fieldFrames[2] = 1;
		fieldFrames[3] = 1;
		fieldFrames[4] = 1;
		fieldFrames[5] = 1;
		fieldFrames[6] = 1;
		fieldFrames[7] = 1;
		fieldFrames[8] = 1;

		settingValues = new String[6];
		settingLabels = new String[6];

		settingLabels[1] = textTable.lookup("VIBRATION");
		vibrationRow = 1;

		settingLabels[2] = textTable.lookup("SOUNDS");
		soundRow = 2;

		settingLabels[3] = textTable.lookup("MUSIC");
		musicRow = 3;

		settingLabels[4] = textTable.lookup("CM") + ","
				+ textTable.lookup("KG");
		settingLabels[5] = textTable.lookup("BACK");
		settingsCount = 5;

		// Placeholder lines of exactly 10 characters, as drawResultScreen requires; the spaces
		// draw as blank cells.
		resultLines = new String[3];
		resultLines[0] = "  -  -    ";
		resultLines[1] = "-  -     -";
		resultLines[2] = "-  -  -  -";

		// Builds per-glyph offsets from glyphWidths. glyphStarts holds the running width total,
		// glyphSpacing adds 2 to every width except the last, and glyphSpacingStarts holds the
		// running spacing total. With widths 3, 5 and 4 and totals starting at 0, the starts are
		// 0, 3, 8 and the spacing starts are 0, 5, 12.
		GlyphTable.glyphStarts = new short[GlyphTable.glyphWidths.length];
		GlyphTable.glyphSpacing = new byte[GlyphTable.glyphWidths.length];
		GlyphTable.glyphSpacingStarts = new short[GlyphTable.glyphWidths.length];

		for (int i = 0; i < GlyphTable.glyphWidths.length; i++) {

			if (i != GlyphTable.glyphWidths.length - 1) {
				GlyphTable.glyphSpacing[i] = (byte) (GlyphTable.glyphWidths[i] + 2);
			} else {
				GlyphTable.glyphSpacing[i] = GlyphTable.glyphWidths[i];
			}
 
			GlyphTable.glyphStarts[i] = (short) GlyphTable.widthSum;
			GlyphTable.glyphSpacingStarts[i] = (short) GlyphTable.spacingSum;

 
			GlyphTable.widthSum += GlyphTable.glyphWidths[i];
			GlyphTable.spacingSum += GlyphTable.glyphSpacing[i];
		}

		// The bitmap font used for the menu, settings, field and loading text is built from
		// font1.png and these tables.
		font = new BitmapFont(
			fontImage,
			GlyphTable.charset,
			GlyphTable.glyphStarts,
			GlyphTable.glyphWidths,
			1,
			false 
		);

		// centerX is fixed at half of DISPLAY_WIDTH. The wheel x positions below subtract
		// halfWheelWidth to centre each frame on its point.
		centerX = 120;
		menuXA = centerX - wheelSpacing - halfWheelWidth;
		menuXB = centerX + wheelSpacing - halfWheelWidth;
		mainXA = centerX + (wheelSpacing + leftWheelOffset) - halfWheelWidth;
		mainXB = centerX - (wheelSpacing + rightWheelOffset) - halfWheelWidth;
		wheelLeftX = centerX - wheelRowSpacing - halfWheelWidth;
		wheelRightX = centerX + wheelRowSpacing - halfWheelWidth;
		instructionHeight = instructionImage.getHeight();
		// One panel piece is a third of the sheet height.
		instructionSpacing = instructionHeight / 3;
		instructionWidth = instructionImage.getWidth();
		mainBackdrop = null;
		menuImage = null;
		wheelLeftImage = null;

		System.gc();

		// Reset the text wrapper before wrapping the instructions
		textWrapper.font = bodyFont;
		TextWrapper.sharedBuffer.setLength(0);
		textWrapper.lines.setSize(0);
		textWrapper.words.setSize(0);
		textWrapper.pageLines.setSize(0);
		textWrapper.lineBuffer.setLength(0);
		textWrapper.wordBuffer.setLength(0);
		textWrapper.spaceBuffer.setLength(0);
		textWrapper.textBuffer.setLength(0);
		// The text is wrapped to the panel width minus 6, and the resulting lines are then wrapped
		// again to the width minus 10.
		instructionLines = textWrapper.wrap(textTable.lookup("INSTRUCTIONS"), instructionWidth - 6);
		instructionLines = textWrapper.wrap(instructionLines, instructionWidth - 10);

		setFullScreenMode(true);
		// The game thread starts last, once every field that run() and renderScreen read has been
		// set.
		gameThread = new Thread(this);
		gameThread.start();

		System.gc();
	}

	/**
	 * Records the key, then handles diagonals, directions, FIRE and soft keys in that order, and
	 * each screen reacts only to the keys listed for its state. It runs on the event thread while
	 * run() updates on gameThread.
	 */
	protected final void keyPressed(int keyCode) {
		keyDown = true;
		lastKeyCode = keyCode;
		lastGameAction = 9999;
		if (lastKeyCode != softLeftKey
				&& lastKeyCode != softRightKey) {
			lastGameAction = getGameAction(lastKeyCode);
		}
		// Diagonal keys set two direction bits and clear the opposite two, with no screen action:
		// 9 is down and right, 3 is up and right, 7 is down and left, and 1 is up and left.
		if (keyCode == Canvas.KEY_NUM9) {
			keyState |= 0x40;
			keyState |= 0x20;
			keyState &= ~0x2;
			keyState &= ~0x4;
			return;
		} else if (keyCode == Canvas.KEY_NUM3) {
			keyState |= 0x2;
			keyState |= 0x20;
			keyState &= ~0x40;
			keyState &= ~0x4;
			return;
		} else if (keyCode == Canvas.KEY_NUM7) {
			keyState |= 0x40;
			keyState |= 0x4;
			keyState &= ~0x20;
			keyState &= ~0x2;
			return;
		} else if (keyCode == Canvas.KEY_NUM1) {
			keyState |= 0x2;
			keyState |= 0x4;
			keyState &= ~0x20;
			keyState &= ~0x40;
			return;
		} else if (keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN) {
			keyState |= 0x40;
			switch (screenState) {
				case 2: {
					labelDownHeld = true;
					if (selectedMenuItem == 1) {
						nextMenuItem = 4;
					} else {
						nextMenuItem = selectedMenuItem - 1;
					}
					nextLabelOffset = -(bodyFont.getHeight() << 1);
					return;
				}
				case 3: {
					if (selectedSetting == settingsCount) {
						selectedSetting = 1;
					} else {
						selectedSetting++;
					}
					break;
				}
				default:
					break;
			}
		} else if (keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP) {
			keyState |= 0x2;
			switch (screenState) {
				case 2: {
					labelUpHeld = true;
					if (selectedMenuItem == 4) {
						nextMenuItem = 1;
					} else {
						nextMenuItem = selectedMenuItem + 1;
					}
					nextLabelOffset = bodyFont.getHeight() << 1;
					return;
				}
				case 3: {
					if (selectedSetting == 1) {
						selectedSetting = settingsCount;
					} else {
						selectedSetting--;
					}
					break;
				}
				default:
					break;
			}
		} else if (keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT) {
			keyState |= 0x4;
			keyState &= ~0x20;
			switch (screenState) {
				case 3: {
					// Left either toggles vibration, playing a click when it turns on, or lowers
					// sound or music by 25, down to 0.
					if (selectedSetting == vibrationRow) {
						if (vibrationOn == 1) {
							vibrationOn = 0;
						} else {
							vibrationOn = 1;
							if (vibrationOn == 1) {
								SoundPlayer.clickPending = true;
								SoundPlayer.playClick(clickLength);
							}
						}
					} else if (selectedSetting == soundRow) {
						if (soundVolume > 0) {
							soundVolume -= 25;
						}
					} else if (selectedSetting == musicRow) {
						if (musicVolume > 0) {
							musicVolume -= 25;
						}
					}

					updateSettingValues();
					return;
				}
				case 6: {
					changeSelectedField(-1);
					return;
				}
				default:
					return;
			}
		} else if (keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT) {
			keyState |= 0x20;
			keyState &= ~0x4;
			switch (screenState) {
				case 3: {
					// Right toggles vibration the same way, or raises sound or music by 25, up to
					// 100.
					if (selectedSetting == vibrationRow) {
						if (vibrationOn == 1) {
							vibrationOn = 0;
						} else {
							vibrationOn = 1;
							if (vibrationOn == 1) {
								SoundPlayer.clickPending = true;
								SoundPlayer.playClick(clickLength);
							}
						}
					} else if (selectedSetting == soundRow) {
						if (soundVolume < 100) {
							soundVolume += 25;
						}
					} else if (selectedSetting == musicRow) {
						if (musicVolume < 100) {
							musicVolume += 25;
						}
					}

					updateSettingValues();
					return;
				}
				case 6: {
					changeSelectedField(1);
					return;
				}
				default:
					return;
			}
		} else if (keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE) {
			keyState += 0x100;
			switch (screenState) {
				case 2: {
					// Item 1 starts the slide to data entry, item 2 opens the settings hidden and
					// slides them up, item 3 opens the instructions the same way, and item 4
					// quits.
					if (selectedMenuItem == 1) {
						if (vibrationOn == 1) {
							SoundPlayer.clickPending = true;
							SoundPlayer.playClick(clickLength);
						}
						scrollDownHeld = true;
						animPhase = 0;
						animTick = 0;
						revealLine = 0; // reset odhalovania vysledku
						revealChar = 0;
					} else if (selectedMenuItem == 2) {
						settingsScrollY = subItemHeight + (settingsCount * (menuItemHeight >> 1));
						screenState = 3;
						settingsUpHeld = true;
					} else if (selectedMenuItem == 3) {
						instructionScroll = subItemHeight + itemListHeight;
						screenState = 5;
						listScroll = 0;
						listUpHeld = true;
					} else if (selectedMenuItem == 4) {
						SoundPlayer.stopMusic();
						Main.quit();
					}
					return;
				}
				case 3: {
					// FIRE toggles vibration, switches sound or music between 0 and 50, flips the
					// units, or on the back row slides the settings away.
					if (selectedSetting == vibrationRow) {
						if (vibrationOn == 1) {
							vibrationOn = 0;
						} else {
							vibrationOn = 1;
							if (vibrationOn == 1) {
								SoundPlayer.clickPending = true;
								SoundPlayer.playClick(clickLength);
							}
						}
					} else if (selectedSetting == soundRow) {
						if (soundVolume > 0) {
							soundVolume = 0;
						} else {
							soundVolume = 50;
						}
					} else if (selectedSetting == musicRow) {
						if (musicVolume > 0) {
							musicVolume = 0;
						} else {
							musicVolume = 50;
						}
					} else if (selectedSetting == settingsCount - 1) {
						if (metricUnits) {
							metricUnits = false;
						} else {
							metricUnits = true;
						}
					} else if (selectedSetting == settingsCount) {
						settingsDownHeld = true;
					}

					updateSettingValues();
					return;
				}
				case 5: {
					listDownHeld = true;
					return;
				}
				case 6: {
					// FIRE is ignored until both entry slides have finished. After that it starts
					// the two exit slides, which end on the result screen.
					if (fieldRightHeld || fieldUpHeld) {
						return;
					} else {
						if (vibrationOn == 1) {
							SoundPlayer.clickPending = true;
							SoundPlayer.playClick(clickLength);
						}

						fieldDownHeld = true;fieldLeftHeld = true;
						revealLine = 0; // reset odhalovania vysledku
						revealChar = 0;
						animTick = 0; // reset animacie
						if (soundVolume > 0) {
							soundPlayer.playEffect(1, 0, 0);
						}
					}
					return;
				}
				case 7: {
					// The first FIRE during the reveal jumps to the last cell, and run() then
					// finishes the reveal. A FIRE after that frees the result assets and loads the
					// menu again.
					if (revealLine > 2 || revealChar > 9) {
						SoundPlayer.stopMusic();
						loading = true;
						renderScreen();
						synchronized (this) {
							resultReady = false;
						}
						resultBackdrop = null;
						resultBackdropAlt = null;
						resultTableImage = null;
						resultHighlightImage = null;
						fontImage2 = null;
						resultSkullImage = null;
						resultAnimSprite = null;

						System.gc();
						loadMenuImages();
						screenState = 2;
						startResultMusic = true;
						scrollUpHeld = true;
						return;
					} else {
						revealLine = 2;
						revealChar = 9;
					}
					return;
				}
				default: return;
			}
		} else if (keyCode == softLeftKey) {
			keyState |= 0x200;
			switch (screenState) {
				case 0: {
					// Soft left at the prompt turns vibration on, sets sound and music to 50
					// percent, fills the settings value column and starts the logo timer.
					vibrationOn = 1;
					soundVolume = 50;
					musicVolume = 50;
					SoundPlayer.volume = 100;
					SoundPlayer.soundOn = true;
					SoundPlayer.setMusicVolume(50);
					screenState = 4;
					settingValues[vibrationRow] = textTable.lookup("ON");
					settingValues[soundRow] = "50%";
					settingValues[musicRow] = "50%";
					settingValues[settingsCount - 1] = "";
					settingValues[settingsCount] = "";
					stateStartTime = System.currentTimeMillis();
					SoundPlayer.setMusicVolume(musicVolume);
					SoundPlayer.volume = soundVolume;
					return; 
				}
				default:
					return;
			}
		} else if (keyCode == softRightKey) {
			keyState |= 0x400;
			switch (screenState) {
				case 0: {
					// Soft right at the prompt turns vibration, sound and music off and starts the
					// logo timer.
					vibrationOn = 0;
					soundVolume = 0;
					musicVolume = 0;
					screenState = 4;
					settingValues[vibrationRow] = textTable.lookup("OFF");
					settingValues[soundRow] = textTable.lookup("OFF");
					settingValues[musicRow] = textTable.lookup("OFF");
					settingValues[settingsCount - 1] = "";
					settingValues[settingsCount] = "";
					stateStartTime = System.currentTimeMillis();
					return;
				}
				default:
					return;
			}
		}
	}

	/**
	 * Clears the keyState bits that the matching press set and marks no key as down. Diagonals
	 * clear both their bits: 9 clears 0x60 (down 0x40 and right 0x20), and 1 clears 0x6 (up 0x2
	 * and left 0x4). Slide flags set on press are left alone.
	 */
	protected final void keyReleased(int keyCode) {
		try {
			lastGameAction = 9999;
			if (softLeftKey != keyCode && softRightKey != keyCode) {
				lastGameAction = getGameAction(keyCode);
			}
			if (keyCode == Canvas.KEY_NUM9) {
				keyState &= ~0x60;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM3) {
				keyState &= ~0x22;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM7) {
				keyState &= ~0x44;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM1) {
				keyState &= ~0x6;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM8 || lastGameAction == Canvas.DOWN) {
				keyState &= ~0x40;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM2 || lastGameAction == Canvas.UP) {
				keyState &= ~0x2;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM4 || lastGameAction == Canvas.LEFT) {
				keyState &= ~0x4;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM6 || lastGameAction == Canvas.RIGHT) {
				keyState &= ~0x20;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM0) {
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_NUM5 || lastGameAction == Canvas.FIRE) {
				keyState &= ~0x100;
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_POUND) {
				keyDown = false;
				return;
			} else if (keyCode == Canvas.KEY_STAR) {
				keyDown = false;
				return;
			} else if (keyCode == softLeftKey) {
				keyDown = false;
				return;
			} else if (keyCode == softRightKey) {
				keyDown = false;
				return;
			} else {
				keyDown = false;
				return;
			}
		} catch (Exception e) {
			System.out.println("keys released error: " + e);
		}
	}

}

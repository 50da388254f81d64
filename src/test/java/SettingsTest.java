/*
 * Walks the Options rows. After each press it checks the selected row and settingValues, whose
 * slots 1 to 3 hold the vibration, sound and music text. It covers wrapping, the vibration toggle,
 * sound volume in steps of 25, music turned off and on again, the units toggle, and the way back
 * to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest {

	static final String OFF = Game.text("OFF");

	static void key(int key, int row, String vibration, String sounds, String music) throws Exception {
		Game.press(key);
		assertEquals(row, Game.get("selectedSetting"));
		// Slot 0 and the last two slots stay null and empty.
		assertArrayEquals(new String[] {null, Game.text(vibration), sounds, music, "", ""},
				(String[]) Game.get("settingValues"));
	}

	@Test
	public void rowsWrapAndStepVibrationSoundAndMusicAndBackReturnsToTheMenu() throws Exception {
		Game.toMenu(Game.SOFT_LEFT);
		Player menuMusic = SoundPlayer.music;
		MenuTest.slide(Game.UP, 2, "OPTIONS");
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 3 && !(Boolean) Game.get("settingsUpHeld"));

		// Rows wrap: up from 1 goes to 5, and down from 5 goes to 1.
		key(Game.UP, 5, "ON", "50%", "50%");
		key(Game.DOWN, 1, "ON", "50%", "50%");
		key(Game.RIGHT, 1, "OFF", "50%", "50%");
		// Turning vibration off asks for no buzz, and turning it back on with fire asks for 100
		// ms.
		assertEquals(0, Game.vibrated);
		key(Game.FIRE, 1, "ON", "50%", "50%");
		assertEquals(100, Game.vibrated);
		Game.frames();
		Game.assertCentred(Game.text("VIBRATION") + " " + Game.text("ON"), 180);
		key(Game.LEFT, 1, "OFF", "50%", "50%");

		key(Game.DOWN, 2, "OFF", "50%", "50%");
		key(Game.FIRE, 2, "OFF", OFF, "50%");
		key(Game.LEFT, 2, "OFF", OFF, "50%");
		for (int volume = 25; volume <= 100; volume += 25) {
			key(Game.RIGHT, 2, "OFF", volume + "%", "50%");
		}
		key(Game.RIGHT, 2, "OFF", "100%", "50%");
		key(Game.LEFT, 2, "OFF", "75%", "50%");
		key(Game.FIRE, 2, "OFF", OFF, "50%");
		// Fire from Off gives 50% again, not the 75% shown before Off.
		key(Game.FIRE, 2, "OFF", "50%", "50%");
		assertEquals(50, SoundPlayer.volume);

		// music down to Off stops the menu track, and up again starts it anew
		key(Game.DOWN, 3, "OFF", "50%", "50%");
		// A new music level goes to the same Player; only Off closes it, and right from Off starts
		// a new track at 25%.
		key(Game.LEFT, 3, "OFF", "50%", "25%");
		assertEquals(25, SoundPlayer.musicVolume);
		assertEquals(menuMusic, SoundPlayer.music);
		key(Game.LEFT, 3, "OFF", "50%", OFF);
		assertNull(SoundPlayer.music);
		assertEquals(Player.CLOSED, menuMusic.getState());
		key(Game.RIGHT, 3, "OFF", "50%", "25%");
		Game.until(f -> SoundPlayer.music != null && SoundPlayer.music.getState() == Player.STARTED);
		assertEquals(25, SoundPlayer.musicVolume);

		key(Game.DOWN, 4, "OFF", "50%", "25%");
		key(Game.FIRE, 4, "OFF", "50%", "25%");
		// Fire on row 4 switches its label to "ft,lb".
		assertEquals("ft,lb", ((String[]) Game.get("settingLabels"))[4]);
		key(Game.DOWN, 5, "OFF", "50%", "25%");
		key(Game.DOWN, 1, "OFF", "50%", "25%");
		key(Game.UP, 5, "OFF", "50%", "25%");
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 2);
		// Leaving from row 5 puts the selection back at row 1.
		assertEquals(1, Game.get("selectedSetting"));
	}
}

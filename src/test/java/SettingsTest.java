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
		assertArrayEquals(new String[] {null, Game.text(vibration), sounds, music, "", ""},
				(String[]) Game.get("settingValues"));
	}

	@Test
	public void rowsWrapAndStepVibrationSoundAndMusicAndBackReturnsToTheMenu() throws Exception {
		Game.toMenu(Game.SOFT_RIGHT);
		assertEquals(0, Game.get("vibrationOn"));
		assertNull(SoundPlayer.music);
		MenuTest.slide(Game.UP, 2, "OPTIONS");
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 3 && !(Boolean) Game.get("settingsUpHeld"));

		key(Game.UP, 5, "OFF", OFF, OFF);
		key(Game.DOWN, 1, "OFF", OFF, OFF);
		key(Game.RIGHT, 1, "ON", OFF, OFF);
		assertEquals(100, Game.vibrated);
		Game.frames();
		Game.assertCentred(Game.text("VIBRATION") + " " + Game.text("ON"), 180);
		Game.vibrated = 0;
		key(Game.FIRE, 1, "OFF", OFF, OFF);
		assertEquals(0, Game.vibrated);
		key(Game.LEFT, 1, "ON", OFF, OFF);
		assertEquals(100, Game.vibrated);

		key(Game.DOWN, 2, "ON", OFF, OFF);
		key(Game.LEFT, 2, "ON", OFF, OFF);
		for (int volume = 25; volume <= 100; volume += 25) {
			key(Game.RIGHT, 2, "ON", volume + "%", OFF);
		}
		key(Game.RIGHT, 2, "ON", "100%", OFF);
		key(Game.LEFT, 2, "ON", "75%", OFF);
		key(Game.FIRE, 2, "ON", OFF, OFF);
		key(Game.FIRE, 2, "ON", "50%", OFF);
		assertEquals(50, SoundPlayer.volume);

		key(Game.DOWN, 3, "ON", "50%", OFF);
		key(Game.RIGHT, 3, "ON", "50%", "25%");
		Game.until(f -> SoundPlayer.music != null && SoundPlayer.music.getState() == Player.STARTED);
		Player menuMusic = SoundPlayer.music;
		key(Game.RIGHT, 3, "ON", "50%", "50%");
		assertEquals(50, SoundPlayer.musicVolume);
		assertEquals(menuMusic, SoundPlayer.music);
		key(Game.FIRE, 3, "ON", "50%", OFF);
		assertNull(SoundPlayer.music);
		assertEquals(Player.CLOSED, menuMusic.getState());

		key(Game.DOWN, 4, "ON", "50%", OFF);
		key(Game.FIRE, 4, "ON", "50%", OFF);
		assertEquals("ft,lb", ((String[]) Game.get("settingLabels"))[4]);
		key(Game.DOWN, 5, "ON", "50%", OFF);
		key(Game.DOWN, 1, "ON", "50%", OFF);
		key(Game.UP, 5, "ON", "50%", OFF);
		Game.press(Game.FIRE);
		Game.until(f -> (Integer) Game.get("screenState") == 2);
		assertEquals(1, Game.get("selectedSetting"));
	}
}

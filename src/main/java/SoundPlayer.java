import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Music and sound effects through MMAPI, and vibration through the MIDlet's Display. Sound errors
 * are logged and never stop the game.
 */
final class SoundPlayer {

	static int volume; // sound effect volume, 0 to 100
	static boolean soundOn;
	static boolean clickPending; // a vibration asked for and not yet given
	static int musicVolume; // 0 to 100
	static Player music; // the track that is playing

	/**
	 * The level is stored even with no track playing, so the next playTrack applies it.
	 */
	static void setMusicVolume(int level) {
		musicVolume = level;
		if (music != null) {
			((VolumeControl) music.getControl("VolumeControl")).setLevel(level);
		}
	}

	static void setSoundVolume(int level) {
		volume = level;
	}

	/**
	 * Plays a MIDI resource loopCount times (-1 for ever), closing the track that played before.
	 */
	void playTrack(String resource, int loopCount) {
		stopMusic();
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			music.realize();
			music.setLoopCount(loopCount);
			// This comes after realize, because MMAPI gives a player's controls only once it is
			// realized.
			setMusicVolume(musicVolume);
			music.start();
		} catch (Exception e) {
			DeathClockCanvas.logMessage("Music " + resource + ": " + e);
		}
	}

	static void stopMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
				DeathClockCanvas.logMessage("Music: " + e);
			}
			// The player is closed even when stop failed. music is set to null so that a later
			// call does nothing.
			music.close();
			music = null;
		}
	}

	/**
	 * Plays one short tone at the sound volume; the arguments are not used.
	 */
	void playEffect(int effect, int arg2, int arg3) {
		try {
			Manager.playTone(ToneControl.C4, 150, volume);
		} catch (Exception e) {
			DeathClockCanvas.logMessage("Effect: " + e);
		}
	}

	static void playClick(int milliseconds) {
		Display.getDisplay(Main.midlet).vibrate(milliseconds);
		// Cleared only after vibrate has been asked for.
		clickPending = false;
	}
}

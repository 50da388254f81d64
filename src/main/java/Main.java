import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It creates the one DeathClockCanvas, keeps it in canvas and
 * shows it; quit() ends the MIDlet.
 */
public final class Main extends MIDlet {

	public static DeathClockCanvas canvas;
	static Main midlet; // the running MIDlet, for quit() and the Display

	public Main() {
		// Set here, before startApp, so that quit() and SoundPlayer can reach the MIDlet.
		midlet = this;
	}

	protected void startApp() {
		// startApp runs again after a pause. The canvas is made only once, so its state survives.
		if (canvas == null) {
			canvas = new DeathClockCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}

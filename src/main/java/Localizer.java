/**
 * The English text of every key that the canvas looks up.
 */
final class Localizer {

	// Key and text, pair after pair
	private static final String[] TEXTS = {
		"NEW_GAME", "New game",
		"OPTIONS", "Options",
		"INST", "Instructions",
		"QUIT", "Quit",
		"ENABLE_SOUNDS", "Enable sounds?",
		"YES", "Yes",
		"NO", "No",
		"LOADING", "Loading...",
		"VIBRATION", "Vibration",
		"SOUNDS", "Sounds",
		"MUSIC", "Music",
		"CM", "cm",
		"KG", "kg",
		"BACK", "Back",
		"ON", "On",
		"OFF", "Off",
		"DAY", "Day",
		"MONTH", "Month",
		"YEAR", "Year",
		"GENDER", "Gender",
		"MODE", "Mode",
		"SMOKER", "Smoker",
		"HEIGHT", "Height",
		"WEIGHT", "Weight",
		"MAN", "Man",
		"WOMAN", "Woman",
		"OPTIMISTIC", "Optimistic",
		"NORMAL", "Normal",
		"SADISTIC", "Sadistic",
		"FT", "ft",
		"IN", "in",
		"LB", "lb",
		"YEARS", "YEARS",
		"INSTRUCTIONS", "Death Clock tells you when you will die. Choose New game in the menu. "
			+ "Left and right pick a field, up and down change its value. Enter the day, month "
			+ "and year of your birth, your gender, the mode (optimistic, normal or sadistic), "
			+ "whether you smoke, your height and your weight. The units for height and weight "
			+ "are set in Options. Then press fire to see the predicted date of your death, the "
			+ "years of your life and the time of day you will die. Fire skips the animation, "
			+ "and fire again returns to the menu. Up and down scroll this text, and fire closes "
			+ "it. The result is only a game: enjoy the time you have."
	};

	/**
	 * Scans the pairs two at a time, so i only ever lands on a key and i + 1 on its text; a text
	 * that matches a key, such as "YEARS", is never compared.
	 */
	String lookup(String key) {
		for (int i = 0; i < TEXTS.length; i += 2) {
			// A null key matches nothing, because equals with null is false, so it falls through
			// to the null at the end.
			if (TEXTS[i].equals(key)) {
				// If a key were listed twice, the first pair would win, since the scan returns at
				// its first match.
				return TEXTS[i + 1];
			}
		}
		// Any key not in the table gives null, and callers such as Game.text pass that null on.
		return null;
	}
}

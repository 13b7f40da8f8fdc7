/*
 * Applies configuration strings by name, storing each as a root page attribute first. 'oem' sets
 * flags from single characters and numbers from forms like f(4), 'app' sets colors and layout
 * offsets, and 'oemkey' sets two soft key codes. Parsing works on shared static source, cursor and
 * token fields, so calls must not overlap.
 */
package unnamed;

public final class SettingsParser {
	public static int repeatDelay;

	public static boolean immediateKeys = false;

	public static boolean addressLog;

	public static boolean keyLog;

	public static boolean pointerDrags;

	public static boolean hasSelectCommand;

	public static boolean hasMenuCommands;

	public static boolean selectFirst;

	private static int[] softKeys = new int[2];

	public static String hostSuffix = null;

	private static String source;

	private static int cursor;

	private static String token;

	public static void toggleKey(int keyCode) {
		if (keyCode == '*')
			hasSelectCommand = !hasSelectCommand;
		else
			softKeys[0] = keyCode;
	}

	public static int mapKey(int keyCode) {
		int i = 0;
		if (keyCode != softKeys[0]) {
			i++;
			if (keyCode != softKeys[1]) {
				// The two soft keys map to 14 and 15; key code 10 also maps to 14, and anything
				// else maps to 0.
				if (keyCode == 10)
					return 14;
				return 0;
			}
		}
		return 14 + i;
	}

	private static boolean hasToken(String name) {
		if (-1 < (cursor = source.indexOf(name)))
			return true;
		return false;
	}

	private static int nextValue() {
		int v = 0;
		if (cursor >= 0) {
			int i = source.indexOf(token, cursor);
			if (-1 < i) {
				if (-1 < (cursor = source.indexOf(")", i))) {
					// Skips the two-char token and parses up to ')'; cursor moves to the match, so
					// repeated calls read later occurrences.
					v = Util.parseInt(source, i + 2, cursor);
				}
			}
		}
		return v;
	}

	private static int readValue(String key, int defaultValue) {
		token = key;
		cursor = 0;
		int value;
		// An explicit 0 also yields the default.
		if ((value = nextValue()) == 0)
			value = defaultValue;
		return value;
	}

	public static void parseConfig(String name, String value) {
		if (value == null)
			return;
		source = value;
		Browser.rootPage.setAttr(name, value);
		if (name.equals("oem")) {
			keyLog = hasToken("?");
			addressLog = hasToken("*");
			String port = null;
			if (hasToken("p(")) {
				int i = source.indexOf(")", cursor);
				if (0 < i)
					port = source.substring(cursor + 2, i);
			}
			if (port != null)
				hostSuffix = ":" + port;
			hasSelectCommand = hasToken("s");
			// selectFirst holds when the "s" flag occurs before "m" in the value.
			int selectAt = cursor;
			hasMenuCommands = hasToken("m");
			selectFirst = selectAt < cursor;
			pointerDrags = hasToken("g");
			TextEditItem.digitsAsArrows = hasToken("d");
			FMScreen.maxFetches = readValue("f(", 4);
			// A negative delay such as r(-3) sets 3 and turns on immediate keys.
			if ((repeatDelay = readValue("r(", 6)) < 0) {
				repeatDelay = 0 - repeatDelay;
				immediateKeys = true;
			}
			return;
		}
		if (name.equals("app")) {
			for (int v = readValue("c(", 0); v > 0; v = nextValue()) {
				// Every c(...) value is read in turn, and its top byte picks the palette entry.
				Util.splitBytes(v, Util.palette[v >> 24]);
			}
			if ((FMScreen.oomReportLimit = readValue("o(", 0)) > 1)
				FMScreen.oomBudget = 1;
			HtmlForm.headerHeight = readValue("h(", 0);
			Browser.cursorOffsetX = readValue("x(", 10);
			Browser.cursorOffsetY = readValue("y(", 10);
			return;
		}
		if (name.equals("oemkey")) {
			softKeys[0] = readValue("e(", 0);
			softKeys[1] = readValue("k(", 0);
			return;
		}
	}
} //

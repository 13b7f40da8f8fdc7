package unnamed;

public final class SettingsParser {
	public static int limit;

	public static boolean aborted = false;

	public static boolean hasWildcard;

	public static boolean hasQuery;

	public static boolean hasFlagO;

	public static boolean hasExitKey;

	public static boolean hasMenuKeys;

	public static boolean menuFirst;

	private static int[] lastKeys = new int[2];

	public static String suffix = null;

	private static String source;

	private static int cursor;

	private static String token;

	public static void toggleKey(int keyCode) {
		if (keyCode == '*')
			hasExitKey = !hasExitKey;
		else
			lastKeys[0] = keyCode;
	}

	public static int mapKey(int keyCode1) {
		int i = 0;
		if (keyCode1 != lastKeys[0]) {
			i++;
			if (keyCode1 != lastKeys[1]) {
				if (keyCode1 == 10)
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
					v = Util.parseInt(source, i + 2, cursor);
				}
			}
		}
		return v;
	}

	private static int readValue(String key, int dontSet) {
		token = key;
		cursor = 0;
		int value;
		if ((value = nextValue()) == 0)
			value = dontSet;
		return value;
	}

	public static void parseConfig(String name, String argv) {
		if (argv == null)
			return;
		source = argv;
		Browser.rootPage.setAttr(name, argv);
		if (name.equals("oem")) {
			hasQuery = hasToken("?");
			hasWildcard = hasToken("*");
			String nex = null;
			if (hasToken("p(")) {
				int i = source.indexOf(")", cursor);
				String s = null;
				if (0 < i)
					s = source.substring(cursor + 2, i);
				nex = s;
			}
			if (nex != null)
				suffix = ":" + nex;
			hasExitKey = hasToken("s");
			int a = cursor;
			hasMenuKeys = hasToken("m");
			menuFirst = a < cursor;
			hasFlagO = hasToken("g");
			TextEditItem.active = hasToken("d");
			FMScreen.bandwidthMode = readValue("f(", 4);
			if ((limit = readValue("r(", 6)) < 0) {
				limit = 0 - limit;
				aborted = true;
			}
			return;
		}
		if (name.equals("app")) {
			for (int v = readValue("c(", 0); v > 0; v = nextValue()) {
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
			lastKeys[0] = readValue("e(", 0);
			lastKeys[1] = readValue("k(", 0);
			return;
		}
	}
} //

/*
 * Runs the MIDlet life cycle for the browser front end. The first startApp measures free heap to
 * derive memory limits, probes the screen's keys into a signature string, initializes the screen
 * and starts a 30 ms refresh timer; later starts only log and reshow. It also attaches soft-key
 * commands and routes them to the screen, keeps a bounded in-memory log beside stderr, and
 * persists a small name/value settings table in a single record. initialize must run before
 * startApp, because startApp schedules on the timer that initialize creates.
 */
package survol.FM;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BaseCanvas;
import unnamed.Browser;
import unnamed.DoubleBufferCanvas;
import unnamed.HtmlForm;
import unnamed.NetUtil;
import unnamed.RefreshTask;
import unnamed.FMScreen;
import unnamed.ScheduledEvent;
import unnamed.SettingsParser;
import unnamed.WRAPPER;

public class FM extends MIDlet implements CommandListener {
	/**
	 * Set by initialize; other classes use it to reach the Display and as the command listener.
	 */
	public static FM instance;

	public static String platformName = "midlet";
	public static String keySignature;

	private Timer timer;

	private RefreshTask tickTask;

	public static boolean paused;

	private static Command selectCommand;

	private static Command menuCommand;

	public static Command backCommand;

	private static StringBuffer logBuffer = new StringBuffer(840);

	private static int initialFreeKb;

	/**
	 * Index of the highest set bit of the first free-memory reading in KB; CachedView sizes its
	 * pool as four times this value.
	 */
	public static int highestBit;

	/**
	 * Free-KB threshold below which isMemoryLow reports true, set once to 80 plus a tenth of the
	 * first reading; highMemLimit is a quarter above it.
	 */
	public static int lowMemLimit;

	public static int highMemLimit;

	public static int freeKb;

	private static Runtime runtime;

	private static Hashtable settings = new Hashtable(3);

	/**
	 * Set before the first read attempt, so a missing or broken store is not retried on every
	 * lookup.
	 */
	private static boolean settingsLoaded;

	public final void initialize() {
		timer = new Timer();
		instance = this;
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		print("pause");
		paused = true;
	}

	public void startApp() {
		paused = false;

		// Zero only before the first start, so this block runs once; later calls after pauseApp
		// skip to the reshow below.
		if (initialFreeKb == 0) {
			runtime = Runtime.getRuntime();
			initialFreeKb = gcAndMeasure();
			// Counts down from bit 31 to the top set bit, e.g. 1000 KB gives 9 (512).
			for (highestBit = 31; 0 == (initialFreeKb & (1 << highestBit)); highestBit--) {
			}
			// E.g. 1000 free KB gives a low limit of 180 and a high limit of 225.
			highMemLimit = (lowMemLimit = 80 + initialFreeKb / 10) * 5 / 4;
			FMScreen.engine = new DoubleBufferCanvas();

			// report attributes of this platform.
			char[] f = { DoubleBufferCanvas.UP, DoubleBufferCanvas.DOWN, DoubleBufferCanvas.LEFT, DoubleBufferCanvas.RIGHT,
					DoubleBufferCanvas.FIRE, DoubleBufferCanvas.GAME_C, '0' };
			int i;
			// Replaces each of the first six entries with the char 64 plus the key code the engine
			// reports for it; the seventh slot stays '0' for the capability flags.
			for (i = 0; i < 6; i++)
				f[i] = (char) (64 + FMScreen.engine.getKeyCode(f[i]));

			// After the loop i is 6, so the flags add to the last char: pointer 1, motion 2,
			// repeat 4, e.g. pointer and repeat give '5'.
			if (FMScreen.engine.hasPointerEvents())
				f[i]++;
			if (FMScreen.engine.hasPointerMotionEvents())
				f[i] += 2;
			if (FMScreen.engine.hasRepeatEvents())
				f[i] += 4;
			keySignature = new String(f);

			print(keySignature);

			FMScreen.sendDeviceInfo();
			print("freem=" + initialFreeKb + "(" + highestBit + "), lomem=" + lowMemLimit);

			HtmlForm.resize(FMScreen.engine.getWidth(), FMScreen.engine.getHeight());
			FMScreen.init();
			tickTask = new RefreshTask();
			// First tick after one second, then every 30 ms.
			timer.schedule(tickTask, 1000, 30);
		} else
			print("?resume");

		// Runs on every start, including resumes.
		FMScreen.reshow();
		FMScreen.browser.loadCursors();
	}

	public static void relaunch() {
		WRAPPER.launch(instance);
	}

	public void commandAction(Command c, Displayable s) {
		ScheduledEvent.removeFor(null);
		// The Select command is created with type EXIT, so it advances; Menu and Back both open
		// the menu.
		if (c.getCommandType() == Command.EXIT) {
			FMScreen.advanceCommand(true);
		} else
			FMScreen.openMenu();
	}

	public final void addCommands(BaseCanvas c, int kind) {
		// With neither command enabled the canvas gets no commands and no listener.
		if (!(SettingsParser.hasSelectCommand || SettingsParser.hasMenuCommands))
			return;

		// Commands are built once and shared by every canvas passed here.
		if (SettingsParser.hasSelectCommand && selectCommand == null)
			selectCommand = new Command("Select", Command.EXIT, 2);
		if (SettingsParser.hasMenuCommands && menuCommand == null) {
			menuCommand = new Command("Menu", Command.SCREEN, 1);
			backCommand = new Command("Back", Command.BACK, 1);
		}

		// selectFirst decides whether Select is added before or after the menu command; kinds
		// above 1 get Back in the menu slot.
		if (SettingsParser.hasSelectCommand && SettingsParser.selectFirst)
			c.addCommand(selectCommand);
		if (SettingsParser.hasMenuCommands)
			c.addCommand(kind > 1 ? backCommand : menuCommand);
		if (SettingsParser.hasSelectCommand && !SettingsParser.selectFirst)
			c.addCommand(selectCommand);
		c.setCommandListener(this);
	}

	public static void print(String s) {
		System.err.println(s);
		// Entries are space-separated; once past 800 chars the oldest 200 are dropped, so the log
		// stays at roughly 600 to 800 chars.
		logBuffer.append(' ').append(s);
		if (logBuffer.length() > 800)
			logBuffer.delete(0, 200);
	}

	public static String getLog() {
		return logBuffer.toString();
	}

	/**
	 * runtime is assigned on the first startApp, so the memory helpers depend on it having run.
	 */
	public static int updateFreeMemory() {
		return freeKb = (int) (runtime.freeMemory() / 1024);
	}

	public static int gcAndMeasure() {
		runtime.gc();
		return updateFreeMemory();
	}

	public static boolean gcAndCheckLow() {
		gcAndMeasure();
		return isMemoryLow();
	}

	/**
	 * Compares the last stored reading, so call updateFreeMemory or gcAndMeasure first for a
	 * current answer.
	 */
	public static boolean isMemoryLow() {
		if (freeKb < lowMemLimit)
			return true;
		return false;
	}

	public static String passThrough(String filename) {
		return filename;
	}

	// === SETTINGS ============================================================
	private static boolean loadRecords() {
		settingsLoaded = true;
		boolean ok = false;
		try {
			RecordStore r;
			// Without the create flag a missing store throws, which the catch below turns into a
			// false result.
			if (null != (r = RecordStore.openRecordStore("pams", false))) {
				byte[] b = null;
				try {
					// Record 1 holds the whole table; a missing record leaves b null and the
					// result false.
					b = r.getRecord(1);
				} catch (InvalidRecordIDException ire) {
				}
				if (null != b) {
					String itemName = null;
					int p = 0;
					// Fields are split at '|' and taken alternately as name and value, e.g.
					// "a|1|b|2|" gives a=1 and b=2; each pair also becomes a root page attribute,
					// and a final name with no value is dropped.
					while (p < b.length) {
						int i = p;
						while (i < b.length) {
							if (b[i] == '|')
								break;
							i++;
						}
						String s = new String(b, p, i - p);
						if (itemName == null)
							itemName = s;
						else {
							settings.put(itemName, s);
							Browser.rootPage.setAttr(itemName, s);
							itemName = null;
						}
						p = i + 1;
					}
					ok = true;
				}
				r.closeRecordStore();
			}
		} catch (RecordStoreException e) {
			print("");
		}
		return ok;
	}

	public static String getSetting(String name) {
		if (!settingsLoaded)
			loadRecords();
		return (String) settings.get(name);
	}

	private static boolean saveRecords() {
		String s = "";
		// Serializes in the same name|value| format that loadRecords reads, in hashtable
		// enumeration order.
		for (Enumeration e = settings.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			s = new StringBuffer().append(s).append(name)
					.append('|').append((String) settings.get(name))
					.append('|').toString();
		}

		byte[] b = s.getBytes();
		boolean ok = false;
		RecordStore r = null;
		try {
			if (null != (r = RecordStore.openRecordStore("pams", true))) {
				if (r.getNextRecordID() < 1)
					r.addRecord(b, 0, 1);
				// An empty store gets record 1 through addRecord; otherwise record 1 is
				// overwritten.
				if (r.getNextRecordID() == 1)
					r.addRecord(b, 0, b.length);
				else
					r.setRecord(1, b, 0, b.length);
				ok = true;
			}
		} catch (RecordStoreException e) {
		} finally {
			if (r != null)
				NetUtil.closeStore(r);
		}
		return ok;
	}

	public static void putSetting(String name, String value) {
		print("store " + name + value);
		// Loading first keeps stored entries from being lost when the whole table is rewritten
		// below; a name starting with '*' clears the table instead, and an empty name fails on
		// charAt.
		if (!settingsLoaded)
			loadRecords();
		// --- handle RMS
		if (name.charAt(0) == '*')
			settings.clear();
		else {
			settings.put(name, value);
		}
		saveRecords();
	}
}

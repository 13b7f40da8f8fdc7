package unnamed;

import javax.microedition.midlet.MIDlet;

import survol.FM.FM;

public class WRAPPER extends FM {
	private boolean started;

	private static boolean launching;

	public static void launch(MIDlet app) {
		if (app instanceof WRAPPER) {
			launching = true;
			NetUtil t = new NetUtil(app);
			t.setUrl("");
			t.setOwner((WRAPPER) app);
			t.run();
		} else
			app.notifyDestroyed();
	}

	public final void exitApp() {
		launching = false;
		notifyDestroyed();
	}

	//--------------------------------------------- MIDlet callbacks --------
	public void startApp() {
		if (started) {
			if (!launching)
				try {
					super.startApp();
				} catch (Exception e) {
					throw new Error(e.toString());
				}
			return;
		} else {
			launching = true;
			started = true;
			NetUtil t = new NetUtil(this);
			t.setUrl("");
			t.setOwner(this);
			t.start();
		}
	}

	public final void restartApp() {
		launching = false;
		try {
			initialize();
		} catch (Exception e) {
			throw new Error(e.toString());
		}
		try {
			startApp();
		} catch (Exception e) {
			throw new Error(e.getMessage());
		}
	}
} //

/*
 * Starts the app through a NetUtil launcher on the first startApp and defers FM's own start until
 * restartApp clears the launching flag. restartApp recreates the timer through initialize before
 * calling startApp, which then runs FM.startApp.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import survol.FM.FM;

public class WRAPPER extends FM {
	private boolean started;

	private static boolean launching;

	public static void launch(MIDlet app) {
		if (app instanceof WRAPPER) {
			launching = true;
			NetUtil launcher = new NetUtil(app);
			launcher.setUrl("");
			launcher.setOwner((WRAPPER) app);
			// Runs in the calling thread here, unlike the start call in startApp.
			launcher.run();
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
			NetUtil launcher = new NetUtil(this);
			launcher.setUrl("");
			launcher.setOwner(this);
			launcher.start();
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

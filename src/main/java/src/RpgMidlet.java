/*
 * Starts the application and switches between the menu and the game. It loads the sound setting
 * from a one-byte record store and shows a MenuScreen. It keeps the display, game canvas and menu
 * in static fields so that the static newGame and returnToMenu can swap screens. The lifecycle
 * callbacks restart or stop music according to the game's mode, and destroyApp writes the sound
 * setting back.
 */
package src;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.RpgGameCanvas;
import unnamed.MenuScreen;

public class RpgMidlet extends MIDlet {
	public RpgMidlet() {
		// loadSettings runs before the MenuScreen is built, so soundEnabled already holds the
		// stored choice when the menu is created.
		this.loadSettings();
		this.midlet = this;
		this.menu = new MenuScreen(this);
		this.display = Display.getDisplay(this);
		this.display.setCurrent(this.menu);
	}

	public final void startApp() throws MIDletStateChangeException {
		// On resume, music restarts only if a game exists, it is in mode 3 and sound is on; with
		// no game nothing happens.
		if (this.game != null) {
			if (this.game.mode == 3 && this.soundEnabled) {
				this.menu.playMusic();
			}
		}
	}

	public final void pauseApp() {
		if (this.game != null) {
			// In mode 1 a pause stops the music and sets menuOpen, so the game resumes with its
			// menu open, with or without sound.
			if (this.game.mode == 1) {
				if (this.soundEnabled) {
					this.menu.stopMusic();
				}
				this.game.menuOpen = true;
			}
		}
	}

	public final void destroyApp(boolean unconditional) {
		// The setting is written before the menu and game references are dropped.
		this.saveSettings();
		this.menu = null;
		this.game = null;
	}

	public static void newGame() {
		game = new RpgGameCanvas();
		display.setCurrent(game);
	}

	public static void returnToMenu() {
		menu = null;
		// Clears all 80 tile image slots and both sprite images before the new menu is built from
		// the midlet kept by the constructor.
		for (int i = 0; i < 80; i++) {
			RpgGameCanvas.tileImages[i] = null;
		}
		RpgGameCanvas.npcImage = null;
		RpgGameCanvas.heroImage = null;
		// A null gameThread ends the old game's run loop.
		game.gameThread = null;
		game = null;
		menu = new MenuScreen(midlet);
		menu.timer = 121;
		display.setCurrent(menu);
	}
	private static void loadSettings() {
		RecordStore set;
		byte[] data = new byte[1];
		try {
			set = RecordStore.openRecordStore("ymSet", true);
			// An empty store gets one record holding 1, so sound defaults to on; a stored byte
			// other than 0 or 1 leaves soundEnabled unchanged.
			if (set.getNumRecords() == 0) {
				soundEnabled = true;
				data[0] = 1;
				set.addRecord(data, 0, data.length);
			} else {
				data = set.getRecord(1);
				if (data[0] == 1) {
					soundEnabled = true;
				} else if (data[0] == 0) {
					soundEnabled = false;
				}
			}
			set.closeRecordStore();
		} catch (Exception e) {
			System.out.println("open set Rms is Error:");
			e.printStackTrace();
		}
	}

	private static void saveSettings() {
		byte[] data = new byte[1];
		try {
			RecordStore set = RecordStore.openRecordStore("ymSet", true);
			// Sound is kept as one byte, 1 for on and 0 for off, in record 1, which an empty store
			// gets through addRecord.
			data[0] = (byte) (soundEnabled ? 1 : 0);
			if (set.getNumRecords() == 0) {
				set.addRecord(data, 0, data.length);
			} else {
				set.setRecord(1, data, 0, data.length);
			}
			set.closeRecordStore();
		} catch (Exception e) {
			System.out.println("write set Rms is Error:");
			e.printStackTrace();
		}
	}

	public static Display display;
	public static RpgGameCanvas game;
	public static MenuScreen menu;
	public static boolean soundEnabled;
	public static boolean continueSaved;
	public static RpgMidlet midlet;
}

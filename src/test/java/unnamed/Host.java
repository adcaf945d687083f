package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

import src.RpgMidlet;

/**
 * Test helper: starts RpgMidlet in MicroEmulator headless, as the phone would, presses keys on its
 * screens the way a player does and reads what they painted.
 */
public final class Host {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/** Starts a fresh MIDlet with its own in-memory RMS; returns while the splash shows. */
	public static void start() {
		// A fresh phone: nothing is left from the MIDlet that an earlier test started, and its
		// screens, whose threads go on asking for repaints, are no longer shown.
		if (RpgMidlet.display != null) {
			RpgMidlet.game = null;
			RpgMidlet.display.setCurrent(new Canvas() {
				protected void paint(Graphics graphics) {
				}
			});
		}
		BattleScreen.compactMenu = false;
		// The old MIDlet's destroyApp saves this setting into the new phone's RMS.
		RpgMidlet.soundEnabled = true;
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "176", "208", "src.RpgMidlet"});
		waitFor("the menu screen", () -> RpgMidlet.display.getCurrent() == RpgMidlet.menu);
	}

	/** Starts the MIDlet again on the same phone, so its RMS is kept. */
	public static void restart() {
		MenuScreen old = RpgMidlet.menu;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor("the new menu screen", () -> RpgMidlet.menu != old
				&& RpgMidlet.display.getCurrent() == RpgMidlet.menu);
	}

	/** Starts the MIDlet and skips the splash to the main menu. */
	public static MenuScreen mainMenu() {
		start();
		press(RpgMidlet.menu, key(Canvas.FIRE));
		return RpgMidlet.menu;
	}

	/** Skips the splash, picks main menu entry 0 (new game) or 1 (continue), waits for the map. */
	public static RpgGameCanvas play(int entry) {
		MenuScreen menu = RpgMidlet.menu;
		if (menu.timer < 120) {
			press(menu, key(Canvas.FIRE));
		}
		for (int i = 0; i < entry; i++) {
			press(menu, key(Canvas.RIGHT));
		}
		press(menu, key(Canvas.FIRE));
		waitFor("the map", () -> RpgMidlet.display.getCurrent() == RpgMidlet.game
				&& RpgMidlet.game.mode == 1 && !RpgMidlet.game.loading);
		return RpgMidlet.game;
	}

	/** A new game with its intro dialog read to the end. */
	public static RpgGameCanvas newGame() {
		start();
		RpgGameCanvas game = play(0);
		readDialog(game);
		return game;
	}

	/**
	 * A save record in the game's own 33-byte format: a new game's stats and items, with the hero
	 * at the given cell of the given map and the given story step.
	 */
	public static byte[] record(int map, int prevMap, int col, int row, int step) {
		return new byte[] {1, (byte) col, (byte) row, 0, 5, 50, 52, 2, 100, 100, 50, 50, 1, 1,
				(byte) map, (byte) prevMap, 1, 0, 0, 0, 1, 0, 0, 0, 3, 3, 0, 0, 0, 0, (byte) step,
				0, 0};
	}

	/** Starts the MIDlet with this save record in RMS and continues it from the main menu. */
	public static RpgGameCanvas continueWith(byte[] record) throws Exception {
		start();
		RecordStore store = RecordStore.openRecordStore("xyGame", true);
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
		return play(1);
	}

	public static RpgGameCanvas continueAt(int map, int prevMap, int col, int row, int step)
			throws Exception {
		return continueWith(record(map, prevMap, col, row, step));
	}

	/** Continues the record and walks down into a battle; from nextToMap2, map 2's first one. */
	public static RpgGameCanvas battle(byte[] record) throws Exception {
		RpgGameCanvas game = continueWith(record);
		hold(game, Canvas.DOWN, "a battle", () -> game.mode == 3);
		// initBattle places the hero last.
		waitFor("the battle set up", () -> game.battleScreen.heroX == 116);
		return game;
	}

	/** A new game's hero on map 1, just above the exit to map 2. */
	public static byte[] nextToMap2() {
		return record(1, 1, 6, 28, 0);
	}

	/** The key code of a game action (Canvas.UP, FIRE, ...) on this device. */
	public static int key(int gameAction) {
		return RpgMidlet.menu.getKeyCode(gameAction);
	}

	public static void press(MenuScreen menu, int keyCode) {
		menu.keyPressed(keyCode);
	}

	/**
	 * A short tap: held for three frames, so the next paint sees it. Where the battle ignores keys
	 * for ten frames, it waits for them first.
	 */
	public static void press(RpgGameCanvas game, int keyCode) {
		BattleScreen battle = game.battleScreen;
		if (battle != null && (battle.mode == 2 || battle.mode == 4 || battle.mode == 5)) {
			waitFor("keys taken again", () -> game.inputCooldown > 10);
		}
		game.keyPressed(keyCode);
		sleep(90);
		game.keyReleased(keyCode);
	}

	/** Taps the game actions one after another, each seen by a paint. */
	public static void keys(RpgGameCanvas game, int... gameActions) {
		for (int action : gameActions) {
			press(game, key(action));
		}
	}

	/** Moves the command cursor down to the entry and picks it. */
	public static void command(RpgGameCanvas game, int entry) {
		waitFor("the command menu", () -> game.battleScreen.mode == 1);
		for (int i = 0; i < 5 && game.battleScreen.cursor != entry; i++) {
			keys(game, Canvas.DOWN);
		}
		keys(game, Canvas.FIRE);
	}

	/** Holds a key until the condition holds. */
	public static void hold(RpgGameCanvas game, int gameAction, String what, BooleanSupplier until) {
		int keyCode = key(gameAction);
		game.keyPressed(keyCode);
		try {
			waitFor(what, until);
		} finally {
			game.keyReleased(keyCode);
		}
	}

	/** Pages the open dialog, and any that follows it, with FIRE until none is open. */
	public static void readDialog(RpgGameCanvas game) {
		waitFor("a dialog", () -> game.dialogOpen);
		for (int i = 0; i < 60 && game.dialogOpen; i++) {
			press(game, key(Canvas.FIRE));
			sleep(60);
		}
	}

	/** The colour (0xRRGGBB) painted at a point of the screen. */
	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage()
				.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

import src.RpgMidlet;

/**
 * Test helper: starts RpgMidlet in MicroEmulator headless, as the phone would, and presses keys on
 * its screens the way a player does.
 */
public final class Host {
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	/** Starts a fresh MIDlet with its own in-memory RMS; returns while the splash shows. */
	public static void start() {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "176", "208", "src.RpgMidlet"});
		waitFor("the menu screen", () -> RpgMidlet.display.getCurrent() == RpgMidlet.menu);
	}

	/** The key code of a game action (Canvas.UP, FIRE, ...) on this device. */
	public static int key(int gameAction) {
		return RpgMidlet.menu.getKeyCode(gameAction);
	}

	public static void press(MenuScreen menu, int keyCode) {
		menu.keyPressed(keyCode);
	}

	/** A short tap: held for three frames, so the next paint sees it. */
	public static void press(RpgGameCanvas game, int keyCode) {
		game.keyPressed(keyCode);
		sleep(90);
		game.keyReleased(keyCode);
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

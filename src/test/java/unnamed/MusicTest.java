package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import src.RpgMidlet;

public class MusicTest {
	@Test
	public void titleMusicPlaysAndStopsForTheFieldMenu() {
		RpgGameCanvas game = Host.newGame();
		Host.waitFor("the music", Music::playing);
		Host.press(game, Host.SOFT_LEFT);
		Host.waitFor("the music to stop", () -> !Music.playing());
		Host.press(game, Host.key(Canvas.UP));
		Host.press(game, Host.key(Canvas.UP));
		Host.press(game, Host.SOFT_LEFT);
		Host.waitFor("the music again", Music::playing);
	}

	@Test
	public void pauseStopsTheMusicAndOpensTheMenuAndResumeInBattlePlaysIt() throws Exception {
		RpgGameCanvas game = Host.continueWith(Host.nextToMap2());
		Host.waitFor("the music", Music::playing);
		MIDletAccess host = MIDletBridge.getMIDletAccess(RpgMidlet.midlet);
		host.pauseApp();
		assertTrue(game.menuOpen);
		Host.waitFor("the music to stop", () -> !Music.playing());
		host.startApp();
		Host.press(game, Host.key(Canvas.UP));
		Host.press(game, Host.key(Canvas.UP));
		Host.press(game, Host.SOFT_LEFT);
		Host.waitFor("the music again", Music::playing);

		Host.hold(game, Canvas.DOWN, "a battle", () -> game.mode == 3);
		Host.waitFor("the music to stop", () -> !Music.playing());
		host.pauseApp();
		host.startApp();
		Host.waitFor("the music in battle", Music::playing);

		// With the music switched off, a pause opens the menu all the same.
		MenuScreen menu = Host.mainMenu();
		Host.press(menu, Host.key(Canvas.RIGHT));
		Host.press(menu, Host.key(Canvas.RIGHT));
		Host.press(menu, Host.SOFT_LEFT);
		Host.press(menu, Host.SOFT_LEFT);
		Host.press(menu, Host.SOFT_RIGHT);
		Host.press(menu, Host.key(Canvas.LEFT));
		Host.press(menu, Host.key(Canvas.LEFT));
		RpgGameCanvas quiet = Host.play(0);
		Host.readDialog(quiet);
		MIDletBridge.getMIDletAccess(RpgMidlet.midlet).pauseApp();
		assertTrue(quiet.menuOpen);
	}
}

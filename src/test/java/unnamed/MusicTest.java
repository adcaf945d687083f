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
	}
}

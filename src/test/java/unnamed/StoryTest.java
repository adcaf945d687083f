package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import src.RpgMidlet;

public class StoryTest {
	@Test
	public void theFangBattleAndTheMageTakeStepNineToTwelve() throws Exception {
		RpgGameCanvas game = Host.continueAt(1, 1, 6, 28, 9);
		Host.hold(game, Canvas.DOWN, "map 2", () -> game.mapId == 2 && game.heroY >= 28);
		Host.hold(game, Canvas.LEFT, "column 4", () -> game.heroX <= 73);
		Host.hold(game, Canvas.DOWN, "the fang battle", () -> game.mode == 3);
		Host.waitFor("the battle set up", () -> game.battleScreen.heroX == 116);
		assertEquals(10, game.storyStep);
		assertTrue(BattleScreen.compactMenu);
		int first = game.battleScreen.cursor;
		Host.keys(game, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN);
		assertEquals(first, game.battleScreen.cursor);
		win(game, Host.SOFT_LEFT);
		Host.waitFor("step 11", () -> game.storyStep == 11);
		assertEquals("~得到龙牙~~", game.dialogText);
		assertFalse(BattleScreen.compactMenu);

		RpgGameCanvas home = Host.continueAt(1, 1, 24, 7, 11);
		talk(home, 12);
	}

	@Test
	public void theGreatMageSendsTheHeroToTheKingDragon() throws Exception {
		talk(Host.continueAt(3, 3, 7, 18, 12), 13);

		RpgGameCanvas game = Host.continueAt(5, 5, 21, 15, 13);
		talk(game, 15);
		Host.waitFor("the dragon battle", () -> game.mode == 3 && game.storyStep == 15);
		assertEquals("恶龙", game.battleScreen.enemyName);
		win(game, Host.key(Canvas.FIRE));
		assertEquals(15, game.storyStep);
	}

	@Test
	public void thePriestAndTheSouthernDragonEndTheStoryAtTheMainMenu() throws Exception {
		talk(Host.continueAt(3, 3, 23, 23, 15), 18);

		RpgGameCanvas game = Host.continueAt(7, 7, 7, 19, 18);
		talk(game, 20);
		Host.waitFor("the dragon battle", () -> game.mode == 3 && game.storyStep == 20);
		win(game, Host.SOFT_RIGHT);
		Host.readDialog(game);
		assertEquals(21, game.storyStep);

		talk(Host.continueAt(3, 3, 23, 23, 21), 24);
		assertNull(RpgMidlet.game);
		assertSame(RpgMidlet.menu, RpgMidlet.display.getCurrent());
		assertEquals(121, RpgMidlet.menu.timer);
	}

	/** Walks up into the one to talk to and reads on until the story reaches the step. */
	private static void talk(RpgGameCanvas game, int step) {
		Host.hold(game, Canvas.UP, "someone to talk to", () -> game.dialogOpen);
		Host.readDialog(game);
		assertEquals(step, game.storyStep);
	}

	/** Attacks until the enemy falls, then leaves the victory screen with the key. */
	private static void win(RpgGameCanvas game, int keyCode) {
		BattleScreen battle = game.battleScreen;
		for (int i = 0; i < 10 && battle.mode != 52; i++) {
			Host.command(game, 0);
			Host.keys(game, Canvas.FIRE);
			Host.waitFor("the turn's end", () -> battle.mode == 1 || battle.mode == 52);
		}
		Host.press(game, keyCode);
		Host.waitFor("the map", () -> game.mode == 1);
	}
}

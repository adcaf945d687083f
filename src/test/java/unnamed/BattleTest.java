package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import src.RpgMidlet;

public class BattleTest {
	@Test
	public void battleCommandsAttackCastUseItemsAndFlee() throws Exception {
		RpgGameCanvas game = Host.battle(Host.nextToMap2());
		BattleScreen battle = game.battleScreen;
		assertEquals("猛禽", battle.enemyName);
		assertEquals(30, battle.enemies[0][4]);
		assertFalse(Music.playing());
		int first = battle.cursor;
		Host.keys(game, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN);
		assertEquals(first, battle.cursor);
		Host.keys(game, Canvas.UP);
		assertEquals((first + 3) % 4, battle.cursor);

		game.attack = 10;
		Host.command(game, 0);
		assertEquals(3, battle.mode);
		turn(game, Canvas.FIRE);
		assertEquals(20, battle.enemies[0][4]);
		assertEquals(100 - (4 - 1), game.hp);

		Host.command(game, 1);
		assertEquals(6, battle.mode);
		Host.keys(game, Canvas.FIRE);
		turn(game, Canvas.FIRE);
		assertEquals(20 - 3, battle.enemies[0][4]);
		assertEquals(48, game.mp);

		Host.command(game, 2);
		Host.keys(game, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		turn(game, Canvas.FIRE);
		assertEquals(100 - 3, game.hp);
		assertEquals(2, game.itemMenu.potionCounts[0][0]);

		Host.command(game, 3);
		Host.waitFor("the map", () -> game.mode == 1);
		Host.waitFor("the music again", Music::playing);
		assertEquals(0, RpgGameCanvas.mapGrid[8][4]);
	}

	@Test
	public void spellsFollowLevelAndMpAndEnemyHitsAtLeastThree() throws Exception {
		byte[] record = Host.nextToMap2();
		record[0] = 8;
		RpgGameCanvas game = Host.battle(record);
		BattleScreen battle = game.battleScreen;
		assertEquals(100, battle.enemies[0][4]);
		Host.command(game, 1);
		Host.keys(game, Canvas.UP);
		assertEquals(5, battle.cursor);
		turn(game, Canvas.FIRE);
		assertEquals(100 - 36, battle.enemies[0][4]);
		assertEquals(45, game.mp);
		assertEquals(100 - (11 - 1), game.hp);

		game.defense = 30;
		Host.command(game, 1);
		Host.keys(game, Canvas.DOWN, Canvas.FIRE);
		turn(game, Canvas.FIRE);
		assertEquals(64 - 27, battle.enemies[0][4]);
		assertEquals(42, game.mp);
		assertEquals(90 - 3, game.hp);

		game.level = 3;
		Host.command(game, 1);
		Host.keys(game, Canvas.UP);
		assertEquals(3, battle.cursor);
		turn(game, Canvas.FIRE);
		assertEquals(37 - 13, battle.enemies[0][4]);
		assertEquals(38, game.mp);

		game.mp = 1;
		Host.keys(game, Canvas.DOWN);
		assertEquals(2, battle.cursor);
	}

	@Test
	public void victoryPaysOnceLevelsUpAndFireGoesBackToTheMap() throws Exception {
		byte[] record = Host.nextToMap2();
		record[3] = 4; // exp, one kill short of level 2
		RpgGameCanvas game = Host.battle(record);
		BattleScreen battle = game.battleScreen;
		Host.command(game, 0);
		Host.keys(game, Canvas.FIRE);
		Host.waitFor("the victory screen", () -> battle.mode == 52 && game.level == 2);
		Host.sleep(150);
		assertEquals(50 + battle.goldGain, game.gold);
		assertEquals(0, game.exp);
		assertEquals(15, game.expNext);
		assertEquals(54, game.attack);
		assertEquals(4, game.defense);
		assertEquals(103, game.maxHp);
		assertEquals(103, game.hp);
		assertEquals(52, game.mp);
		assertTrue(battle.levelUp);
		Host.press(game, Host.key(Canvas.FIRE));
		Host.waitFor("the map", () -> game.mode == 1);
		assertEquals(1, battle.mode);
		Host.waitFor("the music again", Music::playing);
	}

	@Test
	public void afterARightSoftKeyVictoryTheNextBattleStartsAtItsCommands() throws Exception {
		RpgGameCanvas game = Host.battle(Host.nextToMap2());
		BattleScreen battle = game.battleScreen;
		Host.command(game, 0);
		Host.keys(game, Canvas.FIRE);
		Host.waitFor("the victory screen", () -> battle.mode == 52);
		int gold = game.gold;
		Host.press(game, Host.SOFT_RIGHT);
		Host.waitFor("the map", () -> game.mode == 1);

		Host.hold(game, Canvas.LEFT, "the next battle's column", () -> game.heroX <= 104);
		Host.hold(game, Canvas.DOWN, "the next battle", () -> game.mode == 3);
		Host.sleep(150);
		assertEquals(1, battle.mode);
		assertEquals(gold, game.gold);
	}

	@Test
	public void defeatEndsInGameOverAndAnyKeyReturnsToTheMainMenu() throws Exception {
		RpgGameCanvas game = Host.battle(Host.nextToMap2());
		game.hp = 1;
		game.attack = 1;
		Host.command(game, 0);
		Host.keys(game, Canvas.FIRE);
		Host.waitFor("game over", () -> game.mode == 51);
		Host.press(game, Host.key(Canvas.LEFT));
		assertNull(RpgMidlet.game);
		assertSame(RpgMidlet.menu, RpgMidlet.display.getCurrent());
		assertEquals(121, RpgMidlet.menu.timer);
	}

	/** The last key of the hero's turn; returns when the enemy's turn is over too. */
	static void turn(RpgGameCanvas game, int gameAction) {
		Host.keys(game, gameAction);
		Host.waitFor("the enemy's turn", () -> game.battleScreen.mode == 7);
		Host.waitFor("the command menu", () -> game.battleScreen.mode != 7);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ItemTest {
	@Test
	public void inventoryEquipsSwappingTheBonusAndPotionsHealHalfUpToTheMaximum()
			throws Exception {
		byte[] record = Host.record(1, 1, 14, 11, 0);
		record[8] = 30; // hp
		record[10] = 40; // mp
		record[17] = 1; // weapon slot 1
		record[23] = 1; // armour slot 3
		RpgGameCanvas game = Host.continueWith(record);
		ItemMenu items = game.itemMenu;
		Host.press(game, Host.SOFT_LEFT);
		Host.press(game, Host.key(Canvas.DOWN));
		Host.press(game, Host.SOFT_LEFT);
		assertEquals(5, game.mode);

		Host.keys(game, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		assertEquals(2, game.weaponId);
		assertEquals(52 - 2 + 4, game.attack);
		assertEquals("已装备.", items.message.toString());

		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN);
		assertEquals(3, items.cursor);
		Host.keys(game, Canvas.FIRE);
		assertEquals(4, game.armorId);
		assertEquals(2 - 2 + 8, game.defense);

		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE);
		assertEquals(80, game.hp);
		Host.keys(game, Canvas.FIRE);
		assertEquals(100, game.hp);
		assertEquals(1, items.potionCounts[0][0]);
		Host.keys(game, Canvas.DOWN, Canvas.FIRE);
		assertEquals(50, game.mp);
		assertEquals(2, items.potionCounts[1][0]);

		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.DOWN, Canvas.FIRE);
		assertEquals(1, game.mode);
	}

	@Test
	public void shopsSellAtTheirPricesAndRefuseShortGold() throws Exception {
		RpgGameCanvas game = Host.newGame();
		ItemMenu shop = game.itemMenu;
		Host.hold(game, Canvas.RIGHT, "the shop's column", () -> game.heroX >= 330);
		Host.hold(game, Canvas.DOWN, "the shopkeeper", () -> game.dialogOpen);
		Host.readDialog(game);
		assertEquals(6, game.mode);

		Host.keys(game, Canvas.FIRE, Canvas.FIRE);
		assertEquals(50, game.gold);
		assertEquals("余额不足", shop.message.toString());
		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		assertEquals(30, game.gold);
		assertEquals(4, shop.potionCounts[0][0]);
		assertEquals(4, shop.potionCounts[1][0]);

		game.gold = 1000;
		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.UP, Canvas.FIRE, Canvas.UP, Canvas.FIRE);
		assertEquals(600, game.gold);
		assertEquals(1, shop.armorCounts[3][0]);
		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.UP, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
		assertEquals(400, game.gold);
		assertEquals(1, shop.weaponCounts[1][0]);
		Host.press(game, Host.SOFT_RIGHT);
		Host.keys(game, Canvas.UP, Canvas.FIRE);
		assertEquals(1, game.mode);

		RpgGameCanvas town = Host.continueAt(3, 3, 24, 4, 13);
		Host.hold(town, Canvas.UP, "the shopkeeper", () -> town.dialogOpen);
		Host.readDialog(town);
		assertEquals(6, town.mode);
	}
}

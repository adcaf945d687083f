package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import src.RpgMidlet;

public class MapTest {
	@Test
	public void newGameStartsOnMapOneWithTheIntroAndFirstStats() {
		Host.start();
		Host.press(RpgMidlet.menu, Host.key(Canvas.FIRE));
		Host.press(RpgMidlet.menu, Host.SOFT_LEFT);
		RpgGameCanvas game = RpgMidlet.game;
		Host.waitFor("the map", () -> RpgMidlet.display.getCurrent() == game);
		assertEquals(1, game.mapId);
		assertEquals(224, game.heroX);
		assertEquals(176, game.heroY);
		assertTrue(game.dialogOpen);
		assertTrue(game.dialogText.startsWith("~克鲁斯：~我在哪里？"));
		assertEquals(1, game.level);
		assertEquals(100, game.hp);
		assertEquals(50, game.mp);
		assertEquals(50, game.gold);
		assertEquals(3, game.itemMenu.potionCounts[0][0]);
		assertEquals(3, game.itemMenu.potionCounts[1][0]);
	}

	@Test
	public void heroWalksThreePixelsAFrameUntilAWallAndTheCameraFollows() {
		RpgGameCanvas game = Host.newGame();
		Set<Byte> frames = new HashSet<>();
		Host.hold(game, Canvas.RIGHT, "a few steps", () -> {
			frames.add(game.walkFrame);
			return game.heroX >= 254;
		});
		assertEquals(0, (game.heroX - 224) % 3);
		assertTrue(frames.size() > 1);
		Host.waitFor("the camera", () -> game.cameraX == game.heroX - 88);

		Host.hold(game, Canvas.UP, "the top wall", () -> game.heroY == 47);
		Host.sleep(100);
		assertEquals(47, game.heroY);
		assertEquals(0, game.cameraY);
	}

	@Test
	public void talkingToTheMagePagesTwoLinesAndTakesTheStoryToStepNine() {
		RpgGameCanvas game = Host.newGame();
		Host.hold(game, Canvas.RIGHT, "the mage's column", () -> game.heroX >= 378);
		Host.hold(game, Canvas.UP, "the mage", () -> game.dialogOpen);
		assertEquals(1, game.storyStep);
		assertTrue(game.dialogText.startsWith("~法师：~神之子啊"));
		Host.press(game, Host.key(Canvas.FIRE));
		Host.waitFor("the second page", () -> game.dialogLine == 3);
		assertTrue(game.dialogOpen);
		for (int i = 0; i < 60 && (game.storyStep < 9 || game.dialogOpen); i++) {
			Host.press(game, Host.SOFT_LEFT);
			Host.sleep(60);
		}
		assertEquals(9, game.storyStep);
		assertFalse(game.dialogOpen);
	}

	@Test
	public void everyExitLeadsToTheNextMapAndBack() throws Exception {
		RpgGameCanvas game = Host.continueAt(1, 1, 6, 28, 0);
		travel(game, Canvas.DOWN, 2, 8, 1);
		assertEquals(80, RpgGameCanvas.mapGrid[8][4]);
		travel(game, Canvas.UP, 1, 6, 28);

		game = Host.continueAt(2, 2, 15, 28, 12);
		travel(game, Canvas.DOWN, 3, 8, 1);
		travel(game, Canvas.UP, 2, 15, 28);
		travel(game, Canvas.DOWN, 3, 8, 1);

		game = Host.continueAt(3, 3, 28, 14, 13);
		travel(game, Canvas.RIGHT, 4, 1, 2);
		travel(game, Canvas.LEFT, 3, 28, 14);

		game = Host.continueAt(4, 4, 28, 2, 13);
		travel(game, Canvas.UP, 5, 1, 2);
		travel(game, Canvas.LEFT, 4, 28, 2);

		game = Host.continueAt(3, 3, 13, 14, 18);
		travel(game, Canvas.UP, 6, 9, 1);
		travel(game, Canvas.UP, 3, 13, 14);

		game = Host.continueAt(6, 6, 5, 24, 18);
		travel(game, Canvas.DOWN, 7, 9, 1);
		travel(game, Canvas.UP, 6, 5, 24);
	}

	@Test
	public void exitsWaitForTheirStorySteps() throws Exception {
		gate(Host.continueAt(2, 2, 15, 28, 11), Canvas.DOWN, 3);
		gate(Host.continueAt(3, 3, 28, 14, 12), Canvas.RIGHT, 4);
		gate(Host.continueAt(3, 3, 13, 14, 17), Canvas.UP, 6);
	}

	@Test
	public void fieldMenuOpensOnTheLeftSoftKeyStopsTheMusicAndWraps() {
		RpgGameCanvas game = Host.newGame();
		Host.press(game, Host.SOFT_LEFT);
		assertTrue(game.menuOpen);
		Host.waitFor("music stopped", () -> !Music.playing());
		Host.press(game, Host.key(Canvas.UP));
		assertEquals(4, game.menuCursor);
		assertEquals("菜单", RpgGameCanvas.menuLabels[game.menuCursor]);
		Host.press(game, Host.key(Canvas.DOWN));
		assertEquals(0, game.menuCursor);
		int x = game.heroX;
		Host.press(game, Host.key(Canvas.LEFT));
		Host.sleep(60);
		assertEquals(x, game.heroX);
	}

	@Test
	public void statusPageShowsAndTheLeftSoftKeyGoesBack() {
		RpgGameCanvas game = Host.newGame();
		Host.press(game, Host.SOFT_LEFT);
		Host.press(game, Host.SOFT_LEFT);
		assertEquals(4, game.mode);
		Host.waitFor("the status page", () -> Host.pixel(170, 190) == 0x959595);
		Host.press(game, Host.SOFT_LEFT);
		assertEquals(1, game.mode);
		assertTrue(game.menuOpen);
		Host.waitFor("the map", () -> Host.pixel(170, 190) == 0x3c963c);
	}

	@Test
	public void menuEntryReleasesTheImagesAndShowsTheMainMenuWithoutSplash() {
		RpgGameCanvas game = Host.newGame();
		Thread thread = game.gameThread;
		Host.press(game, Host.SOFT_LEFT);
		Host.press(game, Host.key(Canvas.UP));
		Host.press(game, Host.SOFT_LEFT);
		Host.waitFor("the game's thread to end", () -> !thread.isAlive());
		assertNull(RpgMidlet.game);
		assertNull(RpgGameCanvas.heroImage);
		assertNull(RpgGameCanvas.tileImages[79]);
		assertSame(RpgMidlet.menu, RpgMidlet.display.getCurrent());
		assertEquals(121, RpgMidlet.menu.timer);
		Host.waitFor("the main menu", () -> Host.pixel(150, 150) == 0x1e1e5a);
	}

	/** Walks into an exit and checks the map and cell the hero arrives at. */
	private static void travel(RpgGameCanvas game, int direction, int map, int col, int row) {
		Host.hold(game, direction, "map " + map, () -> game.mapId == map && !game.loading);
		assertEquals(col * 16, game.heroX);
		assertEquals(row * 16, game.heroY);
		assertEquals(map, game.prevMapId);
	}

	/** The exit stays shut one story step before its gate and opens at it. */
	private static void gate(RpgGameCanvas game, int direction, int map) {
		int from = game.mapId;
		game.keyPressed(Host.key(direction));
		Host.sleep(300);
		game.keyReleased(Host.key(direction));
		assertEquals(from, game.mapId);
		game.storyStep++;
		Host.hold(game, direction, "map " + map, () -> game.mapId == map);
	}
}

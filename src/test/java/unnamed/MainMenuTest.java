package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import src.RpgMidlet;

public class MainMenuTest {
	private static final int MENU = 0x1e1e5a;

	@Test
	public void splashShowsLogoSpAnd208AndAnyKeySkipsToTheMenu() {
		Host.start();
		Host.waitFor("the logo", () -> Host.pixel(88, 104) == 0xc87800);
		Host.waitFor("sp", () -> Host.pixel(88, 104) == 0x0078c8);
		Host.waitFor("208", () -> Host.pixel(88, 104) == 0x7800c8);
		assertTrue(RpgMidlet.menu.timer < 120);
		Host.press(RpgMidlet.menu, Host.key(Canvas.DOWN));
		Host.waitFor("the main menu", () -> Host.pixel(88, 104) == MENU);
		assertEquals(121, RpgMidlet.menu.timer);
	}

	@Test
	public void leftAndRightCycleTheSixEntries() {
		MenuScreen menu = Host.mainMenu();
		for (int i = 1; i <= 6; i++) {
			Host.press(menu, Host.key(Canvas.RIGHT));
			assertEquals(i % 6, menu.selectedIndex);
		}
		Host.press(menu, Host.key(Canvas.LEFT));
		assertEquals(5, menu.selectedIndex);
		assertEquals("离开游戏", menu.menuTexts[menu.selectedIndex]);
	}

	@Test
	public void settingsToggleMusicAndAreSavedOnExitAndReadAtStart() throws Exception {
		MenuScreen menu = Host.mainMenu();
		assertTrue(RpgMidlet.soundEnabled);
		open(menu, 2, Host.SOFT_LEFT);
		Host.press(menu, Host.SOFT_LEFT);
		assertFalse(RpgMidlet.soundEnabled);
		Host.press(menu, Host.key(Canvas.FIRE));
		assertTrue(RpgMidlet.soundEnabled);
		Host.press(menu, Host.key(Canvas.FIRE));
		Host.press(menu, Host.SOFT_RIGHT);
		assertFalse(menu.subScreenOpen);
		open(menu, 5, Host.SOFT_LEFT);
		assertArrayEquals(new byte[] {0}, settings());

		RpgMidlet.soundEnabled = true;
		Host.restart();
		assertFalse(RpgMidlet.soundEnabled);
	}

	@Test
	public void helpScrollsFromZeroToThirteenAndAboutOpens() {
		MenuScreen menu = Host.mainMenu();
		open(menu, 3, Host.key(Canvas.FIRE));
		Host.waitFor("the help page", () -> Host.pixel(150, 150) == 0);
		Host.press(menu, Host.key(Canvas.UP));
		assertEquals(0, menu.scrollIndex);
		for (int i = 0; i < 15; i++) {
			Host.press(menu, Host.key(Canvas.DOWN));
		}
		assertEquals(13, menu.scrollIndex);
		Host.press(menu, Host.key(Canvas.RIGHT));
		assertEquals(3, menu.selectedIndex);
		Host.press(menu, Host.SOFT_RIGHT);
		assertFalse(menu.subScreenOpen);
		assertEquals(0, menu.scrollIndex);

		open(menu, 4, Host.key(Canvas.FIRE));
		Host.waitFor("the about page", () -> Host.pixel(150, 150) == 0);
		Host.press(menu, Host.SOFT_RIGHT);
		Host.waitFor("the main menu", () -> Host.pixel(150, 150) == MENU);
	}

	@Test
	public void exitDestroysTheMidletAndSavesTheSettings() throws Exception {
		MenuScreen menu = Host.mainMenu();
		open(menu, 5, Host.key(Canvas.FIRE));
		assertNull(RpgMidlet.menu);
		assertArrayEquals(new byte[] {1}, settings());
	}

	/** Goes right from the first entry to the given one and presses the key on it. */
	private static void open(MenuScreen menu, int entry, int keyCode) {
		for (int i = 0; i < 6 && menu.selectedIndex != entry; i++) {
			Host.press(menu, Host.key(Canvas.RIGHT));
		}
		Host.press(menu, keyCode);
	}

	private static byte[] settings() throws Exception {
		RecordStore store = RecordStore.openRecordStore("ymSet", false);
		assertEquals(1, store.getNumRecords());
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}
}

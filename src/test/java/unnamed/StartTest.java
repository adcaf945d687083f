package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import src.RpgMidlet;

public class StartTest {
	@Test
	public void splashShowsAndAnyKeyBringsUpTheMainMenu() {
		Host.start();
		assertTrue(RpgMidlet.menu.timer < 120);
		Host.press(RpgMidlet.menu, Host.key(Canvas.DOWN));
		assertEquals(121, RpgMidlet.menu.timer);
		Host.sleep(100);
		assertSame(RpgMidlet.menu, RpgMidlet.display.getCurrent());
		assertEquals(121, RpgMidlet.menu.timer);
	}
}

package unnamed;

import javax.microedition.media.Player;

import src.RpgMidlet;

/** Test helper: whether the title music is playing. */
final class Music {
	static boolean playing() {
		Player player = RpgMidlet.menu.player;
		return player != null && player.getState() == Player.STARTED;
	}
}

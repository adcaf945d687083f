// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the game only holds
// one (RpgGameCanvas.loadMap) and calls none of its members.
package com.nokia.mid.ui;

public interface DirectGraphics {
}

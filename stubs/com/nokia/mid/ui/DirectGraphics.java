// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with a manipulation: 0, FLIP_HORIZONTAL, FLIP_VERTICAL (1 << 14), or a rotation of 90 or
 * 270 degrees counter-clockwise.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

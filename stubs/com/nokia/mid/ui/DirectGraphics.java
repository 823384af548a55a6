// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Drawing with a manipulation: 0, a flip, or a rotation of 90 or 270 degrees counter-clockwise.
 */
public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;
    int FLIP_VERTICAL = 0x4000;
    int ROTATE_90 = 90;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

// Stand-in for the Nokia UI API's FullCanvas, which no registry serves. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole display. With no commands, the soft keys reach keyPressed as -6
 * and -7.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

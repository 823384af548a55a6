// Stand-in for the Nokia UI API's FullCanvas, which no registry serves. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A canvas that takes the whole display. With no commands, the soft keys reach keyPressed.
 */
public abstract class FullCanvas extends Canvas {

    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * Unlike Nokia's FullCanvas, this stub does not reject addCommand.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}

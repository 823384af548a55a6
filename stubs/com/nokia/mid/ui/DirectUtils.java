// Stand-in for the Nokia UI API's DirectUtils, which no registry serves. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    /**
     * Returns a DirectGraphics that draws on g with the MIDP 2.0 transforms of drawRegion. Nokia's
     * rotations turn counter-clockwise, the MIDP ones clockwise.
     */
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform;
                switch (manipulation) {
                    case FLIP_HORIZONTAL:
                        transform = Sprite.TRANS_MIRROR;
                        break;
                    case FLIP_VERTICAL:
                        transform = Sprite.TRANS_MIRROR_ROT180;
                        break;
                    case ROTATE_90:
                        transform = Sprite.TRANS_ROT270;
                        break;
                    case ROTATE_270:
                        transform = Sprite.TRANS_ROT90;
                        break;
                    // Combined manipulations such as FLIP_HORIZONTAL | ROTATE_90, which Nokia's
                    // DirectGraphics applies together, fall here and draw untransformed in this
                    // stub.
                    default:
                        transform = Sprite.TRANS_NONE;
                        break;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}

/*
 * Lets the tests run the game one frame at a time, in the test's own thread. start() boots the
 * MIDlet in the headless emulator and waits for the game thread. It then clears gameThread and
 * joins that thread, so from then on only update() calls made here advance the game. Everything
 * else works on the statics of PinkBubbleCanvas, which all test classes share in one JVM. That is
 * why title() forces a known screen instead of assuming one. Positions in spriteTable are fixed
 * point, 1024 units to the pixel, so place() shifts by 10 and callers shift back with >> 10.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in the headless emulator, stops its game loop and drives the canvas
 * frame by frame from the test.
 */
class Game {

    /**
     * Stays null until the first start. The same canvas then serves every later test in the JVM.
     */
    static PinkBubbleCanvas canvas;

    static PinkBubbleCanvas start() throws Exception {
        Headless.main(new String[]{"--appclassloader", "system", "main"});
        // Polls for at most 100 × 50 ms, that is 5 seconds, for the MIDlet to create its game
        // thread.
        for (int i = 0; i < 100 && PinkBubbleCanvas.gameThread == null; i++) {
            Thread.sleep(50);
        }
        Thread loop = PinkBubbleCanvas.gameThread;
        PinkBubbleCanvas.gameThread = null;
        // join returns only once that thread has ended, so no second thread calls update while the
        // tests run.
        loop.join();
        // The canvas is taken as whatever the MIDlet's display currently shows.
        canvas = (PinkBubbleCanvas) Display.getDisplay(PinkBubbleCanvas.mainMidlet).getCurrent();
        return canvas;
    }

    /**
     * Starts the game once, picks English on a first start and runs the intro; then puts the game
     * on the title menu with no transition running, whatever screen an earlier test left.
     */
    static PinkBubbleCanvas title() throws Exception {
        if (canvas == null) {
            start();
        }
        if (PinkBubbleCanvas.screenState == PinkBubbleCanvas.SCREEN_LANGUAGE) {
            press(Canvas.FIRE);
        }
        if (PinkBubbleCanvas.screenState == PinkBubbleCanvas.SCREEN_INTRO) {
            until(PinkBubbleCanvas.SCREEN_TITLE, 100);
        }
        // Forcing the title with transitionDir 0 cancels any transition that an earlier test left
        // half done.
        PinkBubbleCanvas.screenState = PinkBubbleCanvas.SCREEN_TITLE;
        PinkBubbleCanvas.transitionDir = 0;
        return canvas;
    }

    /**
     * Starts a new game of the given level from the title menu and waits until play begins.
     */
    static int[] play(int level) throws Exception {
        title();
        PinkBubbleCanvas.menuIndex = 0;
        press(Canvas.FIRE);
        // Set after the press, while the transition towards play is still running; until() then
        // allows up to 300 frames for play to begin.
        PinkBubbleCanvas.levelNumber = level;
        until(PinkBubbleCanvas.SCREEN_PLAYING, 300);
        return player();
    }

    static int[] player() {
        return PinkBubbleCanvas.spriteTable[PinkBubbleCanvas.playerIndex];
    }

    /**
     * Puts the player at x, y in whole pixels, at rest, with the camera centred on it.
     */
    static int[] place(int x, int y) {
        int[] player = player();
        // Whole pixels become fixed point here, for example 280 << 10 = 286720.
        player[2] = x << 10;
        player[3] = y << 10;
        // Slots 8 and 9 are zeroed so the player starts at rest.
        player[8] = 0;
        player[9] = 0;
        canvas.centerCamera();
        // The map strip is redrawn for the new camera position, so the next frame does not show
        // the old view.
        canvas.drawMapStrip(0);
        return player;
    }

    /**
     * The first sprite slot with this action, or null.
     */
    static int[] sprite(int action) {
        // A slot counts as in use when element 0 is above -1, and element 6 holds its action. The
        // last slot, maxSprites - 1, is never scanned.
        for (int i = 0; i < PinkBubbleCanvas.maxSprites - 1; i++) {
            if (PinkBubbleCanvas.spriteTable[i][0] > -1 && PinkBubbleCanvas.spriteTable[i][6] == action) {
                return PinkBubbleCanvas.spriteTable[i];
            }
        }
        return null;
    }

    static int count(int action) {
        int n = 0;
        for (int i = 0; i < PinkBubbleCanvas.maxSprites - 1; i++) {
            if (PinkBubbleCanvas.spriteTable[i][0] > -1 && PinkBubbleCanvas.spriteTable[i][6] == action) {
                n++;
            }
        }
        return n;
    }

    /**
     * Presses and releases the key of a game action, with one frame between.
     */
    static void press(int action) {
        // getKeyCode turns the game action into the device key code that keyPressed expects.
        key(canvas.getKeyCode(action));
    }

    static void key(int code) {
        canvas.keyPressed(code);
        // The single update between press and release is the one frame that sees the key held
        // down.
        canvas.update();
        canvas.keyReleased(code);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.update();
        }
    }

    /**
     * Runs frames until the screen is up and no transition runs; fails after max frames.
     */
    static void until(int screen, int max) {
        for (int i = 0; i < max; i++) {
            // Both the screen and a finished transition are needed, because screenState can
            // already hold the target while transitionDir is still sliding it in.
            if (PinkBubbleCanvas.screenState == screen && PinkBubbleCanvas.transitionDir == 0) {
                return;
            }
            canvas.update();
        }
        throw new AssertionError("screen " + screen + " not reached, at " + PinkBubbleCanvas.screenState);
    }

    /**
     * The texts that one paint of the canvas draws, each followed by '|'.
     */
    static String text() {
        final StringBuffer texts = new StringBuffer();
        // Only the text calls record anything; every other drawing call is an empty no-op.
        // drawChar appends its character with no '|' after it.
        canvas.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                texts.append(s).append('|');
            }
            public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
                // substring(offset, offset + len) takes len characters; for example offset 2 and
                // len 3 of "Level 1" give "vel".
                drawString(s.substring(offset, offset + len), x, y, anchor);
            }
            public void drawChar(char c, int x, int y, int anchor) {
                texts.append(c);
            }
            public void setClip(int x, int y, int w, int h) {
            }
            public void setColor(int rgb) {
            }
            public void setFont(Font f) {
            }
            public void fillRect(int x, int y, int w, int h) {
            }
            public void drawRect(int x, int y, int w, int h) {
            }
            public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) {
            }
            public void drawArc(int x, int y, int w, int h, int start, int angle) {
            }
            public void drawImage(Image img, int x, int y, int anchor) {
            }
            public void drawRegion(Image img, int xs, int ys, int w, int h, int t, int x, int y, int anchor) {
            }
        });
        return texts.toString();
    }
}

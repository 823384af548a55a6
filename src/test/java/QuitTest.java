/*
 * Checks that quitting saves the game and the high scores, and that the next start reads them
 * back. After a pause, Quit (item 7) sets screenState to 666. The test then resets the statics a
 * real new process would start with and builds a new canvas directly, which must load the saved
 * level, lives, score and table. Continuing from the title then loads level 1, whose map is 24
 * tiles wide.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class QuitTest {

    @Test
    public void quitSavesTheGameAndTheNextStartRestoresIt() throws Exception {
        Game.play(1);
        PinkBubbleCanvas.score = 1234;
        PinkBubbleCanvas.highNames.setElementAt("ZZZ", 0);
        PinkBubbleCanvas.highScores.setElementAt(new Integer(999), 0);
        Game.key(PinkBubbleCanvas.KEY_SOFTKEY2);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 40);
        // After the pause the cursor sits on 1; LEFT goes to 0 and then wraps to 7, Quit.
        Game.press(Canvas.LEFT);
        Game.press(Canvas.LEFT);
        assertEquals(7, PinkBubbleCanvas.menuIndex);
        Game.press(Canvas.FIRE);
        // Quit destroys the MIDlet context, after which serviceRepaints on this thread never returns.
        Thread frames = new Thread() {
            public void run() {
                Game.frames(20);
            }
        };
        // As a daemon, the blocked frame thread cannot keep the JVM from exiting.
        frames.setDaemon(true);
        frames.start();
        // Waits up to 5 seconds, 100 × 50 ms, for the quit to set screenState to 666.
        for (int i = 0; i < 100 && PinkBubbleCanvas.screenState != 666; i++) {
            Thread.sleep(50);
        }
        assertEquals(666, PinkBubbleCanvas.screenState);
        // The next start: the statics as a new process has them, then a new canvas reads the
        // records back.
        PinkBubbleCanvas.transitionDir = 0;
        PinkBubbleCanvas.transitionPos = 0;
        PinkBubbleCanvas.tempY = 0;
        PinkBubbleCanvas.tempFlag = 0;
        PinkBubbleCanvas.strings = null;
        PinkBubbleCanvas.levelNumber = 0;
        PinkBubbleCanvas.livesLeft = -1;
        PinkBubbleCanvas.score = 0;
        PinkBubbleCanvas.menuIndex = 0;
        PinkBubbleCanvas.playerIndex = 0;
        // Building the canvas is enough to load the records; the English text "Continue" shows the
        // saved language came back too.
        Game.canvas = new PinkBubbleCanvas(PinkBubbleCanvas.mainMidlet);
        assertEquals("Continue", PinkBubbleCanvas.strings[1]);
        assertEquals("ZZZ", PinkBubbleCanvas.highNames.elementAt(0));
        assertEquals(new Integer(999), PinkBubbleCanvas.highScores.elementAt(0));
        assertEquals(6, PinkBubbleCanvas.highScores.size());
        assertEquals(1, PinkBubbleCanvas.levelNumber);
        assertEquals(3, PinkBubbleCanvas.livesLeft);
        assertEquals(1234, PinkBubbleCanvas.score);
        // A saved game in progress puts the menu cursor on Continue.
        assertEquals(1, PinkBubbleCanvas.menuIndex);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 70);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_PLAYING, 300);
        assertEquals(24, PinkBubbleCanvas.mapWidth);
    }
}

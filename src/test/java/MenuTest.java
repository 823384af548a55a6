/*
 * Drives the title menu, whose items run from 0 to 7 and wrap at both ends. Item 1, Continue, can
 * only be reached while a game is in progress, that is when livesLeft is not -1. Before each test,
 * atTitle() forces the title with the cursor on item 0 and no game running, since the other
 * classes share the static state. select() steps RIGHT until it reaches the item, failing after 8
 * presses, one full round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    @Before
    public void atTitle() throws Exception {
        Game.title();
        PinkBubbleCanvas.menuIndex = 0;
        PinkBubbleCanvas.livesLeft = -1;
    }

    static void select(int item) {
        for (int i = 0; i < 8 && PinkBubbleCanvas.menuIndex != item; i++) {
            Game.press(Canvas.RIGHT);
        }
        assertEquals(item, PinkBubbleCanvas.menuIndex);
    }

    @Test
    public void leftAndRightCycleTheItems() {
        // With no game in progress, RIGHT from 0 goes straight to 3, skipping 1 and 2. LEFT from 0
        // wraps round to 7.
        Game.press(Canvas.RIGHT);
        assertEquals(3, PinkBubbleCanvas.menuIndex);
        Game.press(Canvas.LEFT);
        assertEquals(0, PinkBubbleCanvas.menuIndex);
        Game.press(Canvas.LEFT);
        assertEquals(7, PinkBubbleCanvas.menuIndex);
        assertTrue(Game.text().contains("Quit|"));
        Game.press(Canvas.RIGHT);
        assertEquals(0, PinkBubbleCanvas.menuIndex);
        // With a game in progress RIGHT reaches item 1, Continue. RIGHT and then LEFT comes back
        // to it.
        PinkBubbleCanvas.livesLeft = 2;
        Game.press(Canvas.RIGHT);
        assertEquals(1, PinkBubbleCanvas.menuIndex);
        assertTrue(Game.text().contains("Continue|"));
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.LEFT);
        assertEquals(1, PinkBubbleCanvas.menuIndex);
    }

    @Test
    public void highScoresShowTheTable() {
        select(4);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_HIGH_SCORE, 40);
        String text = Game.text();
        // The first entries of the table read EMPTY with a score of 0, each followed by '|'.
        assertTrue(text, text.contains("High scores|1 EMPTY|0|2 EMPTY|0|"));
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 40);
    }

    static void scrollsAndReturns(int item, int screen, String title) {
        select(item);
        Game.press(Canvas.FIRE);
        Game.until(screen, 40);
        assertTrue(Game.text().contains(title + "|"));
        // tempX holds the scroll position. Pressing DOWN until it stops changing finds the end of
        // the text, which must come after at least one step and within 40.
        int top = PinkBubbleCanvas.tempX;
        int scrolled = 0;
        while (scrolled < 40) {
            Game.press(Canvas.DOWN);
            if (PinkBubbleCanvas.tempX == top) {
                break;
            }
            top = PinkBubbleCanvas.tempX;
            scrolled++;
        }
        assertTrue(scrolled > 0 && scrolled < 40);
        // tempY stays at most 208 once the text is scrolled to its end.
        assertTrue(PinkBubbleCanvas.tempY <= 208);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 40);
    }

    @Test
    public void creditsAndHelpScrollAndReturn() {
        scrollsAndReturns(5, PinkBubbleCanvas.SCREEN_CREDITS, "Credits");
        scrollsAndReturns(6, PinkBubbleCanvas.SCREEN_HELP, "Help");
    }

    @Test
    public void musicToggles() {
        // The label of item 3 shows the current music setting, and FIRE flips both the flag and
        // the label.
        select(3);
        assertTrue(Game.text().contains("Music on|"));
        Game.press(Canvas.FIRE);
        assertFalse(PinkBubbleCanvas.musicOn);
        assertTrue(Game.text().contains("Music off|"));
        Game.press(Canvas.FIRE);
        assertTrue(PinkBubbleCanvas.musicOn);
        assertTrue(Game.text().contains("Music on|"));
    }
}

/*
 * Checks the name-entry screen and where the name lands in the high-score table. The test fills
 * the table and sets the score to 300. It then starts the transition itself, by setting nextState
 * with transitionDir 7, instead of playing a game to its end. tempX is the cursor over the 8
 * letters of nameBuffer. UP and DOWN change the letter under the cursor, and LEFT and RIGHT move
 * the cursor, wrapping at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NameEntryTest {

    static char letter() {
        return PinkBubbleCanvas.nameBuffer.charAt(PinkBubbleCanvas.tempX);
    }

    @Test
    public void theNameGoesIntoTheTableInOrder() throws Exception {
        Game.title();
        String[] names = {"FIRST", "SECOND", "THIRD", "EMPTY", "EMPTY", "EMPTY"};
        int[] scores = {500, 300, 100, 0, 0, 0};
        for (int i = 0; i < 6; i++) {
            PinkBubbleCanvas.highNames.setElementAt(names[i], i);
            PinkBubbleCanvas.highScores.setElementAt(new Integer(scores[i]), i);
        }
        PinkBubbleCanvas.score = 300;
        PinkBubbleCanvas.nextState = PinkBubbleCanvas.SCREEN_ENTER_NAME;
        PinkBubbleCanvas.transitionDir = 7;
        Game.until(PinkBubbleCanvas.SCREEN_ENTER_NAME, 40);
        assertTrue(Game.text().contains("Your score|300|Enter your name|AAAAAAAA"));
        // Letters step in order: DOWN turns A into B, two UPs go B, A, then the space before A,
        // and DOWN returns to A.
        Game.press(Canvas.DOWN);
        assertEquals('B', letter());
        Game.press(Canvas.UP);
        Game.press(Canvas.UP);
        assertEquals(' ', letter());
        Game.press(Canvas.DOWN);
        assertEquals('A', letter());
        // LEFT from 0 wraps to 7; two RIGHTs go 7, 0, 1.
        Game.press(Canvas.LEFT);
        assertEquals(7, PinkBubbleCanvas.tempX);
        Game.press(Canvas.RIGHT);
        Game.press(Canvas.RIGHT);
        assertEquals(1, PinkBubbleCanvas.tempX);
        // Two DOWNs at position 1 turn A into C, giving ACAAAAAA.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_HIGH_SCORE, 40);
        // A tie goes after the existing entry, and the table keeps six.
        assertEquals("ACAAAAAA", PinkBubbleCanvas.highNames.elementAt(2));
        assertEquals(new Integer(300), PinkBubbleCanvas.highScores.elementAt(2));
        assertEquals("SECOND", PinkBubbleCanvas.highNames.elementAt(1));
        assertEquals(6, PinkBubbleCanvas.highNames.size());
        assertEquals(6, PinkBubbleCanvas.highScores.size());
        // Storing the entry resets the score to 0.
        assertEquals(0, PinkBubbleCanvas.score);
        assertTrue(Game.text().contains("3 ACAAAAAA|300|"));
    }
}

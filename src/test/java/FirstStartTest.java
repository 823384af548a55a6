/*
 * Covers the very first start, from the language picker through the intro to the title. Names sort
 * the tests so that test1 runs first, because test2 picks up the intro that test1 leaves running.
 * Choosing Deutsch also leaves the German texts loaded, which the title check in test2 relies on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstStartTest {

    @Test
    public void test1FirstStartPicksALanguage() throws Exception {
        Game.start();
        assertEquals(PinkBubbleCanvas.SCREEN_LANGUAGE, PinkBubbleCanvas.screenState);
        assertArrayEquals(new String[]{"English", "Deutsch"}, PinkBubbleCanvas.languageNames);
        assertEquals("English|Deutsch|", Game.text());
        // tempX holds the highlighted language, and UP from 0 wraps round to 1, the last of the
        // two.
        Game.press(Canvas.UP);
        assertEquals(1, PinkBubbleCanvas.tempX);
        Game.press(Canvas.DOWN);
        assertEquals(0, PinkBubbleCanvas.tempX);
        // DOWN from 0 moves to 1, so FIRE picks Deutsch, and its texts replace the English ones.
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertEquals("Weiter", PinkBubbleCanvas.strings[1]);
        // The choice is stored right away: three records exist, and record 1 holds the language
        // index 1.
        assertEquals(3, PinkBubbleCanvas.recordStore.getNumRecords());
        assertEquals(1, PinkBubbleCanvas.recordStore.getRecord(1)[0]);
        assertEquals(PinkBubbleCanvas.SCREEN_INTRO, PinkBubbleCanvas.screenState);
    }

    @Test
    public void test2IntroEndsOnTheTitle() throws Exception {
        // The intro's image is kept so the test can check that the title loads its own image into
        // slot 0.
        Image intro = PinkBubbleCanvas.spriteImages[0];
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 70);
        assertNotNull(PinkBubbleCanvas.spriteImages[0]);
        assertNotSame(intro, PinkBubbleCanvas.spriteImages[0]);
        assertTrue(Game.text().contains("Spiel starten|"));
    }
}

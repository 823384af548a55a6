/*
 * Frees the kids of a level, sprites with action 213, and follows what comes next. After level 0
 * the next level loads; after level 1, the last, the ending appears and then name entry.
 * freeAllKids() places the player on each remaining kid in turn until sprite(213) finds none,
 * which it relies on to end the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelTest {

    /**
     * Touches every kid of the level, then waits out the key delay of the level-done panel.
     */
    static void freeAllKids() {
        int[] kid;
        // Touching a kid takes it off action 213, so the loop ends once sprite() returns null.
        while ((kid = Game.sprite(213)) != null) {
            Game.place(kid[2] >> 10, kid[3] >> 10);
            Game.frames(1);
        }
        assertEquals(PinkBubbleCanvas.SCREEN_LEVEL_DONE, PinkBubbleCanvas.screenState);
        Game.frames(10);
    }

    @Test
    public void freeingTheKidsLeadsToTheNextLevel() throws Exception {
        Game.play(0);
        int[] kid = Game.sprite(213);
        Game.place(kid[2] >> 10, kid[3] >> 10);
        Game.frames(1);
        // Each kid freed is worth 100; the bonus panel shows the 3 still left.
        assertEquals(3, PinkBubbleCanvas.bubbleCount);
        assertEquals(100, PinkBubbleCanvas.score);
        assertEquals(PinkBubbleCanvas.SCREEN_BONUS_ROUND, PinkBubbleCanvas.screenState);
        assertTrue(Game.text().contains("Kid freed! Left: 3|"));
        // 41 frames let the bonus panel close and play resume.
        Game.frames(41);
        assertEquals(PinkBubbleCanvas.SCREEN_PLAYING, PinkBubbleCanvas.screenState);
        freeAllKids();
        // The two remaining kids add 200 to the 100 already scored.
        assertEquals(300, PinkBubbleCanvas.score);
        assertTrue(Game.text().contains("Level complete!|Press a key|"));
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_PLAYING, 300);
        assertEquals(1, PinkBubbleCanvas.levelNumber);
        assertEquals(24, PinkBubbleCanvas.mapWidth);
        int[] rgb = new int[1];
        // Reads the top-left pixel of the tile sheet to check that level 1's own tiles replaced
        // level 0's.
        PinkBubbleCanvas.tileSheet.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0x004040, rgb[0] & 0xffffff);
        assertEquals(3, PinkBubbleCanvas.bubbleCount);
    }

    @Test
    public void theLastLevelEndsWithTheEnding() throws Exception {
        Game.play(1);
        freeAllKids();
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_ENDING, 60);
        assertTrue(Game.text().contains("The end|Well done!|"));
        Game.press(Canvas.DOWN);
        // DOWN scrolls the ending text up by one font line, from 25 to 25 minus the font height;
        // UP brings it back.
        assertEquals(25 - PinkBubbleCanvas.font.getHeight(), PinkBubbleCanvas.tempX);
        Game.press(Canvas.UP);
        assertEquals(25, PinkBubbleCanvas.tempX);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_ENTER_NAME, 40);
        // The ending ends the game, leaving livesLeft at -1 as after a final death.
        assertEquals(-1, PinkBubbleCanvas.livesLeft);
    }
}

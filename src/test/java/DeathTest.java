/*
 * Checks that losing all health costs a life and restarts play, and that losing the last life ends
 * the game. Game over goes to name entry when the score qualifies for the high-score table and to
 * the title when it does not. die() drops health to 20 and puts an enemy of the given action on
 * the player, so one frame of contact finishes the life. All state is static and shared with the
 * other test classes, so each test first starts a fresh game through Game.play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DeathTest {

    /**
     * An enemy takes the last 20 health; waits for the panel and its key delay.
     */
    static void die(int enemyAction) {
        int[] player = Game.player();
        PinkBubbleCanvas.health = 20;
        int[] enemy = Game.sprite(enemyAction);
        // Copying the player's fixed-point position onto the enemy makes the two touch on the very
        // next frame.
        enemy[2] = player[2];
        enemy[3] = player[3];
        Game.frames(1);
        assertEquals(PinkBubbleCanvas.SCREEN_DEAD, PinkBubbleCanvas.screenState);
        assertEquals(3, player[1]);
        Game.until(PinkBubbleCanvas.SCREEN_OUT_OF_LIVES, 12);
        Game.frames(10);
    }

    @Test
    public void aLostLifeRestartsThePlayerAndTheLastEndsTheGame() throws Exception {
        int[] player = Game.play(0);
        Game.place(280, 312);
        die(204);
        assertEquals(10, player[1]);
        assertTrue(Game.text().contains("You lost a life|Lives left|"));
        Game.press(Canvas.FIRE);
        assertEquals(204, PinkBubbleCanvas.screenState);
        // Restarting after a lost life restores full health of 40 and takes one of the three
        // lives, leaving 2.
        assertEquals(40, PinkBubbleCanvas.health);
        assertEquals(2, PinkBubbleCanvas.livesLeft);
        Game.until(PinkBubbleCanvas.SCREEN_PLAYING, 62);
        // With no lives left the next death is the last, and a score of 50 qualifies here, so FIRE
        // on the game-over panel leads to name entry.
        PinkBubbleCanvas.livesLeft = 0;
        PinkBubbleCanvas.score = 50;
        die(201);
        assertTrue(Game.text().contains("Game over|Your score|"));
        Game.press(Canvas.FIRE);
        // After game over, livesLeft drops to -1.
        assertEquals(-1, PinkBubbleCanvas.livesLeft);
        Game.until(PinkBubbleCanvas.SCREEN_ENTER_NAME, 40);
    }

    @Test
    public void aScoreThatDoesNotQualifyGoesToTheTitle() throws Exception {
        // At or below the last of a full table.
        Game.play(0);
        Game.place(280, 312);
        // Index 5 is the last of six entries, so a score of 50 that only ties it does not qualify.
        PinkBubbleCanvas.highScores.setElementAt(new Integer(50), 5);
        PinkBubbleCanvas.livesLeft = 0;
        PinkBubbleCanvas.score = 50;
        die(204);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 40);
        // No score, with room in the table.
        Game.play(0);
        Game.place(280, 312);
        // Removing the last entry leaves five, so there is room, yet the score of 0 from the new
        // game still does not qualify.
        PinkBubbleCanvas.highNames.removeElementAt(5);
        PinkBubbleCanvas.highScores.removeElementAt(5);
        PinkBubbleCanvas.livesLeft = 0;
        die(204);
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 40);
    }
}

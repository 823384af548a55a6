/*
 * Exercises the running game: starting level 0, moving and colliding with walls, being pushed by a
 * stream, trapping and popping an enemy, taking damage, and pausing. Most tests start through
 * Game.play(0) and then use Game.place to put the player at a known spot, usually 280, 312, before
 * acting. Sprites are picked out by their action codes: 201 to 208 are enemies, 212 health
 * bubbles, 214 a stream and 215 a trap.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

    @Test
    public void newGameDropsTheHeroIntoTheFirstLevel() throws Exception {
        Game.title();
        PinkBubbleCanvas.menuIndex = 0;
        // A leftover score of 77 checks that a new game resets the score to 0.
        PinkBubbleCanvas.score = 77;
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_PLAY_LEVEL, 40);
        assertTrue(Game.text().contains("Get ready!|Level 1|"));
        Game.until(PinkBubbleCanvas.SCREEN_PLAYING, 200);
        assertEquals(3, PinkBubbleCanvas.livesLeft);
        assertEquals(40, PinkBubbleCanvas.health);
        assertEquals(0, PinkBubbleCanvas.score);
        assertEquals(4, PinkBubbleCanvas.bubbleCount);
        // The camera starts within 3 pixels (3 << 10 in fixed point) of the player's height.
        assertTrue(Math.abs(PinkBubbleCanvas.mapOriginY - Game.player()[3]) < 3 << 10);
        // Level 0 places eight enemies in all, spread over the actions 201 to 208.
        assertEquals(8, Game.count(201) + Game.count(202) + Game.count(203) + Game.count(204)
                + Game.count(205) + Game.count(206) + Game.count(207) + Game.count(208));
    }

    @Test
    public void keysMoveThePlayerAndWallsStopIt() throws Exception {
        int[] player = Game.play(0);
        Game.place(280, 312);
        // Key code 51 is the keypad '3', which moves up and to the right at once.
        Game.canvas.keyPressed(51);
        Game.frames(2);
        Game.canvas.keyReleased(51);
        // Two frames move the player 512 and then 1024 units, half a pixel and then a whole one,
        // so it speeds up. y changes by the same amount in the opposite direction.
        assertEquals((280 << 10) + 512 + 1024, player[2]);
        assertEquals((312 << 10) - 512 - 1024, player[3]);
        Game.place(460, 312);
        Game.canvas.keyPressed(Game.canvas.getKeyCode(Canvas.RIGHT));
        // Held RIGHT for 40 frames from x 460, the player stops at 487, against a wall, and its
        // height is unchanged.
        Game.frames(40);
        Game.canvas.keyReleased(Game.canvas.getKeyCode(Canvas.RIGHT));
        assertEquals(487, player[2] >> 10);
        assertEquals(312, player[3] >> 10);
        // Outside the map reads as wall.
        assertEquals(1, Game.canvas.getTile(0, -16));
        assertEquals(1, Game.canvas.getTile(0, PinkBubbleCanvas.mapHeight * 16));
    }

    @Test
    public void aStreamPushesThePlayerAlongItsFlow() throws Exception {
        Game.play(0);
        int[] stream = Game.sprite(214);
        int[] player = Game.place(stream[2] >> 10, stream[3] >> 10);
        int x = player[2];
        Game.frames(10);
        // Ten frames inside the stream carry the player more than 10 pixels along x.
        assertTrue(player[2] - x > 10 << 10);
    }

    @Test
    public void aShotTrapsAnEnemyThatPopsIntoHealthBubbles() throws Exception {
        int[] player = Game.play(0);
        Game.place(280, 88);
        // Slot 7 of the player is set to 2 before the shot.
        player[7] = 2;
        int[] enemy = Game.sprite(201);
        enemy[2] = 310 << 10;
        enemy[3] = 88 << 10;
        Game.press(Canvas.FIRE);
        Game.frames(7);
        // The shot, fired at an enemy 30 pixels away on the same row, reaches it within 7 frames.
        // It turns the enemy into action 209 and scores 5.
        assertEquals(209, enemy[6]);
        assertEquals(5, PinkBubbleCanvas.score);
        PinkBubbleCanvas.health = 30;
        Game.place(enemy[2] >> 10, enemy[3] >> 10);
        Game.frames(1);
        // Touching the trapped enemy turns it into 210 and releases between 2 and 5 health
        // bubbles.
        assertEquals(210, enemy[6]);
        int bubbles = Game.count(212);
        assertTrue(bubbles >= 2 && bubbles <= 5);
        // After 21 frames, picking up one bubble raises health above the 30 set beforehand.
        Game.frames(21);
        int[] bubble = Game.sprite(212);
        Game.place(bubble[2] >> 10, bubble[3] >> 10);
        Game.frames(1);
        assertTrue(PinkBubbleCanvas.health > 30);
    }

    @Test
    public void anEnemyCostsTwentyAndATrapTen() throws Exception {
        int[] player = Game.play(0);
        Game.place(280, 312);
        int[] enemy = Game.sprite(204);
        enemy[2] = player[2];
        enemy[3] = player[3];
        Game.frames(1);
        // Enemy contact takes 20 of the 40 health, and the enemy becomes action 210.
        assertEquals(20, PinkBubbleCanvas.health);
        assertEquals(210, enemy[6]);
        int[] trap = Game.sprite(215);
        // Standing 28 pixels above the trap's position is enough to touch it; it costs 10 more
        // health.
        Game.place(trap[2] >> 10, (trap[3] >> 10) - 28);
        Game.frames(1);
        assertEquals(10, PinkBubbleCanvas.health);
        assertEquals(204, PinkBubbleCanvas.screenState);
        Game.frames(1);
        int shown = player[0];
        Game.frames(1);
        // Once hurt, slot 0 of the player flips between two values each frame, shown and then 1 -
        // shown.
        assertEquals(1 - shown, player[0]);
    }

    @Test
    public void theRightSoftKeyPausesAndContinueResumes() throws Exception {
        int[] player = Game.play(0);
        Game.place(280, 88);
        // The right soft key pauses. The title then opens on item 1, Continue, and resuming keeps
        // the position, level and lives.
        Game.key(PinkBubbleCanvas.KEY_SOFTKEY2);
        Game.until(PinkBubbleCanvas.SCREEN_TITLE, 40);
        assertEquals(1, PinkBubbleCanvas.menuIndex);
        assertTrue(Game.text().contains("Continue|"));
        int x = player[2];
        int y = player[3];
        Game.press(Canvas.FIRE);
        Game.until(PinkBubbleCanvas.SCREEN_PLAYING, 40);
        assertEquals(x, player[2]);
        assertEquals(y, player[3]);
        assertEquals(0, PinkBubbleCanvas.levelNumber);
        assertEquals(3, PinkBubbleCanvas.livesLeft);
    }
}

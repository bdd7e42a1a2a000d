/*
 * Scores games on a Player sheet without the emulator. Each ball is recorded and then advanced, as
 * the match does it, and the tests check cumulative frame scores, the tenth frame's bonus balls
 * and the event code of each ball.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import common.PlayerProfile;

public class PlayerTest {

    private static Player newSheet() {
        Player player = new Player();
        // Sets up ten frames with all ten pins standing, where mask 0x3FF holds one bit per pin.
        player.start(new PlayerProfile(), 10, (short) 0x3FF);
        return player;
    }

    /**
     * Records one ball as the match does and moves on; returns whether the player bowls again
     * before the turn passes.
     */
    private static boolean roll(Player player, int pins) {
        player.recordRoll(pins);
        return player.advance();
    }

    @Test
    public void openFramesAddUp() {
        Player player = newSheet();
        for (int i = 0; i < 10; i++) {
            // advance returns true after the first ball of an open frame and false after the
            // second, so each frame here scores 3 + 4 = 7.
            assertTrue(roll(player, 3));
            assertFalse(roll(player, 4));
        }
        assertTrue(player.gameOver);
        assertEquals(7, player.getFrameScore(0));
        assertEquals(70, player.getCurrentFrameScore());
    }

    @Test
    public void aSpareCountsTheNextBallAndAStrikeTheNextTwo() {
        Player player = newSheet();
        roll(player, 7);
        roll(player, 3);
        // Frame scores are cumulative and stay at -1 while a bonus ball is still to come.
        assertEquals(-1, player.getFrameScore(0));
        assertFalse("a strike ends the frame", roll(player, 10));
        // The 7 + 3 spare plus the next ball, 10, gives 20. The strike then adds 10 + 3 + 4 = 17
        // for 37, and the open 3 + 4 frame brings it to 44.
        assertEquals(20, player.getFrameScore(0));
        roll(player, 3);
        roll(player, 4);
        assertEquals(37, player.getFrameScore(1));
        assertEquals(44, player.getFrameScore(2));
    }

    @Test
    public void aStrikeOrSpareInTheTenthFrameGivesBonusBalls() {
        Player player = newSheet();
        for (int i = 0; i < 18; i++)
            roll(player, 0);
        assertTrue(roll(player, 10));
        assertTrue(roll(player, 7));
        assertFalse(roll(player, 2));
        assertTrue(player.gameOver);
        // A tenth frame of 10 + 7 + 2 counts 19 on top of nine frames of zero.
        assertEquals(19, player.getFrameScore(9));

        player = newSheet();
        for (int i = 0; i < 18; i++)
            roll(player, 0);
        roll(player, 5);
        assertTrue("a spare earns a third ball", roll(player, 5));
        roll(player, 7);
        assertEquals(17, player.getCurrentFrameScore());

        player = newSheet();
        for (int i = 0; i < 18; i++)
            roll(player, 0);
        roll(player, 3);
        assertFalse("an open tenth frame ends the game", roll(player, 4));
        assertTrue(player.gameOver);
    }

    @Test
    public void twelveStrikesScore300() {
        Player player = newSheet();
        for (int i = 0; i < 12; i++)
            roll(player, 10);
        assertTrue(player.gameOver);
        // Each frame scores 10 plus two strike bonuses, which is 30, and ten such frames make 300.
        assertEquals(30, player.getFrameScore(0));
        assertEquals(300, player.getCurrentFrameScore());
    }

    @Test
    public void eventsNameTheBall() {
        Player player = newSheet();
        player.recordRoll(10);
        // The event codes are 2 for a strike, 3 for a double, 4 for a turkey, 1 for a spare, 0 for
        // a gutter and -1 for a plain ball.
        assertEquals("strike", 2, player.getLastEvent());
        player.advance();
        player.recordRoll(10);
        assertEquals("double", 3, player.getLastEvent());
        player.advance();
        player.recordRoll(10);
        assertEquals("turkey", 4, player.getLastEvent());
        player.advance();
        player.recordRoll(6);
        assertEquals(-1, player.getLastEvent());
        assertTrue(player.isFrameCleared());
        player.advance();
        player.recordRoll(4);
        assertEquals("spare", 1, player.getLastEvent());
        player.advance();
        player.recordRoll(0);
        // Marking the ball as a gutter turns its event code into 0.
        player.setGutter((byte) 1);
        assertEquals("gutter", 0, player.getLastEvent());
        player.advance();
        player.recordRoll(5);
        assertFalse("an open frame is not cleared", player.isFrameCleared());
    }
}

/*
 * Plays matches in the running emulator by keys. One test bowls a single ball and quits, and the
 * other plays a one-frame match through the results to the main menu. Both tests share the
 * GameManager singleton, so a key prompt comes before the match only if no match has run yet.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import common.GameManager;
import game.Player;
import menu.Menus;

public class MatchTest {

    /**
     * Reads BowlingGame's private state byte by reflection every 50 ms for up to 10 s (200 polls).
     * It reports whether the byte reached 1, which the tests take as the aim state.
     */
    private static boolean waitForAim() throws Exception {
        Field state = BowlingGame.class.getDeclaredField("state");
        state.setAccessible(true);
        for (int i = 0; i < 200 && state.getByte(BowlingGame.instance) != 1; i++)
            Thread.sleep(50);
        return state.getByte(BowlingGame.instance) == 1;
    }

    /**
     * Waits for the match and its aim state; the first match of a run asks for a key first.
     */
    private static void enterMatch(boolean prompt) throws Exception {
        assertTrue(Phone.waitFor(4));
        assertTrue(waitForAim());
        if (prompt)
            Phone.press(53);
    }

    @Test
    public void aThrowIsScoredAndQuittingLeadsBackToTheMainMenu() throws Exception {
        Menus.toMainMenu();
        GameManager game = GameManager.getInstance();
        // A turnCount below 1 means no match has run in this test run, so this one opens with the
        // prompt.
        boolean prompt = game.turnCount < 1;
        Phone.press(53);
        enterMatch(prompt);
        Player player = BowlingGame.players[0];
        // Position, spin, power and direction.
        for (int i = 0; i < 4; i++)
            Phone.press(53);
        // getScore returns -1 until the first ball of frame 0 is recorded, and this loop allows up
        // to 30 s for it.
        for (int i = 0; i < 600 && player.getScore(0, 0) == -1; i++)
            Thread.sleep(50);
        int knocked = player.getScore(0, 0);
        assertTrue(knocked >= 0);
        assertEquals(10 - Integer.bitCount(player.standingPinsAt(0, 0)), knocked);

        // The clear key, then four presses of 8 and two of 5, leave the match without finishing
        // it.
        Phone.press(-8);
        for (int i = 0; i < 4; i++)
            Phone.press(56);
        Phone.press(53);
        Phone.press(53);
        assertTrue(Phone.waitFor(10));
        assertEquals("the results are skipped", 3, game.sceneStack.previous());
    }

    @Test
    public void aFinishedMatchShowsTheResultsThenTheMainMenu() throws Exception {
        Menus.toMainMenu();
        GameManager game = GameManager.getInstance();
        boolean prompt = game.turnCount < 1;
        // A match of one frame, started as the main menu starts a quick game.
        game.setPlayers(game.getSlot((byte) 0), null, 1, false, 1);
        // The results scene goes on the stack under the match, so it becomes current when the
        // match ends.
        game.pushScenes(5, 4);
        enterMatch(prompt);
        for (int i = 0; i < 300 && game.sceneStack.current() == 4; i++)
            Phone.press(53);
        assertTrue(Phone.waitFor(5));
        assertEquals(BowlingGame.players[0].getCurrentFrameScore(), game.getSlot((byte) 0).score);
        Phone.press(53);
        assertTrue(Phone.waitFor(10));
    }
}

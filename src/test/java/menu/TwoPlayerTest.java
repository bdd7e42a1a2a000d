/*
 * Plays a two-player match shortened to one frame each by pressing 5 repeatedly. It checks that
 * player 0 finishes a frame before player 1 bowls, and that the result for player 0 follows the
 * final scores. The match is set up through the player picker (scene 110, mode 0), then restarted
 * with `setPlayers` and a fresh scene 5, scene 4 push.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import base.BowlingGame;
import base.Phone;
import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;

public class TwoPlayerTest {

    private static int currentPlayer() throws Exception {
        // `currentPlayer` is private in `BowlingGame`, so reflection reads it from the running
        // instance.
        Field field = BowlingGame.class.getDeclaredField("currentPlayer");
        field.setAccessible(true);
        return field.getInt(BowlingGame.instance);
    }

    @Test
    public void playersTakeTurnsFrameByFrameAndTheHigherScoreWins() throws Exception {
        Menus.toMainMenu();
        GameManager game = GameManager.getInstance();
        PlayerProfile first = GameUtil.createRandomPlayer();
        PlayerProfile second = GameUtil.createRandomPlayer();
        game.getPanel(0).bind(first);
        game.getPanel(1).bind(second);
        // Screen 110 in mode 0 (two players): pick both, confirm, and the set-up scene starts it.
        game.setPlayersMenuState(0, 1);
        assertTrue(Phone.open(110));
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertTrue(Phone.waitFor(4));
        // Polls up to 40 times at 50 ms until the game has bound the second profile, since the
        // scene starts asynchronously.
        for (int i = 0; i < 40 && BowlingGame.players[1].stats != second; i++)
            Thread.sleep(50);
        assertTrue(BowlingGame.players[1].stats == second);
        // Shorten the match to one frame each.
        game.setPlayers(first, second, 1, false, 1);
        // Pops the running match and pushes scenes 5 and 4 again, so play restarts under the
        // one-frame settings.
        game.popScene();
        game.pushScenes(5, 4);
        assertTrue(Phone.waitFor(4));
        assertEquals(0, currentPlayer());
        boolean secondPlayed = false;
        // At most 400 presses of 5; the loop ends when scene 4 leaves the top.
        for (int i = 0; i < 400 && game.sceneStack.current() == 4; i++) {
            if (currentPlayer() == 1) {
                // The first player's frame is complete before the second player bowls.
                assertTrue(BowlingGame.players[0].getScore(0, 0) >= 0);
                secondPlayed = true;
            }
            Phone.press(53);
        }
        assertTrue(secondPlayed);
        assertTrue(Phone.waitFor(5));
        int a = BowlingGame.players[0].getCurrentFrameScore();
        int b = BowlingGame.players[1].getCurrentFrameScore();
        // `getResult` reports 1 for a win by player 0, 0 for a loss and 2 for a tie; for example a
        // = 7, b = 9 expects 0.
        assertEquals(a > b ? 1 : a < b ? 0 : 2, game.getResult((byte) 0));
    }
}

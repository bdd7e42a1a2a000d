/*
 * Drives the challenge menu (scene 100) with keys and checks which challenges start a match and
 * with what settings. The helper `openWithProgress` first writes challenge progress into the
 * mission data and saves it, then opens the menu. `choose` then picks a category from that menu.
 * Each test works on the `GameManager` singleton, so the progress and scene stack it sets carry
 * over between calls.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import common.GameManager;

public class ChallengeTest {

    /** Saves the current player's challenge progress and opens the challenge menu on it. */
    private static GameManager openWithProgress(int count) throws Exception {
        // Makes sure slot 0 holds a picked player before the mission data is loaded and saved.
        TournamentTest.player();
        // Backs out while the challenge menu is already on top, as an earlier call leaves it, so
        // the open below starts from another scene.
        while (Phone.currentId() == 100)
            Phone.press(-8);
        GameManager game = GameManager.getInstance();
        game.loadMission();
        game.highestChallenge = count;
        game.selectedChallenge = 0;
        // Marks entries 0 through count as open, count + 1 of them, so count 11 needs
        // `challengeOpen` to hold at least twelve entries.
        for (int i = 0; i <= count; i++)
            game.challengeOpen[i] = 1;
        game.saveMission();
        game.setPendingValue(1);
        assertTrue(Phone.open(100));
        return game;
    }

    private static void choose(int category) throws Exception {
        // Steps the highlight with the 8 key until it reaches the wanted category, then presses 5;
        // this loops forever if the menu never selects that index.
        while (((ChallengeMenu) Phone.current()).selected != category)
            Phone.press(56);
        Phone.press(53);
    }

    @Test
    public void theScoreChallengesOpenAtProgressFiveAndNine() throws Exception {
        // With highestChallenge 4, category 1 does not start (the scene stays 100); with 8 it
        // starts, while category 2 needs 9.
        GameManager game = openWithProgress(4);
        choose(1);
        assertEquals(100, game.sceneStack.current());
        game = openWithProgress(8);
        choose(2);
        assertEquals(100, game.sceneStack.current());
        // The menu is still on top after the refused choice, so the next choice works on the same
        // screen.
        choose(1);
        assertEquals(4, game.sceneStack.current());
        assertEquals(7, game.getMatchMode());
        assertEquals(10, game.getFrameCount());
        assertEquals(2, game.getWinRule());
        assertEquals(200, game.getTargetScore());
        game = openWithProgress(9);
        choose(2);
        assertEquals(4, game.sceneStack.current());
        assertEquals(8, game.getMatchMode());
        assertEquals(9, game.getFrameCount());
        assertEquals(180, game.getTargetScore());
    }

    @Test
    public void aPinChallengeRacksItsPinsAndMustClearEveryFrame() throws Exception {
        GameManager game = openWithProgress(11);
        choose(0);
        // The third challenge: one frame with pins 2, 4, 5 and 8 standing.
        Phone.press(54);
        Phone.press(54);
        Phone.press(53);
        assertEquals(4, game.sceneStack.current());
        assertEquals(6, game.getMatchMode());
        assertEquals(1, game.getFrameCount());
        // Pin n is bit n - 1: 2 + 8 + 16 + 128 = 154, which serves as both the rack mask and the
        // target of win rule 3.
        short pins = (short) (1 << 1 | 1 << 3 | 1 << 4 | 1 << 7);
        assertEquals(pins, game.getPinMask());
        assertEquals(3, game.getWinRule());
        assertEquals(pins, game.getTargetScore());
        assertEquals(2, game.selectedChallenge);
    }

    @Test
    public void clearingTheNewestPinChallengeOpensTheNextForGood() throws Exception {
        // Progress 4 leaves challenges 0 to 4 open, so index 4 is the newest.
        GameManager game = openWithProgress(4);
        choose(0);
        // Left from the first challenge wraps to the newest one.
        Phone.press(52);
        Phone.press(53);
        assertTrue(Phone.waitFor(4));
        assertEquals(4, game.selectedChallenge);
        // Marks player 0 as the winner; popping the scene then returns to scene 5, where the
        // progress is raised.
        game.setWon((byte) 0, true);
        game.popScene();
        assertTrue(Phone.waitFor(5));
        // Reloaded before the checks, so they see what `loadMission` reads back and not only what
        // is in memory.
        game.loadMission();
        assertEquals(5, game.highestChallenge);
        assertEquals(1, game.challengeOpen[5]);
    }
}

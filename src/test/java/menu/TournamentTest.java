/*
 * Exercises the 16-entrant, four-round tournament bracket held by `GameManager`. The helper
 * `player()` reaches the main menu once per class, binds a random player to slot 0 only if it is
 * empty, and selects that player, so the tests share one profile. `start` builds a bracket at the
 * set tier. `endRound` takes 1 for a player win and 2 for a loss and advances every match of the
 * round. `load` restores a saved bracket and returns false once the player is out or has won.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;

public class TournamentTest {

    /**
     * Static, so the menus are walked only once per class.
     */
    private static boolean started;

    /** A player in slot 0, picked for the career as the player picker does. */
    static PlayerProfile player() throws Exception {
        if (!started)
            Menus.toMainMenu();
        started = true;
        GameManager game = GameManager.getInstance();
        // Reuses an existing slot-0 player, so trophies from one test can remain on the profile in
        // the next.
        if (game.getPanel(0).player == null) {
            PlayerProfile player = GameUtil.createRandomPlayer();
            player.name = "Tester01";
            game.getPanel(0).bind(player);
        }
        game.setCurrentPanel((byte) 0);
        game.setSlot((byte) 0, game.getPanel(0).player);
        return game.getPanel(0).player;
    }

    @Test
    public void eachRoundPairsNeighboursAndTheFinalWinGivesTheTierTrophy() throws Exception {
        PlayerProfile player = player();
        Tournament bracket = GameManager.getInstance().tournament;
        bracket.tier = 2;
        bracket.start((byte) 0);
        int me = bracket.playerIndex;
        assertSame(player, bracket.entrants[me].player);
        for (int round = 0; round < 4; round++) {
            assertEquals(round, bracket.entrants[me].depth);
            int opponent = bracket.entrants[me].matches[round].opponent;
            // The opponent reached this round from the neighbouring half of the group.
            assertEquals(round, bracket.entrants[opponent].depth);
            // Round r pairs blocks of 2^r entrants: for me = 5, round 0 gives 5 ^ 1 = 4, and round
            // 1 gives (5 >> 1) ^ 1 = 3, so the opponent is 6 or 7.
            assertEquals((me >> round) ^ 1, opponent >> round);
            bracket.endRound((byte) 1);
            assertEquals(1, bracket.entrants[me].matches[round].won);
            // Every match of the round has one winner, and only the winners go on.
            for (int n = 0; n < 16 >> round; n += 2) {
                int won = bracket.entrants[bracket.entrantAt(round, n)].matches[round].won
                        + bracket.entrants[bracket.entrantAt(round, n + 1)].matches[round].won;
                assertEquals(1, won);
            }
            // After the final round there is no round 4 to fill, so only rounds 0 to 2 check the
            // next round.
            if (round < 3)
                for (int n = 0; n < 16 >> (round + 1); n++)
                    assertTrue(bracket.entrantAt(round + 1, n) >= 0);
        }
        assertEquals(2, player.trophies[0].tier);
        // The tournament is over, so nothing is left to continue.
        assertFalse(bracket.load());
    }

    @Test
    public void aSavedTournamentIsContinuedFromItsRecord() throws Exception {
        PlayerProfile player = player();
        Tournament bracket = GameManager.getInstance().tournament;
        bracket.tier = 1;
        bracket.start((byte) 0);
        bracket.endRound((byte) 1);
        int me = bracket.playerIndex;
        int opponent = bracket.entrants[me].matches[1].opponent;
        String name = bracket.entrants[opponent].player.name;
        // Cleared so that `load` must rebuild the bracket from the saved record; the checks
        // compare against values taken before.
        bracket.entrants = null;
        assertTrue(bracket.load());
        assertEquals(1, bracket.tier);
        assertEquals(me, bracket.playerIndex);
        // `assertSame`: the loaded entrant refers to the very profile in slot 0, not an equal
        // copy.
        assertSame(player, bracket.entrants[me].player);
        assertEquals(1, bracket.entrants[me].depth);
        assertEquals(opponent, bracket.entrants[me].matches[1].opponent);
        assertEquals(name, bracket.entrants[opponent].player.name);
    }

    @Test
    public void aLostMatchEndsTheTournament() throws Exception {
        player();
        Tournament bracket = GameManager.getInstance().tournament;
        bracket.tier = 0;
        bracket.start((byte) 0);
        int me = bracket.playerIndex;
        int opponent = bracket.entrants[me].matches[0].opponent;
        // A loss (2) leaves the player at depth 0 while the opponent moves to depth 1, and nothing
        // remains to continue.
        bracket.endRound((byte) 2);
        assertEquals(0, bracket.entrants[me].depth);
        assertEquals(1, bracket.entrants[opponent].depth);
        assertFalse(bracket.load());
    }
}

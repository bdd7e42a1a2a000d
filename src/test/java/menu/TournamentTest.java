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

    private static boolean started;

    /** A player in slot 0, picked for the career as the player picker does. */
    static PlayerProfile player() throws Exception {
        if (!started)
            Menus.toMainMenu();
        started = true;
        GameManager game = GameManager.getInstance();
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
        MenuController bracket = GameManager.getInstance().menuController;
        bracket.mode = 2;
        bracket.setLevel((byte) 0);
        int me = bracket.cursor;
        assertSame(player, bracket.items[me].item);
        for (int round = 0; round < 4; round++) {
            assertEquals(round, bracket.items[me].depth);
            int opponent = bracket.items[me].levels[round].index;
            // The opponent reached this round from the neighbouring half of the group.
            assertEquals(round, bracket.items[opponent].depth);
            assertEquals((me >> round) ^ 1, opponent >> round);
            bracket.setMode((byte) 1);
            assertEquals(1, bracket.items[me].levels[round].flag);
            // Every match of the round has one winner, and only the winners go on.
            for (int n = 0; n < 16 >> round; n += 2) {
                int won = bracket.items[bracket.getIndex(round, n)].levels[round].flag
                        + bracket.items[bracket.getIndex(round, n + 1)].levels[round].flag;
                assertEquals(1, won);
            }
            if (round < 3)
                for (int n = 0; n < 16 >> (round + 1); n++)
                    assertTrue(bracket.getIndex(round + 1, n) >= 0);
        }
        assertEquals(2, player.trophies[0].tier);
        // The tournament is over, so nothing is left to continue.
        assertFalse(bracket.hasSelection());
    }

    @Test
    public void aSavedTournamentIsContinuedFromItsRecord() throws Exception {
        PlayerProfile player = player();
        MenuController bracket = GameManager.getInstance().menuController;
        bracket.mode = 1;
        bracket.setLevel((byte) 0);
        bracket.setMode((byte) 1);
        int me = bracket.cursor;
        int opponent = bracket.items[me].levels[1].index;
        String name = bracket.items[opponent].item.name;
        bracket.items = null;
        assertTrue(bracket.hasSelection());
        assertEquals(1, bracket.mode);
        assertEquals(me, bracket.cursor);
        assertSame(player, bracket.items[me].item);
        assertEquals(1, bracket.items[me].depth);
        assertEquals(opponent, bracket.items[me].levels[1].index);
        assertEquals(name, bracket.items[opponent].item.name);
    }

    @Test
    public void aLostMatchEndsTheTournament() throws Exception {
        player();
        MenuController bracket = GameManager.getInstance().menuController;
        bracket.mode = 0;
        bracket.setLevel((byte) 0);
        int me = bracket.cursor;
        int opponent = bracket.items[me].levels[0].index;
        bracket.setMode((byte) 2);
        assertEquals(0, bracket.items[me].depth);
        assertEquals(1, bracket.items[opponent].depth);
        assertFalse(bracket.hasSelection());
    }
}

/*
 * Drives the career menu, scene 105, in the emulator to start grade tests. It checks the match
 * settings that each grade gets, and that only a won test raises the grade.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import common.GameManager;
import common.PlayerProfile;

public class CareerTest {

    /** Opens the career menu on its list and chooses the grade test there. */
    private static void chooseGradeTest() throws Exception {
        // Pops any leftover career or match scenes so that each run opens the menu fresh.
        while (Phone.currentId() == 105 || Phone.currentId() == 4)
            GameManager.getInstance().popScene();
        GameManager.getInstance().setPendingValue(0);
        assertTrue(Phone.open(105));
        // Presses 8 until the selection comes round to row 0, the grade test.
        while (((PlayerMenu) Phone.current()).selected != 0)
            Phone.press(56);
        Phone.press(53);
    }

    @Test
    public void theGradeTestTargetFollowsTheGrade() throws Exception {
        PlayerProfile player = TournamentTest.player();
        GameManager game = GameManager.getInstance();
        int[] targets = { 120, 150, 180 };
        for (int grade = 0; grade < 3; grade++) {
            player.grade = (byte) grade;
            chooseGradeTest();
            // A second press of 5 confirms the choice and starts the match, scene 4.
            Phone.press(53);
            assertEquals(4, game.sceneStack.current());
            assertEquals(3, game.getMatchMode());
            assertEquals(2, game.getWinRule());
            // Grades 0, 1 and 2 map to targets of 120, 150 and 180.
            assertEquals(targets[grade], game.getTargetScore());
            assertEquals(1, game.getPendingType());
            assertNull(game.secondarySlot);
        }
        // The top grade has no test: a notice is shown instead.
        player.grade = 3;
        chooseGradeTest();
        Phone.press(53);
        assertEquals(105, game.sceneStack.current());
    }

    @Test
    public void passingTheGradeTestRaisesTheGradeAndFailingDoesNot() throws Exception {
        PlayerProfile player = TournamentTest.player();
        GameManager game = GameManager.getInstance();
        player.grade = 1;
        for (int pass = 0; pass < 2; pass++) {
            chooseGradeTest();
            Phone.press(53);
            assertTrue(Phone.waitFor(4));
            // The match marks player 0 the winner when the score reaches the target.
            game.setWon((byte) 0, pass == 1);
            game.popScene();
            assertTrue(Phone.waitFor(5));
            assertEquals(1 + pass, player.grade);
        }
        // A new PlayerSlot 0 also reads grade 2, so the change reached slot 0's player.
        assertEquals(2, new PlayerSlot(0).player.grade);
    }
}

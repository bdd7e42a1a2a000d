package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;

/**
 * The player slots (110, in manage mode as its callers set it) and character creation (111),
 * driven by keys; what they save is read back from the record store.
 */
public class PlayersTest {

    private static boolean started;

    private static void start() throws Exception {
        if (!started)
            Menus.toMainMenu();
        started = true;
    }

    /** Opens the player picker in manage mode on its list, with a player in slot 0. */
    private static GameManager openSlots() throws Exception {
        start();
        GameManager game = GameManager.getInstance();
        if (Phone.currentId() != 10)
            game.popToScene(10);
        assertTrue(Phone.waitFor(10));
        if (!game.getPanel(0).bound) {
            PlayerProfile player = GameUtil.createRandomPlayer();
            player.name = "First";
            game.getPanel(0).bind(player);
        }
        game.setPlayersMenuState(4, 1);
        assertTrue(Phone.open(110));
        return game;
    }

    private static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++)
            Phone.press(keys[i]);
    }

    @Test
    public void aCharacterBuiltStepByStepIsSavedInTheChosenSlot() throws Exception {
        GameManager game = openSlots();
        // Slot 2, empty, leads to character creation.
        press(54, 54, 53);
        assertTrue(Phone.waitFor(111));
        // Build one: the name "BOB" by multi-tap, confirmed with the left soft key.
        press(56, 53, 50, 50, 54, 54, 54, 50, 50, GameUtil.leftSoftKey);
        // The second face; then Power +2, Spin +1 and Control +1, one point left.
        press(54, 53, 54, 54, 56, 54, 56, 54, 53);
        // Female, ball 11F; the summary, then yes.
        press(54, 56, 54, 53, 53, 53);
        assertTrue(Phone.waitFor(110));

        PlayerSlot slot = new PlayerSlot(2);
        assertTrue(slot.bound);
        PlayerProfile player = slot.player;
        assertEquals("BOB", player.name);
        assertEquals(0, player.nameSource);
        assertEquals(1, player.character);
        assertEquals(10, player.power);
        assertEquals(8, player.spin);
        assertEquals(8, player.control);
        assertEquals(1, player.bonusPoints);
        assertEquals(1, player.sex);
        assertEquals(1, player.ballWeight);
        assertEquals(0, player.grade);
        for (int i = 0; i < player.trophies.length; i++)
            assertEquals(-1, player.trophies[i].tier);
        assertTrue(game.getPanel(2).bound);
    }

    @Test
    public void backFromTheSaveQuestionReturnsToTheSummary() throws Exception {
        openSlots();
        NewPlayerMenu screen = (NewPlayerMenu) GameManager.getInstance().getScreen(111);
        // Slot 1 is empty.
        press(54, 53);
        assertTrue(Phone.waitFor(111));
        // A random character goes straight to the summary; 5 asks, back returns.
        press(53, 53);
        assertTrue(screen.confirming);
        press(-8);
        assertFalse(screen.confirming);
        assertEquals(8, screen.state);
        // Back from the summary of a random character returns to the first choice.
        press(-8);
        assertEquals(1, screen.state);
        press(-8);
        assertTrue(Phone.waitFor(110));
        assertFalse(new PlayerSlot(1).bound);
    }

    @Test
    public void deletingAPlayerFreesTheSlotAndDropsItsRecords() throws Exception {
        GameManager game = openSlots();
        GameUtil.saveRecord("tournament0", new byte[] { 1 }, 1);
        GameUtil.saveRecord("mission0", new byte[] { 1 }, 1);
        // Slot 0: details, delete, yes, then the notice.
        press(53, 53, 53);
        assertFalse(game.getPanel(0).bound);
        press(53);
        assertEquals(1, ((PlayersMenu) Phone.current()).state);
        assertFalse(new PlayerSlot(0).bound);
        assertNull(GameUtil.loadRecord("tournament0", 1));
        assertNull(GameUtil.loadRecord("mission0", 1));
    }

    @Test
    public void theRecordKeepsEveryFieldOfTheProfile() throws Exception {
        start();
        PlayerProfile player = GameUtil.createRandomPlayer();
        player.name = "Rec";
        player.nameSource = 1;
        player.grade = 2;
        player.recordScore(150);
        player.recordScore(210);
        player.score200Best = 205;
        player.nineBallsBest = 187;
        player.trophies[0].tier = 1;
        player.trophies[0].date = GameUtil.formatDate(0L);
        new PlayerSlot(1).bind(player);
        PlayerProfile read = new PlayerSlot(1).player;
        new PlayerSlot(1).unbind();
        assertEquals("Rec", read.name);
        assertEquals(1, read.nameSource);
        assertEquals(player.character, read.character);
        assertEquals(player.sex, read.sex);
        assertEquals(player.power, read.power);
        assertEquals(player.spin, read.spin);
        assertEquals(player.control, read.control);
        assertEquals(2, read.grade);
        assertEquals(2, read.matchCount);
        assertEquals(180, read.getOverall());
        assertEquals(210, read.highScore);
        assertEquals(205, read.score200Best);
        assertEquals(187, read.nineBallsBest);
        assertEquals(1, read.trophies[0].tier);
        assertEquals(GameUtil.formatDate(0L), read.trophies[0].date);
        assertEquals(-1, read.trophies[1].tier);
    }
}

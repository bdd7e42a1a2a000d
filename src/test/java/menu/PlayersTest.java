package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import common.GameManager;
import common.GameUtil;
import common.ItemData;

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
            game.checkScene(10);
        assertTrue(Phone.waitFor(10));
        if (!game.getPanel(0).bound) {
            ItemData player = GameUtil.createRandomPlayer();
            player.name = "First";
            game.getPanel(0).bind(player);
        }
        game.setOffset(4, 1);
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
        ItemData player = slot.player;
        assertEquals("BOB", player.name);
        assertEquals(0, player.nameSource);
        assertEquals(1, player.character);
        assertEquals(10, player.body);
        assertEquals(8, player.stamina);
        assertEquals(8, player.strength);
        assertEquals(1, player.special);
        assertEquals(1, player.sex);
        assertEquals(1, player.height);
        assertEquals(0, player.injury);
        for (int i = 0; i < player.entries.length; i++)
            assertEquals(-1, player.entries[i].state);
        assertTrue(game.getPanel(2).bound);
    }

    @Test
    public void backFromTheSaveQuestionReturnsToTheSummary() throws Exception {
        openSlots();
        MenuScreen screen = (MenuScreen) GameManager.getInstance().getScreen(111);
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
        assertEquals(1, ((EquipMenu) Phone.current()).state);
        assertFalse(new PlayerSlot(0).bound);
        assertNull(GameUtil.loadRecord("tournament0", 1));
        assertNull(GameUtil.loadRecord("mission0", 1));
    }

    @Test
    public void theRecordKeepsEveryFieldOfTheProfile() throws Exception {
        start();
        ItemData player = GameUtil.createRandomPlayer();
        player.name = "Rec";
        player.nameSource = 1;
        player.injury = 2;
        player.recordScore(150);
        player.recordScore(210);
        player.offset = 205;
        player.rating = 187;
        player.entries[0].state = 1;
        player.entries[0].label = GameUtil.formatDate(0L);
        new PlayerSlot(1).bind(player);
        ItemData read = new PlayerSlot(1).player;
        new PlayerSlot(1).unbind();
        assertEquals("Rec", read.name);
        assertEquals(1, read.nameSource);
        assertEquals(player.character, read.character);
        assertEquals(player.sex, read.sex);
        assertEquals(player.body, read.body);
        assertEquals(player.stamina, read.stamina);
        assertEquals(player.strength, read.strength);
        assertEquals(2, read.injury);
        assertEquals(2, read.matchCount);
        assertEquals(180, read.getOverall());
        assertEquals(210, read.extra);
        assertEquals(205, read.offset);
        assertEquals(187, read.rating);
        assertEquals(1, read.entries[0].state);
        assertEquals(GameUtil.formatDate(0L), read.entries[0].label);
        assertEquals(-1, read.entries[1].state);
    }
}

/*
 * Checks that 5 in the settings screen (scene 13) flips the sound flag. It also checks that
 * `hintState` survives a save, an overwrite in memory, and a reload.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import common.GameManager;

public class SettingsMenuTest {

    @Test
    public void selectTogglesTheSound() throws Exception {
        Menus.toMainMenu();
        assertTrue(Phone.open(13));
        boolean on = GameManager.getInstance().isSoundOn();
        Phone.press(53);
        assertEquals(!on, GameManager.getInstance().isSoundOn());
        Phone.press(-8);
        assertTrue(Phone.waitFor(10));
    }

    @Test
    public void theSecondOptionIsReadBackFromTheRecordStore() throws Exception {
        Menus.toMainMenu();
        GameManager game = GameManager.getInstance();
        game.hintState = 1;
        game.saveOptions();
        // Overwritten in memory so the assertion can only pass if `loadOptions` restores the saved
        // 1.
        game.hintState = 0;
        game.loadOptions();
        assertEquals(1, game.hintState);
    }
}

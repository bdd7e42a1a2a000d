/*
 * In restricted mode, selecting main menu items 1 to 3 with 5 leaves the main menu (scene 10) on
 * top. The next item, settings, still opens scene 13.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import base.Screen;
import common.GameManager;

public class MainMenuTest {

    @Test
    public void lockedItemsDoNothingInRestrictedMode() throws Exception {
        Menus.toMainMenu();
        assertTrue(Screen.restricted);
        MainMenu menu = (MainMenu) Phone.current();
        // Each press of 8 moves down one item, so the selection index matches the loop counter.
        for (int item = 1; item <= 3; item++) {
            Phone.press(56);
            assertEquals(item, menu.selected);
            Phone.press(53);
            assertEquals(10, GameManager.getInstance().sceneStack.current());
        }
        // Settings, the next item, still opens.
        Phone.press(56);
        Phone.press(53);
        assertTrue(Phone.waitFor(13));
    }
}

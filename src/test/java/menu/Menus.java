package menu;

import static org.junit.Assert.assertTrue;

import base.Phone;

/**
 * Takes the started game through the language menu, the sound prompt and the intro to the main
 * menu (10), as a player does.
 */
public final class Menus {
    public static void toMainMenu() throws Exception {
        Phone.start();
        if (Phone.currentId() == 10)
            return;
        assertTrue(Phone.waitFor(2));
        for (int i = 0; i < 20 && Phone.currentId() == 2; i++)
            Phone.press(53);
        assertTrue(Phone.waitFor(10));
    }
}

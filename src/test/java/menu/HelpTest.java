/*
 * Opens the help screen (scene 14), both from the main menu item and directly with a pending
 * topic. It checks the first visible line against the topic's localized text, checks scrolling,
 * and checks that back returns to the main menu.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import base.Phone;
import common.GameManager;
import common.Localizer;

public class HelpTest {

    private static String topLine(HelpScreen help) {
        return (String) help.lines.elementAt(-help.scrollOffset / help.lineHeight);
    }

    @Test
    public void theMainMenuHelpItemOpensTopicZeroAndBackReturns() throws Exception {
        Menus.toMainMenu();
        MainMenu menu = (MainMenu) Phone.current();
        // Moves the highlight with the 2 key until it reaches the help item at index 5.
        while (menu.selected != 5)
            Phone.press(50);
        Phone.press(53);
        assertTrue(Phone.waitFor(14));
        assertTrue(Localizer.lookupString(48).startsWith(topLine((HelpScreen) Phone.current())));
        Phone.press(-8);
        assertTrue(Phone.waitFor(10));
    }

    @Test
    public void helpOpensAtThePendingTopicAndScrolls() throws Exception {
        Menus.toMainMenu();
        GameManager.getInstance().setPendingValue(3);
        assertTrue(Phone.open(14));
        HelpScreen help = (HelpScreen) Phone.current();
        String top = topLine(help);
        // Topic 3 opens on string 51 and topic 0 on string 48; the top line is only the start of
        // the text, hence `startsWith`.
        assertTrue(top.length() > 0 && Localizer.lookupString(51).startsWith(top));
        int offset = help.scrollOffset;
        Phone.press(56);
        // One press of 8 scrolls two lines down, and 2 scrolls the same distance back.
        assertEquals(offset - 2 * help.lineHeight, help.scrollOffset);
        Phone.press(50);
        assertEquals(offset, help.scrollOffset);
        Phone.press(-8);
        assertTrue(Phone.waitFor(10));
    }
}

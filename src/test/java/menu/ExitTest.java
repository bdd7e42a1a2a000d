/*
 * From the main menu, back opens the quit prompt (scene 11) and 5 takes its first choice, which
 * sets `exitRequested`. The test then polls for about five seconds, 100 tries of 50 ms, until the
 * MIDlet is gone.
 */
package menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import base.BowlingMidlet;
import base.Phone;

public class ExitTest {

    @Test
    public void backingOutOfTheMainMenuAsksAndTheFirstChoiceEndsTheMidletAfterTheCopyright() throws Exception {
        Menus.toMainMenu();
        Phone.press(-8);
        assertTrue(Phone.waitFor(11));
        Phone.press(53);
        assertTrue(((QuitMenu) Phone.current()).exitRequested);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof BowlingMidlet; i++)
            Thread.sleep(50);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BowlingMidlet);
    }
}

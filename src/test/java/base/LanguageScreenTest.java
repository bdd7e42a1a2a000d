package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import common.GameManager;
import common.GameUtil;
import common.Localizer;

public class LanguageScreenTest {

    @Test
    public void choosingALanguageLoadsItsStringsThenAsksForSoundAndLeadsOn() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(2));
        // The splash gives way to the language menu; the second row is French.
        Thread.sleep(2500);
        Phone.press(56);
        Phone.press(53);
        assertEquals("Menu principal", Localizer.lookupString(62));
        // The sound prompt: '5' turns sound on, then any key leaves the intro for the menus.
        Phone.press(53);
        assertTrue(GameManager.getInstance().isSoundOn());
        Phone.press(53);
        assertTrue(Phone.waitFor(3) || Phone.currentId() >= 10);
    }

    @Test
    public void withoutPartnerCodeTheGameRunsRestrictedAndSoftKeysDefault() throws Exception {
        Phone.start();
        assertTrue(Phone.waitFor(2));
        assertTrue(Screen.restricted);
        assertEquals(-6, GameUtil.leftSoftKey);
        assertEquals(-7, GameUtil.rightSoftKey);
        assertEquals(-8, GameUtil.clearKey);
    }
}

package base;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startingTheMidletMakesTheLanguageScreenCurrent() throws Exception {
        Phone.start();
        // The loader (scene 1) loads the logo first, then hands over.
        assertTrue(Phone.waitFor(2));
    }
}

package base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startingTheMidletMakesTheLanguageScreenCurrent() throws Exception {
        Phone.start();
        assertEquals(2, Phone.currentId());
    }
}

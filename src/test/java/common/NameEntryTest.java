/*
 * Types keys into GameUtil's shared multi-tap row and checks the text that each key returns. The
 * row is reset before each test, and the tap state carries between calls within a test.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

/**
 * Multi-tap name entry as character creation sets it up: one row of at most 8 characters.
 */
public class NameEntryTest {

    @Before
    public void newRow() {
        GameUtil.initInputBuffers(1);
        GameUtil.initInputRow(0, 8);
    }

    /**
     * Returns the text after the last key only.
     */
    private static String type(int[] keys) {
        String text = null;
        for (int i = 0; i < keys.length; i++)
            text = GameUtil.handleKeyPress(keys[i], 0);
        return text;
    }

    @Test
    public void tappingOneKeyCyclesItsLettersAndAnotherKeyStartsTheNextCharacter() {
        // Repeated taps of key 50 cycle through A, B, C, 2 and back to A. Pressing 51 then commits
        // the A and starts a D.
        assertEquals("A", type(new int[] { 50 }));
        assertEquals("B", type(new int[] { 50 }));
        assertEquals("2", type(new int[] { 50, 50 }));
        assertEquals("A", type(new int[] { 50 }));
        assertEquals("AD", type(new int[] { 51 }));
    }

    @Test
    public void afterThePauseTheSameKeyStartsTheNextCharacter() {
        type(new int[] { 50 });
        // Moving the last input time 2000 ms back makes the timeout check treat the pause as over.
        GameUtil.lastInputTime -= 2000;
        GameUtil.checkInputTimeout(0);
        assertEquals("AA", type(new int[] { 50 }));
    }

    @Test
    public void aNameHoldsAtMostEightCharacters() {
        assertEquals("ADADADAD", type(new int[] { 50, 51, 50, 51, 50, 51, 50, 51 }));
        assertEquals(8, type(new int[] { 52, 53 }).length());
    }

    @Test
    public void clearDeletesTheLastCharacter() {
        type(new int[] { 50, 51 });
        assertEquals("A", GameUtil.handleKeyPress(GameUtil.clearKey, 0));
        assertEquals("", GameUtil.handleKeyPress(GameUtil.clearKey, 0));
        // Once the row is empty, clear returns null.
        assertNull(GameUtil.handleKeyPress(GameUtil.clearKey, 0));
    }
}

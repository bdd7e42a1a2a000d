package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import common.GameUtil;

public class DescriptorKeysTest {

    @Test
    public void softKeysComeFromTheDescriptorAndAWrongPartnerCodeRestricts() throws Exception {
        Phone.start("src/test/resources/Keys.jad");
        assertTrue(Phone.waitFor(2));
        assertEquals(-21, GameUtil.leftSoftKey);
        // A value that is no number falls back to the default.
        assertEquals(-7, GameUtil.rightSoftKey);
        assertTrue(Screen.restricted);
    }
}

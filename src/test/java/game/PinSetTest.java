package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

import base.Phone;
import base.Screen;
import common.GameManager;
import common.GameUtil;

public class PinSetTest {

    /**
     * A scene of the match group (8), so the loader loads the lane, balls, pins and pin motions
     * for it; on the game thread it rolls one ball with a PinSet, frame by frame as the match
     * screen does, until the roll reports its end.
     */
    static final class RollScene extends Screen {
        PinSet pins;
        volatile boolean done;
        volatile Throwable failure;

        public void init() {
            pins = new PinSet();
            pins.setPattern((short) 0x3FF);
            int x = painter.getCenterX();
            int bottom = painter.getHeight();
            // From the middle of the foul line straight up the lane, power 8, no spin.
            pins.start(x, bottom, x, bottom - GameUtil.laneHeight, (byte) 8, 0);
        }

        public void update() {
            try {
                if (!done && !pins.update())
                    done = true;
            } catch (Throwable t) {
                failure = t;
                done = true;
            }
        }

        public void render() {
            try {
                if (!done) {
                    pins.draw();
                    pins.advance();
                }
            } catch (Throwable t) {
                failure = t;
                done = true;
            }
        }
    }

    @Test
    public void aStraightBallAtTheHeadPinKnocksPinsDownAndReportsThem() throws Exception {
        Phone.start();
        RollScene scene = new RollScene();
        Method register = GameManager.class.getDeclaredMethod("registerScreen",
                new Class[] { int.class, int.class, Screen.class });
        register.setAccessible(true);
        register.invoke(GameManager.getInstance(), new Object[] { new Integer(90), new Integer(8), scene });
        assertTrue(Phone.open(90));
        for (int i = 0; i < 600 && !scene.done; i++)
            Thread.sleep(50);

        assertNull(scene.failure);
        assertTrue("the roll ends", scene.done);
        assertEquals("the ball stays out of the gutters", 0, scene.pins.getGutter());
        short standing = scene.pins.getStanding();
        assertEquals("the head pin falls", 0, standing & 1);
        int knocked = scene.pins.getKnocked();
        assertTrue(knocked > 0);
        assertEquals(10 - Integer.bitCount(standing), knocked);
    }
}

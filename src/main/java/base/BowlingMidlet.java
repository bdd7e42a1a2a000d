package base;

import javax.microedition.midlet.MIDletStateChangeException;

import kr.co.dranevel.me.framework.MMIDlet;

/**
 * The MIDlet the phone starts: it creates the game canvas once and resumes it on every start.
 */
public final class BowlingMidlet extends MMIDlet {
    private App canvas = null;

    public final void startApp() {
        if (canvas == null) {
            canvas = new App();
            setCanvas(canvas);
        }
        try {
            resumeCanvas();
        } catch (MIDletStateChangeException e) {
        }
    }
}

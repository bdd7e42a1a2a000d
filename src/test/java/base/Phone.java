package base;

import java.lang.reflect.Method;

import org.microemu.app.Headless;

import common.GameManager;
import kr.co.dranevel.me.framework.GameCanvas;
import kr.co.dranevel.me.framework.Screen;

/**
 * Starts the game once per test run in MicroEmulator without a window, through the descriptor the
 * game ships, and drives it with keys as a player does.
 */
public final class Phone {
    private static boolean started = false;

    public static void start() throws Exception {
        start("src/main/jad/Bowling.jad");
    }

    /**
     * Starts the game with the descriptor at jadPath.
     */
    public static synchronized void start(String jadPath) throws Exception {
        if (started)
            return;
        started = true;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                jadPath, "base.BowlingMidlet" });
        for (int i = 0; i < 200 && (App.instance == null || App.instance.screen == null); i++)
            Thread.sleep(50);
    }

    public static int currentId() {
        Screen screen = App.instance.screen;
        return screen == null ? -1 : screen.getId();
    }

    public static Screen current() {
        return App.instance.screen;
    }

    /**
     * Presses and releases a key, then lets a few frames run.
     */
    public static void press(int keyCode) throws Exception {
        call("keyPressed", keyCode);
        Thread.sleep(150);
        call("keyReleased", keyCode);
        Thread.sleep(150);
    }

    /**
     * Waits up to ten seconds for the scene with this id to become current.
     */
    public static boolean waitFor(int id) throws Exception {
        for (int i = 0; i < 200 && currentId() != id; i++)
            Thread.sleep(50);
        return currentId() == id;
    }

    /**
     * Opens a scene directly, as a push on the scene stack, and waits for it.
     */
    public static boolean open(int id) throws Exception {
        GameManager.getInstance().pushScene(id);
        return waitFor(id);
    }

    private static void call(String name, int keyCode) throws Exception {
        Method method = GameCanvas.class.getDeclaredMethod(name, new Class[] { int.class });
        method.setAccessible(true);
        method.invoke(App.instance, new Object[] { new Integer(keyCode) });
    }
}

package base;

import org.microemu.app.Headless;

import kr.co.dranevel.me.framework.Screen;

/**
 * Starts the game once per test run in MicroEmulator without a window, through the descriptor the
 * game ships, and drives it with keys.
 */
public final class Phone {
    private static boolean started = false;

    public static synchronized void start() throws Exception {
        if (started)
            return;
        started = true;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                "src/main/jad/Bowling.jad", "base.BowlingMidlet" });
        for (int i = 0; i < 200 && (App.instance == null || App.instance.screen == null); i++)
            Thread.sleep(50);
    }

    public static int currentId() {
        Screen screen = App.instance.screen;
        return screen == null ? -1 : screen.getId();
    }
}

package base;

import javax.microedition.lcdui.Graphics;

import common.GameManager;
import kr.co.dranevel.me.framework.GameCanvas;
import kr.co.dranevel.me.framework.MMIDlet;

/**
 * The game's canvas: it builds the manager, hands the painter each frame's Graphics, and makes the
 * top of the scene stack current when the stack changes, through the loader (scene 1) when the
 * resources of the scene's group are not loaded.
 */
public final class App extends GameCanvas {
    public static App instance = null;

    private GameManager manager;

    // The group whose resources are loaded, and the scene the loader stands for.
    public int loadedGroup = 0;
    public Screen target;

    public App() {
        super(70, -1, -1, 3);
        instance = this;
        manager = GameManager.getInstance();
        manager.init(screenWidth, screenHeight);
        manager.pushScene(2);
    }

    protected final void renderScene(Graphics g) {
        manager.getViewport().setGraphics(g);
    }

    protected final void update() {
        if (manager.hasSceneChanged()) {
            Screen scene = (Screen) manager.getCurrentScreen();
            if (scene.getGroup() == 0 || scene.getGroup() == loadedGroup) {
                setScreen(scene);
                return;
            }
            target = scene;
            setScreen(manager.getScreen(1));
        }
    }

    public static MMIDlet getMidlet() {
        return instance.midlet;
    }

    /**
     * The partner code from the descriptor, or null when it names none.
     */
    public static String getPartnerCode() {
        return getMidlet().getAppProperty("HO-Partner");
    }
}

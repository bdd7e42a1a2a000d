package base;

/**
 * Scene 3, under every menu: it registers the menus when they are first needed and opens the main
 * menu (10); when the player backs out of the main menu it opens the exit prompt (11).
 */
public final class MenuRoot extends Screen {
    private boolean registered = false;
    private boolean mainMenuOpen = false;

    public final void init() {
        if (!registered) {
            Game.registerMenus();
            registered = true;
        }
        // A stack rebuilt from scene 3 alone (a pop that found no scene) opens the main menu again.
        if (mainMenuOpen && Game.sceneStack.previous() != -1) {
            mainMenuOpen = false;
            Game.pushScene(11);
        } else {
            mainMenuOpen = true;
            Game.pushScene(10);
        }
    }

    public final void render() {
        painter.fillRect(0, 0, painter.getWidth(), painter.getHeight(), 0);
    }
}

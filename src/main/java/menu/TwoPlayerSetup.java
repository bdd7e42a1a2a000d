package menu;

import base.Screen;

/**
 * Scene 112: puts the two players picked on 110 into one match and starts it (results 5 under
 * the match 4). Entered again after the match, it returns to 110.
 */
public final class TwoPlayerSetup extends Screen {

    public final void init() {
        if (Game.hasPending() && Game.takePendingValue() == 1) {
            Game.setPlayers(Game.primarySlot, Game.secondarySlot, 1, false, 10);
            Game.pushScenes(5, 4);
        } else {
            Game.popScene();
        }
    }
}

/*
 * Shows a three-row start menu, where select opens a scene chosen by the row and key -8 pops the
 * scene. While dialogOpen is set, keys skip navigation and act only on that dialog: select stores
 * pending value 1 and opens scene 112, and -8 clears the flag.
 */
package menu;

import common.Localizer;
import javax.microedition.lcdui.Canvas;

// ============================================================
// 시작 메뉴
// ============================================================
public final class StartMenu2 extends BaseMenu {

    boolean dialogOpen;

    public StartMenu2() {
        dialogOpen = false;
        itemIds = new int[]{91, 65, 66};
    }

    public final void init() {
        title = Localizer.lookupString(63);
        setDefaultSoftKeys("");
        dialogOpen = false;
    }

    public final void drawMenu(int x, int y) {
        y += 17;
        for (int i = 0; i < itemIds.length; i++) {
            drawItem(Localizer.lookupString(itemIds[i]), itemWidth, y, i == selected);
            y += itemHeight;
        }
    }

    public final boolean handleKey(int key) {
        // The early return keeps the cursor from moving while the dialog is open.
        if (dialogOpen) {
            if (key == Canvas.KEY_NUM5) {
                Game.setPendingValue(1);
                // Confirming the dialog always opens scene 112 with pending value 1, whatever row is selected.
                Game.pushScene(112);
            } else if (key == -8) {
                dialogOpen = false;
            }
            return true;
        }

        navigate(key);

        if (key == Canvas.KEY_NUM5) {
            switch (selected) {
                case 0:
                    // The first entry sets mode (0, 1), two players, before opening screen 110.
                    Game.setPlayersMenuState(0, 1);
                    Game.pushScene(110);
                    break;

                case 1:
                    Game.pushScene(13);
                    break;

                case 2:
                    // Pending value 6 is set before scene 14 is pushed.
                    Game.setPendingValue(6);
                    Game.pushScene(14);
                    break;
            }
        }

        // Checked after navigate, so -8 pops the scene whatever row is selected.
        if (key == -8) {
            Game.popScene();
        }

        return true;
    }
}

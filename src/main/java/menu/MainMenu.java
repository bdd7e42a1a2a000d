/*
 * Top-level menu of six localized items. Selecting an item starts a one-player game, opens the
 * players list in one of three modes, or pushes another scene, and back pops this scene. When
 * Screen.restricted is set, items 1 to 3 are drawn through drawLabeledItem and do nothing when
 * selected.
 */
package menu;

import base.Screen;
import common.Localizer;
import javax.microedition.lcdui.Canvas;

public final class MainMenu extends BaseMenu {

  public MainMenu() {
    this.itemIds = new int[] { 69, 70, 71, 72, 65, 66 };
  }

  public final void init() {
    this.title = Localizer.lookupString(62);
    // Both comparison slots are emptied each time the menu opens.
    Game.primarySlot = null;
    Game.secondarySlot = null;

    setDefaultSoftKeys("");
  }

  public final void drawMenu(int x, int y) {
    int itemY = y + 17;
    if (Screen.restricted) {
      for (int i = 0; i < this.itemIds.length; i++) {
        if ((i != 1) && (i != 2) && (i != 3))
          drawItem(Localizer.lookupString(this.itemIds[i]), this.itemWidth, itemY, i == this.selected);
        else {
          drawLabeledItem(Localizer.lookupString(this.itemIds[i]), this.itemWidth, itemY, i == this.selected, 20, (byte) 6, true);
        }
        itemY += this.itemHeight;
      }
    } else { super.drawMenu(x, y);
    }
  }

  public final void drawDefaultSoftKeyBar() {
    drawSoftKeyBarWithVersion(true);
  }

  public final boolean handleKey(int key) {
    // navigate runs first, so selected already reflects this key when select is handled.
    super.navigate(key);
    if (key == Canvas.KEY_NUM5) {
      switch (this.selected) {
      case 0:
        // Item 0 plays with panel 0's player, or with the default slot when that panel has none,
        // and no panel is marked current.
        Game.setCurrentPanel((byte) -1);
        if (Game.getPanelSlot(0) == null) {
          Game.setSlot((byte)0, Game.defaultSlot);
        } else {
          Game.setSlot((byte)0, Game.getPanelSlot(0));
        }
        Game.setPlayers(Game.getSlot((byte)0), null, 1, false, 10);
        Game.clearPending((byte)23);
        Game.pushScenes(5, 4);
        break;
      case 1:
        if (!Screen.restricted) {
          // The first argument is the mode PlayersMenu reads in init. Modes 1, 2 and 5 each commit
          // one picked player there, and state 1 opens the slot list.
          Game.setPlayersMenuState(1, 1);
          Game.pushScene(110);
        }
        break;
      case 2:
        if (!Screen.restricted) {
          Game.setPlayersMenuState(2, 1);
          Game.pushScene(110);
        }
        break;
      case 3:
        if (!Screen.restricted) {
          Game.setPlayersMenuState(5, 1);
          Game.pushScene(110);
        }
        break;
      case 4:
        Game.pushScene(13);
        break;
      case 5:
        Game.setPendingValue(0);
        Game.pushScene(14);
      }
    }
    else if (key == -8) {
      Game.popScene();
    }
    return true;
  }
}

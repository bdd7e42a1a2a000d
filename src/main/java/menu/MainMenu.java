package menu;

import base.Screen;
import common.Localizer;

public final class MainMenu extends BaseMenu {

  public MainMenu() {
    this.itemIds = new int[] { 69, 70, 71, 72, 65, 66 };
  }

  public final void enter() {
    this.title = Localizer.lookupString(62);
    // Clears both compared slots whenever the main menu opens.
    Game.primarySlot = null;
    Game.secondarySlot = null;

    drawCaption("");
  }

  public final void drawMenu(int x, int y) {
    int itemY = y + 17;
    if (Screen.restricted) {
      for (int i = 0; i < this.itemIds.length; i++) {
        // On restricted screens items 1 to 3 are drawn labeled, and choosing them does nothing.
        if ((i != 1) && (i != 2) && (i != 3))
          drawItem(Localizer.lookupString(this.itemIds[i]), this.itemWidth, itemY, i == this.selected);
        else {
          drawLabeledItem(Localizer.lookupString(this.itemIds[i]), this.itemWidth, itemY, i == this.selected, 20, (byte) 6, true);
        }
        itemY += this.lineHeight;
      }
    } else { super.drawMenu(x, y);
    }
  }

  public final void moveSelection() {
    enableSelection(true);
  }

  public final boolean handleKey(int key) {
    super.handleNavigation(key);
    if (key == 53) {
      switch (this.selected) {
      case 0:
        Game.setCurrentPanel((byte) -1);
        // Falls back to the default slot when nothing is pending before starting.
        if (Game.getPending(0) == null) {
          Game.setPending((byte)0, Game.defaultSlot);
        } else {
          Game.setPending((byte)0, Game.getPending(0));
        }
        Game.buyItem(Game.getSlot((byte)0), null, 1, false, 10);
        Game.setStage((byte)23);
        Game.setSlotTable(5, 4);
        break;
      case 1:
        if (!Screen.restricted) {
          Game.configureMode(1, 1);
          Game.pushScene(110);
        }
        break;
      case 2:
        if (!Screen.restricted) {
          Game.configureMode(2, 1);
          Game.pushScene(110);
        }
        break;
      case 3:
        if (!Screen.restricted) {
          Game.configureMode(5, 1);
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
      Game.ensureScene();
    }
    return true;
  }
}

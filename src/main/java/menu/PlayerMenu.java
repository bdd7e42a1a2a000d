package menu;

import common.PlayerProfile;
import common.Localizer;
import common.GameManager;
import common.GameUtil;

/**
 * Player screen with three states: 0 is the main list, 1 is the detail view before a timed game,
 * and 2 is the save/load choice.
 */
public final class PlayerMenu extends BaseMenu {

  private PlayerProfile player;

  private byte state = 0;

  private int duration;

  private boolean ready = true;

  private int selection = 0;

  private boolean confirming;

  private boolean waiting;

  public PlayerMenu() {
    this.itemIds = new int[] {
      73, 74, 66
    };
  }

  public final void init() {
    // A pending value from Game overrides the state kept from the last visit.
    if (Game.hasPending()) {
      this.state = (byte) Game.takePendingValue();
    }
    this.player = Game.primarySlot;
    this.setState(this.state);
    this.title = Localizer.lookupString(74);

    this.confirming = false;
    this.waiting = false;
  }

  private void setState(byte state) {
    this.state = state;

    // The grade text must be laid out before state 1 is drawn; the grade picks one of consecutive
    // strings from 41 upward.
    if (this.state == 1) {
      this.painter.wrapTextTracked(
          Localizer.lookupString(41 + this.player.grade),
          this.painter.getWidth() - 20, (byte) 5);
    } else if (this.state == 2) {
      // Entering state 2 clears any outstanding notice and resets the cursor to the first option.
      this.ready = true;
      this.selection = 0;
    }

    GameUtil.redraw = true;
  }

  @Override
  public final void drawMenu(int x, int y) {
    this.drawTitleBar("");
    y += 17;

    switch (this.state) {
      case 0:
        this.drawMenu2(x, y);
        break;

      case 1:
        this.drawDetails(this.player, x, y);
        break;

      case 2:
        this.drawConfirm(y);
        break;

      default:
        break;
    }
  }

  private void drawMenu2(int x, int y) {
    for (int i = 0; i < this.itemIds.length; ++i) {
      this.drawItem(Localizer.lookupString(this.itemIds[i]),
                    this.itemWidth, y, i == this.selected);
      y += this.itemSpacing;
    }

    y -= 20;
    if (this.confirming) {
      this.painter.drawDialog(Localizer.lookupString(this.itemIds[0]), x, y);
    }
  }

  private void drawDetails(PlayerProfile player, int x, int y) {
    int i = this.painter.getCenterY() - 30;
    this.painter.drawTextAligned(Localizer.lookupString(77), this.painter.getCenterX(), i, (byte) 1, 17);
    final int centerX = this.painter.getCenterX();
    // This uses the same string run as the slot panel, but one entry further along.
    final String text = Localizer.lookupString(130 + player.grade + 1);
    this.painter.drawTextLine(text, centerX, i + 19, (byte) 1);
    // arrow head made of vertical lines of growing height
    int k;
    // Column j is 1+2j pixels tall and moves one pixel left per step, giving six columns from 1 to
    // 11 pixels.
    for (int j = 0; j < 6; j = k) {
      this.painter.fillRect(this.painter.getCenterX() - 10 - j,
                           i + 22 - j,
                           1, 1 + j * 2, 16739179);
      k = j + 1;
    }

    y = this.contentY - this.painter.getContentHeight();
    this.painter.drawDialog(text, x, y);
  }

  private void drawConfirm(int y) {
    if (this.waiting) {
      this.dialog.draw(this.painter);
      return;
    }
    if (!this.ready) {
      this.dialog.draw(this.painter);
      return;
    }
    final int[] itemIds = new int[] { 75, 76 };
    for (int i = 0; i < itemIds.length; ++i) {
      this.drawItem(Localizer.lookupString(itemIds[i]),
                    this.itemWidth, y, i == this.selection);
      y += this.itemSpacing;
    }
  }

  @Override
  public final boolean handleKey(int key) {
    // While a notice is shown, every key is consumed; only select or back close it.
    if (this.confirming) {
      if (key == 53 || key == -8) {
        this.confirming = false;
      }
      return true;
    }

    switch (this.state) {
      case 0:
        this.onKeyMain(key);
        break;

      case 1:
        this.onKeyPlayer(key);
        break;

      case 2:
        this.onKeyConfirm(key);
        break;

      default:
        break;
    }

    return true;
  }

  private void onKeyMain(int key) {
    super.navigate(key);

    switch (key) {
      case -8:
        Game.setPendingValue(1);
        Game.popScene();
        break;

      case 53:
        switch (this.selected) {
          case 0:
            // Grade 3 or higher blocks play and shows notice 208 in its place.
            if (this.player.grade < 3) {
              this.setState((byte) 1);
            } else {
              this.painter.wrapTextTracked(Localizer.lookupString(208),
                              this.painter.getWidth(), (byte) 2);
              this.confirming = true;
            }
            break;

          case 1:
            this.setState((byte) 2);
            break;

          case 2:
            Game.setPendingValue(3);
            Game.pushScene(14);
            break;

          default:
            break;
        }
        break;

      default:
        break;
    }
  }

  private void onKeyPlayer(int key) {
    switch (key) {
      case -8:
        this.setState((byte) 0);
        break;

      case 53:
        Game.secondarySlot = null;

        // The timed game lasts 120, 150 or 180 for grade 0, 1 or 2; other values keep the
        // previous duration.
        if (this.player.grade == 0) {
          this.duration = 120;
        } else if (this.player.grade == 1) {
          this.duration = 150;
        } else if (this.player.grade == 2) {
          this.duration = 180;
        }
        Game.setPlayers(Game.getSlot((byte) 0), null, 3, false, 10, GameManager.toMaskBit(true), (byte) 2, this.duration);
        Game.clearPending((byte) 1);
        Game.pushScenes(5, 4);
        break;

      default:
        break;
    }
  }

  private void onKeyConfirm(int key) {
    if (this.waiting) {
      byte result;
      // Prompt result 1 confirms, which resets the saves before scene 103 opens; 0 cancels and any
      // other result keeps the prompt open.
      if ((result = this.dialog.handleKey(key)) == 1) {
        Game.menuController.clearSelection();
        Game.pushScene(103);
        this.waiting = false;
      } else if (result == 0) {
        this.waiting = false;
      }
      return;
    }

    if (!this.ready) {
      if (this.dialog.handleKey(key) == 0) {
        this.ready = true;
      }
      return;
    }

    switch (key) {
      case -8:
        this.setState((byte) 0);
        break;

      case 50:
      case 56:
        // Up and down both flip between the two options.
        this.selection ^= 1;
        break;

      case 53:
        switch (this.selection) {
          case 0:
            // With a save selected, option 0 asks for confirmation before replacing it; without
            // one it opens scene 103 straight away.
            if (Game.menuController.hasSelection()) {
              this.dialog.show(this, Localizer.lookupString(75), Localizer.lookupString(319), (byte) 1, (byte) 0);
              this.waiting = true;
            } else {
              Game.pushScene(103);
            }
            break;

          case 1:
            if (Game.menuController.hasSelection()) {
              Game.setPendingValue(Game.menuController.mode);
              Game.pushScenes(103, 104);
            } else {
              // With no save selected, option 1 shows a notice, and keys go to the prompt until it
              // returns 0.
              this.ready = false;
              this.dialog.show(this, Localizer.lookupString(76), Localizer.lookupString(78), (byte) 0, (byte) 0);
            }
            break;

          default:
            break;
        }
        break;

      default:
        break;
    }
  }

}

package menu;

import common.PlayerProfile;
import common.Localizer;
import common.GameManager;
import common.GameUtil;
import javax.microedition.lcdui.Canvas;

/**
 * Career screen with three states: 0 is the main list, 1 is the grade view before a test game,
 * and 2 is the new/continue choice.
 */
public final class PlayerMenu extends BaseMenu {

  private PlayerProfile player;

  private byte state = 0;

  private int targetScore;

  private boolean ready = true;

  private int selection = 0;

  private boolean noticeShown;

  private boolean confirmingRestart;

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

    this.noticeShown = false;
    this.confirmingRestart = false;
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
    this.setDefaultSoftKeys("");
    y += 17;

    switch (this.state) {
      case 0:
        this.drawMainList(x, y);
        break;

      case 1:
        this.drawGradeTest(this.player, x, y);
        break;

      case 2:
        this.drawTournamentChoice(y);
        break;

      default:
        break;
    }
  }

  private void drawMainList(int x, int y) {
    for (int i = 0; i < this.itemIds.length; ++i) {
      this.drawItem(Localizer.lookupString(this.itemIds[i]),
                    this.itemWidth, y, i == this.selected);
      y += this.itemSpacing;
    }

    y -= 20;
    if (this.noticeShown) {
      this.painter.drawDialog(Localizer.lookupString(this.itemIds[0]), x, y);
    }
  }

  private void drawGradeTest(PlayerProfile player, int x, int y) {
    int top = this.painter.getCenterY() - 30;
    this.painter.drawTextAligned(Localizer.lookupString(77), this.painter.getCenterX(), top, (byte) 1, 17);
    final int centerX = this.painter.getCenterX();
    // This uses the same string run as the slot panel, but one entry further along.
    final String text = Localizer.lookupString(130 + player.grade + 1);
    this.painter.drawTextLine(text, centerX, top + 19, (byte) 1);
    // arrow head made of vertical lines of growing height
    // Column j is 1+2j pixels tall and moves one pixel left per step, giving six columns from 1 to
    // 11 pixels.
    for (int j = 0; j < 6; j++) {
      this.painter.fillRect(this.painter.getCenterX() - 10 - j,
                           top + 22 - j,
                           1, 1 + j * 2, 16739179);
    }

    y = this.contentY - this.painter.getContentHeight();
    this.painter.drawDialog(text, x, y);
  }

  private void drawTournamentChoice(int y) {
    if (this.confirmingRestart) {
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
    if (this.noticeShown) {
      if (key == Canvas.KEY_NUM5 || key == -8) {
        this.noticeShown = false;
      }
      return true;
    }

    switch (this.state) {
      case 0:
        this.onKeyMain(key);
        break;

      case 1:
        this.onKeyGradeTest(key);
        break;

      case 2:
        this.onKeyTournament(key);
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

      case Canvas.KEY_NUM5:
        switch (this.selected) {
          case 0:
            // Grade 3 or higher blocks play and shows notice 208 in its place.
            if (this.player.grade < 3) {
              this.setState((byte) 1);
            } else {
              this.painter.wrapTextTracked(Localizer.lookupString(208),
                              this.painter.getWidth(), (byte) 2);
              this.noticeShown = true;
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

  private void onKeyGradeTest(int key) {
    switch (key) {
      case -8:
        this.setState((byte) 0);
        break;

      case Canvas.KEY_NUM5:
        Game.secondarySlot = null;

        // The grade game targets 120, 150 or 180 for grade 0, 1 or 2; other values keep the
        // previous targetScore.
        if (this.player.grade == 0) {
          this.targetScore = 120;
        } else if (this.player.grade == 1) {
          this.targetScore = 150;
        } else if (this.player.grade == 2) {
          this.targetScore = 180;
        }
        Game.setPlayers(Game.getSlot((byte) 0), null, 3, false, 10, GameManager.toMaskBit(true), (byte) 2, this.targetScore);
        Game.clearPending((byte) 1);
        Game.pushScenes(5, 4);
        break;

      default:
        break;
    }
  }

  private void onKeyTournament(int key) {
    if (this.confirmingRestart) {
      byte result;
      // Prompt result 1 confirms, which clears the tournament before scene 103 opens; 0 cancels and any
      // other result keeps the prompt open.
      if ((result = this.dialog.handleKey(key)) == 1) {
        Game.tournament.clear();
        Game.pushScene(103);
        this.confirmingRestart = false;
      } else if (result == 0) {
        this.confirmingRestart = false;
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

      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM8:
        // Up and down both flip between the two options.
        this.selection ^= 1;
        break;

      case Canvas.KEY_NUM5:
        switch (this.selection) {
          case 0:
            // With a tournament saved, option 0 asks for confirmation before replacing it; without
            // one it opens scene 103 straight away.
            if (Game.tournament.load()) {
              this.dialog.show(this, Localizer.lookupString(75), Localizer.lookupString(319), (byte) 1, (byte) 0);
              this.confirmingRestart = true;
            } else {
              Game.pushScene(103);
            }
            break;

          case 1:
            if (Game.tournament.load()) {
              Game.setPendingValue(Game.tournament.tier);
              Game.pushScenes(103, 104);
            } else {
              // With no tournament saved, option 1 shows a notice, and keys go to the prompt until it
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

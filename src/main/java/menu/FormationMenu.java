/*
 * Sets up a practice game through three screens: a three-entry menu, a ten-pin picker driven by
 * digit keys, and a count picker whose select starts the game. Keys enter through onKeyPressed:
 * while a notice is up only select closes it, state 1 gets raw codes through handleDigit, and
 * other states get mapped codes through handleKey. The pins and pinCount filled in state 1 are
 * read in state 2 to build the start mask. choice records which path reached state 2, so back and
 * select there act accordingly. All moves between states go through setState, which resets that
 * state's data and lays out its title text.
 */
package menu;

import base.App;
import common.Localizer;
import common.ScreenPainter;
import common.GameManager;
import common.GameUtil;
import javax.microedition.lcdui.Canvas;

/**
 * Practice setup has three states: 0 is the menu, 1 picks standing pins, and 2 sets a count from 1
 * to 10.
 */
public final class FormationMenu extends BaseMenu {

  private byte state = 0;

  /**
   * 0 when state 2 was reached straight from the menu, 1 when it was reached from pin picking;
   * state 2 uses it for both back and select.
   */
  private byte choice;

  /**
   * One entry per pin, where 1 marks a picked pin and 0 an unpicked one; index 9 is the pin
   * labelled "0".
   */
  private int[] pins = new int[10];

  /**
   * Kept within 1..10 by wrap-around in handleKey and passed to Game.setPlayers as the count.
   */
  private int frameCount;

  /**
   * Counts the entries of pins equal to 1. Zero blocks leaving state 1 and starting a pin-based
   * game.
   */
  private int pinCount;

  private int titleId;

  /**
   * While true, drawMenu draws only the dialog and onKeyPressed consumes every key.
   */
  private boolean waiting;

  public FormationMenu() {
    // The selected index 0, 1 or 2 leads in handleKey to the count screen, the pin picker or scene
    // 14.
    this.itemIds = new int[] {
      85, 86, 66
    };
  }

  public final void init() {
    this.title = Localizer.lookupString(72);
    this.setState((byte) 0);

    this.waiting = false;
  }

  private void setState(byte state) {
    this.state = state;

    switch (this.state) {
      case 1:
        // Entering pin picking clears all ten pins and the pin counter, so no earlier picks
        // carry over.
        this.pinCount = 0;
        for (int i = 0; i < this.pins.length; ++i) {
          this.pins[i] = 0;
        }
        this.titleId = 58;
        break;

      case 2:
        // The count is reset to 1 every time state 2 is entered, including on the way back from
        // pin picking.
        this.frameCount = 1;
        this.titleId = 59;
        break;

      default:
        break;
    }
    // This runs for every state, so state 0 lays out whatever titleId last held, which is 0 before
    // state 1 or 2 has been entered.
    this.painter.wrapTextTracked(Localizer.lookupString(this.titleId), this.painter.getWidth() - 5, (byte) 1);
  }

  @Override
  public final void drawMenu(int x, int y) {
    if (this.waiting) {
      this.dialog.draw(this.painter);
      this.setSoftKeyTexts(Localizer.lookupString(153), "", "");
      return;
    }

    this.setDefaultSoftKeys("");
    y += 17;
    // The count text and its arrows share this x, 27 pixels in from the right edge.
    final int valueX = this.painter.getWidth() - 27;

    switch (this.state) {
      case 0:
        for (int i = 0; i < this.itemIds.length; ++i) {
          this.drawItem(Localizer.lookupString(this.itemIds[i]),
                        this.itemWidth, y, i == this.selected);
          y += this.itemSpacing;
        }
        break;

      case 1:
        final int padX = this.painter.getCenterX() - 21;
        final int padY = this.painter.getCenterY() + 15;

        this.painter.drawItems(this.painter.getCenterX(), y - 6, (byte) 1, 17);
        for (int j = 0; j < this.pins.length; ++j) {
          // Pin values other than 0 and 1 are not drawn.
          if (this.pins[j] == 1) {
            this.drawPin(x + padX, padY, j, (byte) 2, 16775542);
          } else if (this.pins[j] == 0) {
            this.drawPin(x + padX, padY, j, (byte) 3, 4403494);
          }
        }
        break;

      case 2:
        this.painter.drawItems(this.painter.getCenterX(), y + 6, (byte) 1, 17);
        y += 60;

        this.painter.drawBorderedRect(0, y - 8, this.painter.getWidth(), 17, 16775542, 16777215);
        y -= this.painter.getTextOffset((byte) 2);
        this.painter.drawTextLine(Localizer.lookupString(60), 27, y, (byte) 2);
        this.painter.drawTextAligned(this.frameCount + "", valueX, y, (byte) 2, 17);
        this.painter.drawAnimatedArrowDefault(valueX, y, 27, 16739179, true);
        break;

      default:
        break;
    }
  }

  // Pins are laid out like a keypad: 7-0 on the top row, then 4-6, 2-3 and 1.
  private void drawPin(int x, int y, int index, byte font, int color) {
    // Index 9 is labelled "0", so the labels match the digit keys that toggle them.
    final String s = (index == 9) ? "0" : "" + (index + 1);

    // Worked positions: index 9 ("0") lands at x+42 on the top row, index 4 at x+20, y+12, index 2
    // at x+28, y+24, and index 0 at x+20, y+36.
    if (6 <= index && index < 10) {
      this.drawLabel(s, x + 14 * (index - 6), y, font, color);
    } else if (3 <= index && index < 6) {
      this.drawLabel(s, x + 14 * (index - 3) + 6, y + 12, font, color);
    } else if (1 <= index && index < 3) {
      this.drawLabel(s, x + 14 * (index - 1) + 14, y + 24, font, color);
    } else if (index <= 0) {
      this.drawLabel(s, x + 20, y + 36, font, color);
    }
  }

  private void drawLabel(String text, int x, int y, byte font, int color) {
    final int height = ScreenPainter.getFontHeight(font);
    // A 12-pixel disc centred on (x, y) sits behind the label.
    this.painter.fillArc(x - 6, y - 6, 12, 12, 360, 360, color);
    // Raising y by half the font height lines the label up with the disc centre.
    this.painter.drawTextAligned(text, x, y - height / 2 + 0, font, 17);
  }

  @Override
  public final boolean onKeyPressed(int key) {
    if (this.waiting) {
      int result;
      // Only a mapped select closes the notice. Every other key is still consumed by the return
      // below.
      if ((result = this.mapKeyCode(App.instance.getGameAction(key), key)) == Canvas.KEY_NUM5) {
        this.waiting = false;
        this.painter.wrapTextTracked(Localizer.lookupString(this.titleId), this.painter.getWidth() - 8, (byte) 1);
      }
      return true;
    }

    int gameAction = App.instance.getGameAction(key);
    if (this.state == 1) {
      // In pin picking, raw key codes stand in when there is no game action, so digit keys still
      // arrive.
      if (gameAction <= 0) {
        gameAction = key;
      }
      this.handleDigit(gameAction);
    } else {
      // Other states get mapped codes, so handleKey sees KEY_NUM5 for select and -8 for back.
      this.handleKey(this.mapKeyCode(gameAction, key));
    }

    return true;
  }

  @Override
  public final boolean handleKey(int key) {
    switch (this.state) {
      case 0:
        // navigate runs before the action switch, so select acts on the index it just updated.
        super.navigate(key);
        switch (key) {
          case -8:
            Game.popScene();
            break;

          case Canvas.KEY_NUM5:
            switch (this.selected) {
              case 0:
                this.setState((byte) 2);
                this.choice = 0;
                break;

              case 1:
                this.setState((byte) 1);
                this.choice = 1;
                break;

              case 2:
                Game.setPendingValue(5);
                Game.pushScene(14);
                break;

              default:
                break;
            }
            break;

          default:
            break;
        }
        break;

      case 2:
        switch (key) {
          case -8:
            // Going back to state 1 runs setState(1), which clears every pick made earlier.
            if (this.choice == 0) {
              this.setState((byte) 0);
            } else {
              this.setState((byte) 1);
            }
            break;

          case Canvas.KEY_NUM4:
            // With 4 pressed, the count wraps from 1 to 10; with 6 pressed, it wraps from 10 to 1.
            --this.frameCount;
            if (this.frameCount < 1) {
              this.frameCount = 10;
            }
            break;

          case Canvas.KEY_NUM5:
            if (this.choice == 0) {
              // The count path passes mode 4 with the mask from toMaskBit(true). The pin path
              // below passes mode 5 with a mask built from pins.
              Game.setPlayers(Game.getSlot((byte) 0), null, 4, false, this.frameCount, GameManager.toMaskBit(true), (byte) 3);
              Game.pushScene(4);
            } else {
              // A pin-based start needs at least one standing pin; otherwise select does nothing.
              if (this.pinCount == 0) {
                break;
              }
              final short mask = Game.buildMask(this.pins);
              Game.setPlayers(Game.getSlot((byte) 0), null, 5, false, this.frameCount, mask, (byte) 3);
              Game.pushScene(4);
            }
            break;

          case Canvas.KEY_NUM6:
            ++this.frameCount;
            if (this.frameCount > 10) {
              this.frameCount = 1;
            }
            break;

          default:
            break;
        }
        break;

      case 1:
      default:
        break;
    }

    return true;
  }

  // Digit keys toggle pins; '0' maps to the tenth pin.
  private void handleDigit(int key) {
    switch (key) {
      case Canvas.KEY_NUM0: this.togglePin(9); break;
      case Canvas.KEY_NUM1: this.togglePin(0); break;
      case Canvas.KEY_NUM2: this.togglePin(1); break;
      case Canvas.KEY_NUM3: this.togglePin(2); break;
      case Canvas.KEY_NUM4: this.togglePin(3); break;
      case Canvas.KEY_NUM5: this.togglePin(4); break;
      case Canvas.KEY_NUM6: this.togglePin(5); break;
      case Canvas.KEY_NUM7: this.togglePin(6); break;
      case Canvas.KEY_NUM8: this.togglePin(7); break;
      case Canvas.KEY_NUM9: this.togglePin(8); break;
      default: break;
    }

    // Confirming with no pin set shows notice 328 and stays in state 1.
    if (key == Canvas.FIRE || key == GameUtil.leftSoftKey || key == GameUtil.starKey) {
      if (this.pinCount == 0) {
        this.waiting = true;
        // Setting waiting hands every key to the notice branch of onKeyPressed until select is
        // pressed.
        this.dialog.show(this, "", Localizer.lookupString(328), (byte) 0, (byte) 0);
        return;
      }
      this.setState((byte) 2);

    } else if (key == -8 || key == GameUtil.rightSoftKey || key == GameUtil.poundKey) {
      // Back returns to the menu. The picks stay in pins until state 1 is entered again and clears
      // them.
      this.setState((byte) 0);
    }
  }

  /**
   * The index is 0..9, as handleDigit maps it from a digit key.
   */
  private void togglePin(int index) {
    // Only the values 0 and 1 toggle, which keeps pinCount equal to the number of pins set to
    // 1.
    if (this.pins[index] == 0) {
      this.pins[index] = 1;
      ++this.pinCount;

    } else if (this.pins[index] == 1) {
      this.pins[index] = 0;
      --this.pinCount;
    }
  }

}

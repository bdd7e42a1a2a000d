/*
 * Lists the stored player panels and lets the user pick, pair, view or delete players, driven by
 * mode (read from Game in init) and state. States are 0 for the empty-slots prompt, 1 the slot
 * list, 2 the delete confirmation, 3 a two-page detail view and 4 the pair comparison; drawMenu
 * and handleKey dispatch on state. In the list, mode 4 manages slots, mode 0 picks two players
 * over steps 0 to 2 and then compares them, and modes 1, 2 and 5 commit one player to slot 0 and
 * push the next scene. reset clears firstPick and secondPick on every panel and returns to the
 * list.
 */
package menu;

import base.App;
import base.Screen;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;
import javax.microedition.lcdui.Canvas;

public final class PlayersMenu extends BaseMenu {

	public byte state;
	public byte mode = 0;

	/**
	 * Pairing progress in mode 0: 0 when nothing is picked, 1 after the first pick, 2 after both.
	 */
	public short step = 0;
	public boolean showGrade = true;

	/**
	 * Set while the delete question is open.
	 */
	public boolean confirming = false;

	/**
	 * Set while the done message that follows a delete is open.
	 */
	public boolean confirmed = false;
	/**
	 * Detail page, 0 or 1, cycled by keys 4 and 6.
	 */
	public byte page = 0;
	/**
	 * Index of the first trophy shown on detail page 1; it moves in steps of 2.
	 */
	public int scroll = 0;

	public final void init() {
		setState((byte) Game.getPlayersMenuMode(), (byte) Game.getPlayersMenuState());
		confirming = false;
		confirmed = false;
		showGrade = true;

		switch (mode) {
			case 0:
			case 3:
				// Modes 0 and 3 start on the slot list with every firstPick and secondPick cleared.
				showGrade = false;
				reset();
				break;
			default:
				break;
		}

		selected = findFirstFilled();

		int emptySlots;

		// With exactly three empty slots the user is asked to create a player, and the answer goes
		// to handlePromptKey. In mode 0, two empty slots also raise a prompt, because pairing
		// picks two bound slots.
		if ((emptySlots = countEmptySlots()) == 3) {
			state = 0;
			dialog.show(this, Localizer.lookupString(97), Localizer.lookupString(98), (byte) 0, (byte) 1);
		}
		
		if (mode == 0 && emptySlots == 2) {
			state = 0;
			dialog.show(this, Localizer.lookupString(202), Localizer.lookupString(201), (byte) 0, (byte) 1);
		}

		for (int i = 0; i < Game.menuPanels.length; i++) {
			Game.menuPanels[i].clearMarks();
		}
	}

	private void setState(byte newMode, byte newState) {
		mode = newMode;
		state = newState;
		title = Localizer.lookupString(105);
	}

	/**
	 * Counts unbound panels and also restores the name of every bound one.
	 */
	private int countEmptySlots() {
		int counter = 0;
		for (int i = 0; i < Game.panelCount(); i++) {
			if (!Game.getPanel(i).bound) {
				counter++;
			} else {
				Game.getPanel(i).restoreName();
			}
		}
		return counter;
	}

	/**
	 * Leaves selected on the first bound panel, or equal to panelCount when none is bound.
	 */
	private int findFirstFilled() {
		for (selected = 0; selected < Game.panelCount(); selected++) {
			if (Game.getPanel(selected).bound) {
				break;
			}
		}
		return selected;
	}

	public final void drawMenu(int x, int y) {
		if (GameUtil.smallScreen) {
			y += ScreenPainter.getLineHeight((byte) 1);
		} else {
			y += 17;
		}
		switch (state) {
			case 0:
				dialog.draw(painter);
				break;
			case 1:
				paintList(y);
				break;
			case 2:
				dialog.draw(painter);
				break;
			case 3:
				if (mode == 4) {
					setSoftKeyTexts(Localizer.lookupString(155), "", Screen.rightKeyLabel);
				} else {
					setSoftKeyTexts("", "", Screen.rightKeyLabel);
				}
				paintDetail(y);
				break;
			case 4:
				setSoftKeyTexts(Screen.leftKeyLabel, "", Screen.rightKeyLabel);
				paintCompare(y);
				break;
		}
	}

	public final boolean handleKey(int key) {
		switch (state) {
			case 0:
				handlePromptKey(key);
				break;
			case 1:
				handleSlotKey(key);
				break;
			case 2:
				handleConfirmKey(key);
				break;
			case 3:
				handleDetailKey(key);
				break;
			case 4:
				handleCompareKey(key);
				break;
		}

		return true;
	}

	private void paintDetail(int offset) {
		PlayerProfile player = Game.getPanel(selected).player;

		if (!GameUtil.smallScreen) {
			offset += 10;
		}
		switch (page) {
			case 0:
				drawDetails(player, offset, true);
				break;
			case 1: {
				int numberX = painter.getCenterX() - 60;
				int iconIndent = 14;
				offset += 8;
				painter.drawCenteredText(Localizer.lookupString(100), 0, offset, painter.getWidth(), contentY);
				offset += 8;
				// Shows two trophies starting at scroll, each taking three item heights. offset
				// advances even for an entry past the end, so the footer keeps its place.
				for (int i = 0, entry = scroll; i < 2; i++, entry++) {
					if (entry < player.trophies.length) {
						painter.drawTextAligned((entry + 1) + ". ", numberX, offset, (byte) 1, 20);
						painter.drawImage(images.trophyImage, numberX + iconIndent, offset, 20);
						int valueX = painter.getCenterX() + 60;
						if (player.trophies[entry].tier != -1) {
							// Indexes with scroll + i, which equals entry here.
							byte tier = player.trophies[scroll + i].tier;
							painter.drawTextAligned(Localizer.lookupString(137 + tier), valueX, offset, (byte) 1, 24);
						} else {
							painter.drawTextAligned("- -",
									valueX, offset, (byte) 1, 24);
						}
						int y = offset + itemHeight;
						painter.drawTextAligned(Localizer.lookupString(101), numberX
								+ iconIndent, y, (byte) 1, 20);
						if (player.trophies[entry].tier != -1) {
							painter.drawTextAligned(player.trophies[entry].date, valueX, y, (byte) 1, 24);
						} else {
							painter.drawTextAligned("- -",
									valueX, y, (byte) 1, 24);
						}
					}
					offset += itemHeight * 3;
				}
				// pageCount counts trophies from the start up to the first one with tier -1, is
				// rounded up to even, then halved. 5 filled trophies give 6 and then 3 pages, none
				// gives 1 page, and scroll 4 shows page 3 of 3.
				int pageCount;
				for (pageCount = 0; pageCount < player.trophies.length
						&& player.trophies[pageCount].tier != -1; pageCount++)
					;
				if (GameUtil.smallScreen) {
					offset -= 5;
				}
				pageCount += pageCount % 2;
				int totalPages, currentPage;
				currentPage = (scroll / 2) + 1;
				pageCount /= 2;
				totalPages = (pageCount == 0) ? 1 : pageCount;
				painter.drawTextAligned("-  " + currentPage + "/"
								+ totalPages + "  -", painter.getCenterX(), offset,
						 (byte) 3, 17);

				painter.drawVerticalArrows(painter.getCenterX() - 4, offset - 8, 19,
						0xFF6B6B, currentPage > 1, currentPage < totalPages);
				break;
			}
		}
		int fontHeight = ScreenPainter.getLineHeight((byte) 1);

		painter.drawTextAligned((page + 1) + " / 2 " + Localizer.lookupString(196), painter.getCenterX(), contentY - fontHeight,
				     (byte) 1, 17);

		painter.drawAnimatedArrowDefault(painter.getCenterX() + 2, contentY - fontHeight + 1, 90, 16739179, true);
	}

	private void paintList(int y) {
		int gap = 23;

		if (GameUtil.smallScreen) {
			gap = 17;
		}
		// The row starts half of 81 + 2 * gap left of center. Each panel's draw returns its right
		// edge, and the next panel starts gap pixels after it.
		int x = painter.getCenterX() - (81 + (gap * 2)) / 2;

		setDefaultSoftKeys("");
		// In mode 4, a bound selected slot gets string 145 on the left soft key; otherwise the
		// defaults stay.
		if (mode == 4) {
			if (Game.getPanel(selected).bound) {
				setSoftKeyTexts(Localizer.lookupString(145), "", Screen.rightKeyLabel);
			} else {
				setDefaultSoftKeys("");
			}
		}
		painter.drawTextAligned(Localizer.lookupString(102), painter.getCenterX(), y, (byte) 1, 3);
		if (GameUtil.smallScreen) {
			y += ScreenPainter.getLineHeight((byte) 1) + 5;
		} else {
			y += 21;
		}
		for (int k = 0; k < Game.panelCount(); k++) {
			int nextX = Game.getPanel(k).draw(painter, x, y, k == selected, showGrade);
			x = nextX + gap;
		}
		
		// The switch happens during paint, so the soft keys are cleared and a redraw is requested
		// to show state 4 on a cleared screen.
		if (step >= 2) {
			GameUtil.redraw = true;
			clearSoftKeyTexts();
			state = 4;
		}
	}

	private void paintCompare(int y) {
		if (!GameUtil.smallScreen) {
			y += 10;
		}
		// The returned card height places the second card below the first.
		y += drawItemCard(y, Game.primarySlot, true,
				1, false);
		if (GameUtil.smallScreen) {
			y += 8;
		} else {
			y += 12;
		}
		drawItemCard(y, Game.secondarySlot, true,
				2, false);
	}

	private void handleCompareKey(int key) {
		if (key == Canvas.KEY_NUM5) {
			// Select clears the picks, returns to state 1 and pushes scene 112 with pending value
			// 1. Back only clears the picks and returns to the list.
			reset();
			Game.setPendingValue(1);
			Game.pushScene(112);
		} else if (key == -8) {
			reset();
		}
	}

	private void reset() {
		step = 0;
		for (int i = 0; i < Game.panelCount(); i++) {
			Game.getPanel(i).firstPick = false;
			Game.getPanel(i).secondPick = false;
		}
		state = 1;
	}

	private void handleDetailKey(int key) {
		PlayerProfile player = Game.getPanel(selected).player;
		int lastEntry = player.trophies.length - 1;
		// Keys 2 and 8 scroll trophies only on page 1; select, 4, 6 and back work on both pages.
		if (page == 1) {
			if (key == Canvas.KEY_NUM2) {
				// Scrolling up moves two entries and stops at 0.
				scroll -= 2;
				if (scroll < 0) {
					scroll = 0;
				}
			} else if (key == Canvas.KEY_NUM8) {
				// Below the sixth entry the next page is checked, otherwise the current one
				int next;
				if (scroll < 6) {
					next = scroll + 2;
				} else {
					next = scroll;
				}
				// The move happens only if the checked entry exists and has a tier, and scroll is
				// then capped at lastEntry. For example, scroll 2 with trophies[4] filled goes to
				// 4.
				if (next <= lastEntry
						&& player.trophies[next].tier != -1) {
					scroll += 2;
					if (scroll > lastEntry) {
						scroll = lastEntry;
					}
				}
			}
		}

		if (key == Canvas.KEY_NUM5) {
			// Only mode 4 opens the delete question, which shows the player's name; its answer is
			// handled in state 2.
			if (mode == 4) {
				state = 2;
				confirming = true;
				confirmed = false;
				dialog.show(this, new StringBuffer().append(Localizer.lookupString(155)).append(" '").append(Game.getPanel(selected).player.name).append("' ").toString(),
						 Localizer.lookupString(92), (byte) 1, (byte) 0);
			}
		} else if (key == Canvas.KEY_NUM6) {
			if (++page > 1) {
				page = 0;
			}
		} else if (key == Canvas.KEY_NUM4) {
			if (--page < 0) {
				page = 1;
			}
		} else if (key == -8) {
			state = 1;
		}
	}

	private void handleConfirmKey(int key) {
		// While confirmed, choice 0 closes the done message and returns to the list. While
		// confirming, choice 0 cancels back to detail page 0 with scroll 0.
		byte sel = dialog.handleKey(key);
		if (confirmed) {
			if (sel == 0) {
				confirmed = false;
				state = 1;
			}
			return;
		}
		if (confirming) {
			if (sel == 1) {
				confirmed = true;
				confirming = false;
				// Choice 1 deletes the selected slot's player, then shows the done prompt.
				// Confirmed catches the key that follows.
				Game.getPanel(selected).unbind();
				dialog.show(this, Localizer.lookupString(155), 
						Localizer.lookupString(93), (byte) 0, (byte) 0);
				return;
			}
			if (sel == 0) {
				confirming = false;
				page = 0;
				scroll = 0;
				state = 3;
			}
		}
	}

	private void handleManageKey(int key) {
		// Keys 2 and 8 are dropped, and 4 and 6 are turned into 2 and 8, so navigateRange moves
		// the cursor across the slot row from 0 to panelCount() - 1.
		if (key != Canvas.KEY_NUM2) {
			if (key != Canvas.KEY_NUM8) {
				if (key == Canvas.KEY_NUM4) {
					key = Canvas.KEY_NUM2;
				} else if (key == Canvas.KEY_NUM6) {
					key = Canvas.KEY_NUM8;
				}
				super.navigateRange(key, 0, Game.panelCount() - 1);
				if (key == Canvas.KEY_NUM5) {
					// Select on a bound slot opens its detail view. On an empty slot it makes that
					// slot current and pushes scene 111.
					if (Game.getPanel(selected).bound) {
						state = 3;
						page = 0;
						scroll = 0;
					} else if (!Game.getPanel(selected).bound) {
						Game.setCurrentPanel((byte) selected);
						Game.pushScene(111);
					}
				} else if (key == -8) {
					Game.popScene();
				}
			}
		}
	}

	private void handlePromptKey(int key) {
		byte sel;
		// Choice 1 makes the first free slot current and pushes scene 111; choice 0 leaves the
		// menu.
		if ((sel = dialog.handleKey(key)) == 1) {
			Game.setCurrentPanel((byte) findFreeSlot());
			Game.pushScene(111);
		} else if (sel == 0) {
			Game.popScene();
		}
	}

	/**
	 * Returns the first unbound panel index, or -1 when every panel is bound.
	 */
	private int findFreeSlot() {
		for (int i = 0; i < Game.panelCount(); i++) {
			if (!Game.getPanel(i).bound) {
				return i;
			}
		}
		return -1;
	}

	private void handleSlotKey(int key) {
		// In every mode, key 0 opens the detail view of a bound slot before any mode-specific
		// handling.
		if (key == Canvas.KEY_NUM0 && Game.getPanel(selected).player != null
				&& Game.getPanel(selected).bound) {
			state = 3;
			page = 0;
			scroll = 0;
			return;
		}

		if (mode == 4) {
			handleManageKey(key);
			return;
		}

		if (mode == 0) {
			handlePairKey(key);
			return;
		}

		// The remaining modes move with keys 4 and 6 and ignore select on a slot that has no
		// player.
		if (key == Canvas.KEY_NUM4) {
			moveCursor(true);
		} else if (key == Canvas.KEY_NUM6) {
			moveCursor(false);
		} else if (key == Canvas.KEY_NUM5) {
			if (Game.getPanel(selected).player == null) {
				return;
			}
			// Modes 1, 2 and 5 commit the slot to slot 0 and push scenes 105, 100 and 102 with
			// pending values 0, 1 and 1. Mode 3 has no case, so select does nothing there.
			switch (mode) {
				case 1:
					commitSlot();
					Game.setPendingValue(0);
					Game.pushScene(105);
					break;
				case 2:
					commitSlot();
					Game.setPendingValue(1);
					Game.pushScene(100);
					break;
				case 5:
					commitSlot();
					Game.setPendingValue(1);
					Game.pushScene(102);
					break;
			}
		} else if (key == -8) {
			if (mode == 3) {
				Game.popScene();
			} else {
				Game.popScene();
			}
		}
	}

	/**
	 * Makes the selected panel current and puts its player in slot 0.
	 */
	private void commitSlot() {
		Game.setCurrentPanel((byte) selected);
		Game.setSlot((byte) 0, Game.getPanel(selected).player);
	}

	private void moveCursor(boolean left) {
		// Visits at most panelCount() slots. At step 0 it stops on a bound slot. At step 1 it
		// stops on a bound slot that is not yet picked, so the first pick is skipped. If no
		// slot matches, the cursor ends back where it started.
		for (int i = 0; i < Game.panelCount(); i++) {
			if (left) {
				if (--selected < 0) {
					selected = Game.panelCount() - 1;
				}
			} else if (++selected > Game.panelCount() - 1) {
				selected = 0;
			}

			if (step == 0) {
				if (Game.getPanel(selected).bound) {
					break;
				}
			} else if (step == 1) {
				if (Game.getPanel(selected).bound) {
					if (!Game.getPanel(selected).firstPick)
						break;
				}
			}
		}
	}

	private void handlePairKey(int key) {
		if (key == Canvas.KEY_NUM4) {
			moveCursor(true);
		} else if (key == Canvas.KEY_NUM6) {
			moveCursor(false);
		} else if (key == Canvas.KEY_NUM5) {
			if (Game.getPanel(selected).player == null) {
				return;
			}
			
			Game.setCurrentPanel((byte) -1);
			// First pick marks the slot and stores it as pending 0, then moves on. Second
			// pick marks it second as pending 1, and the next list paint opens the comparison.
			if (step == 0) {
				step = 1;
				setSlotFlag((byte) 0, true);
				moveCursor(false);
			} else if (step == 1) {
				step = 2;
				setSlotFlag((byte) 1, true);
			}
		} else if (key == -8) {
			// Back at step 1 or 2 drops the picks and stays on the list; only at step 0 does it
			// leave the menu.
			if (step == 2) {
				reset();
			} else if (step == 1) {
				reset();
			} else {
				Game.popScene();
			}
		}
	}
	
	/**
	 * Pick 0 sets firstPick and pick 1 sets secondPick on the selected panel. The player is
	 * written to slot pick only when on is true, so clearing a flag leaves the slot unchanged.
	 */
	private void setSlotFlag(byte pick, boolean on) {
		if (pick == 0) {
			Game.getPanel(selected).firstPick = on;
		} else if (pick == 1) {
			Game.getPanel(selected).secondPick = on;
		}
		if (on)
		Game.setSlot(pick, Game.getPanel(selected).player);
	}
	
	public final boolean onKeyPressed(int keycode) {
      // mapKeyCode merges the device key code and its game action into the key values that
      // handleKey switches on.
      return handleKey(mapKeyCode(App.instance.getGameAction(keycode), keycode));
	}
}

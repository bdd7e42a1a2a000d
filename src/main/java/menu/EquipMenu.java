package menu;

import base.App;
import base.Screen;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import common.ScreenPainter;

/**
 * Slot picker with five screen states: 0 opening prompt, 1 slot list, 2 confirm prompt, 3 entry
 * detail, 4 pair comparison. The mode decides what confirming a slot does.
 */
public final class EquipMenu extends BaseMenu {

	public byte state;
	public byte mode = 0;

	public short step = 0;
	public boolean active = true;

	public boolean confirming = false;

	public boolean confirmed = false;
	public byte page = 0;
	public int scroll = 0;

	public final void init() {
		// Mode and state come from the game's offsets, so whatever opened this menu picks both.
		setState((byte) Game.getPlayersMenuMode(), (byte) Game.getPlayersMenuState());
		confirming = false;
		confirmed = false;
		active = true;

		switch (mode) {
			case 0:
			case 3:
				// Modes 0 and 3 start on the slot list with every highlight and warning cleared.
				active = false;
				reset();
				break;
			default:
				break;
		}

		selected = findFirstFilled();

		int emptySlots;

		// With all three slots empty there is nothing to pick, so the prompt offering to fill one
		// replaces the list.
		if ((emptySlots = countEmptySlots()) == 3) {
			state = 0;
			dialog.show(this, Localizer.lookupString(97), Localizer.lookupString(98), (byte) 0, (byte) 1);
		}
		
		// Mode 0 needs two filled slots, so a single filled slot also triggers a prompt.
		if (mode == 0 && emptySlots == 2) {
			state = 0;
			dialog.show(this, Localizer.lookupString(202), Localizer.lookupString(201), (byte) 0, (byte) 1);
		}

		for (int i = 0; i < Game.menuPanels.length; i++) {
			Game.menuPanels[i].clearMarks();
		}
	}

	private void setState(byte i, byte j) {
		mode = i;
		state = j;
		title = Localizer.lookupString(105);
	}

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

	private int findFirstFilled() {
		// Leaves selected equal to panelCount() when no slot is bound, so callers must not index
		// with it unchecked.
		for (selected = 0; selected < Game.panelCount(); selected++) {
			if (Game.getPanel(selected).bound) {
				break;
			}
		}
		return selected;
	}

	public final void drawMenu(int width, int labelWidth) {
		if (GameUtil.smallScreen) {
			labelWidth += ScreenPainter.getLineHeight((byte) 1);
		} else {
			labelWidth += 17;
		}
		switch (state) {
			case 0:
				dialog.draw(painter);
				break;
			case 1:
				paintList(labelWidth);
				break;
			case 2:
				dialog.draw(painter);
				break;
			case 3:
				if (mode == 4) {
					setHeaderTexts(Localizer.lookupString(155), "", Screen.footerLabel);
				} else {
					setHeaderTexts("", "", Screen.footerLabel);
				}
				paintDetail(labelWidth);
				break;
			case 4:
				setHeaderTexts(Screen.titleText, "", Screen.footerLabel);
				paintCompare(labelWidth);
				break;
		}
	}

	public final boolean handleKey(int j) {
		markCursor: switch (state) {
			case 0:
				handleSelectKey(j);
				break markCursor;
			case 1:
				handleSlotKey(j);
				break markCursor;
			case 2:
				handleConfirmKey(j);
				break markCursor;
			case 3:
				handleDetailKey(j);
				break markCursor;
			case 4:
				handleEditKey(j);
				break markCursor;
		}

		return true;
	}

	private void paintDetail(int offset) {
		PlayerProfile pb = Game.getPanel(selected).player;

		if (!GameUtil.smallScreen) {
			offset += 10;
		}
		switch (page) {
			case 0:
				drawDetails(pb, offset, true);
				break;
			case 1: {
				// Two entries per page, each taking three lines. The number sits 60 pixels left of
				// center and the value 60 pixels right.
				int halfscreen = painter.getCenterX() - 60;
				int skillIndent = 14;
				offset += 8;
				painter.drawCenteredText(Localizer.lookupString(100), 0, offset, painter.getWidth(), contentY);
				offset += 8;
				for (int i = 0, skill = scroll; i < 2; i++, skill++) {
					if (skill < pb.trophies.length) {
						painter.drawTextAligned((skill + 1) + ". ", halfscreen, offset, (byte) 1, 20);
						painter.drawImage(images.trophyImage, halfscreen + skillIndent, offset, 20);
						int mainWidth = painter.getCenterX() + 60;
						if (pb.trophies[skill].tier != -1) {
							// Indexes with scroll + i, which equals skill here.
							byte skillType = pb.trophies[scroll + i].tier;
							painter.drawTextAligned(Localizer.lookupString(137 + skillType), mainWidth, offset, (byte) 1, 24);
						} else {
							painter.drawTextAligned("- -",
									mainWidth, offset, (byte) 1, 24);
						}
						int y = offset + itemHeight;
						painter.drawTextAligned(Localizer.lookupString(101), halfscreen
								+ skillIndent, y, (byte) 1, 20);
						if (pb.trophies[skill].tier != -1) {
							painter.drawTextAligned(pb.trophies[skill].date, mainWidth, y, (byte) 1, 24);
						} else {
							painter.drawTextAligned("- -",
									mainWidth, y, (byte) 1, 24);
						}
					}
					offset += itemHeight * 3;
				}
				int mainHeight;
				// Counts leading entries whose type is not -1. An empty slot ends the run.
				for (mainHeight = 0; mainHeight < pb.trophies.length
						&& pb.trophies[mainHeight].tier != -1; mainHeight++)
					;
				if (GameUtil.smallScreen) {
					offset -= 5;
				}
				// Rounds up to whole pages of two. For example, 5 entries become 6, which is 3
				// pages.
				mainHeight += mainHeight % 2;
				int totalcpages, currentPage;
				currentPage = (scroll / 2) + 1;
				mainHeight /= 2;
				// A slot with no entries still shows page 1/1.
				totalcpages = (mainHeight == 0) ? 1 : mainHeight;
				painter.drawTextAligned("-  " + currentPage + "/"
								+ totalcpages + "  -", painter.getCenterX(), offset,
						 (byte) 3, 17);

				painter.drawVerticalArrows(painter.getCenterX() - 4, offset - 8, 19,
						0xFF6B6B, currentPage > 1, currentPage < totalcpages);
				break;
			}
		}
		int fontHeight = ScreenPainter.getLineHeight((byte) 1);

		painter.drawTextAligned((page + 1) + " / 2 " + Localizer.lookupString(196), painter.getCenterX(), contentY - fontHeight,
				     (byte) 1, 17);

		painter.drawAnimatedArrowDefault(painter.getCenterX() + 2, contentY - fontHeight + 1, 90, 16739179, true);
	}

	private void paintList(int i) {
		int boxSize = 23;

		if (GameUtil.smallScreen) {
			boxSize = 17;
		}
		int j = painter.getCenterX() - (81 + (boxSize * 2)) / 2;

		drawTitleBar("");
		if (mode == 4) {
			if (Game.getPanel(selected).bound) {
				setHeaderTexts(Localizer.lookupString(145), "", Screen.footerLabel);
			} else {
				drawTitleBar("");
			}
		}
		painter.drawTextAligned(Localizer.lookupString(102), painter.getCenterX(), i, (byte) 1, 3);
		if (GameUtil.smallScreen) {
			i += ScreenPainter.getLineHeight((byte) 1) + 5;
		} else {
			i += 21;
		}
		for (int k = 0; k < Game.panelCount(); k++) {
			int l = Game.getPanel(k).draw(painter, j, i, k == selected, active);
			j = l + boxSize;
		}
		
		// Once two slots are marked in mode 0, the list switches to the comparison view. This
		// switch happens while drawing, not in the key handler.
		if (step >= 2) {
			GameUtil.redraw = true;
			clearHeader();
			state = 4;
		}
	}

	private void paintCompare(int labelWidth) {
		if (!GameUtil.smallScreen) {
			labelWidth += 10;
		}
		labelWidth += drawItemCard(labelWidth, Game.primarySlot, true,
				1, false);
		if (GameUtil.smallScreen) {
			labelWidth += 8;
		} else {
			labelWidth += 12;
		}
		drawItemCard(labelWidth, Game.secondarySlot, true,
				2, false);
	}

	private void handleEditKey(int j) {
		if (j == 53) {
			reset();
			// Confirming the comparison starts scene 112 with pending value 1. Reset runs first,
			// so returning from that scene lands on a clean list.
			Game.setPendingValue(1);
			Game.pushScene(112);
		} else if (j == -8) {
			reset();
		}
	}

	private void reset() {
		step = 0;
		for (int btn = 0; btn < Game.panelCount(); btn++) {
			Game.getPanel(btn).highlighted = false;
			Game.getPanel(btn).warned = false;
		}
		state = 1;
	}

	private void handleDetailKey(int j) {
		PlayerProfile player = Game.getPanel(selected).player;
		// Highest valid entry index. Scroll is clamped to it.
		int ppages = player.trophies.length - 1;
		if (page == 1) {
			if (j == 50) {
				scroll -= 2;
				if (scroll < 0) {
					scroll = 0;
				}
			} else if (j == 56) {
				// Below the sixth entry the next page is checked, otherwise the current one
				int next;
				// Scroll only advances in steps of two while the next page starts with a filled
				// entry.
				if (scroll < 6) {
					next = scroll + 2;
				} else {
					next = scroll;
				}
				if (next <= ppages
						&& player.trophies[next].tier != -1) {
					scroll += 2;
					if (scroll > ppages) {
						scroll = ppages;
					}
				}
			}
		}

		if (j == 53) {
			if (mode == 4) {
				state = 2;
				confirming = true;
				confirmed = false;
				dialog.show(this, new StringBuffer().append(Localizer.lookupString(155)).append(" '").append(Game.getPanel(selected).player.name).append("' ").toString(),
						 Localizer.lookupString(92), (byte) 1, (byte) 0);
			}
		} else if (j == 54) {
			// Page wraps between 0 and 1 in both directions.
			if (++page > 1) {
				page = 0;
			}
		} else if (j == 52) {
			if (--page < 0) {
				page = 1;
			}
		} else if (j == -8) {
			state = 1;
		}
	}

	private void handleConfirmKey(int j) {
		byte sel = dialog.handleKey(j);
		// After a save, the next choice 0 dismisses the result prompt and goes back to the list.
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
			// Choice 0 cancels and returns to page 0 of the detail view.
			if (sel == 0) {
				confirming = false;
				page = 0;
				scroll = 0;
				state = 3;
			}
		}
	}

	private void handleBrowseKey(int j) {
		if (j != 50) {
			if (j != 56) {
				if (j == 52) {
					// Left and right are turned into up and down so navigate moves through the
					// slot row.
					j = 50;
				} else if (j == 54) {
					j = 56;
				}
				// Uses the base navigation over the range 0 to panelCount()-1. An empty slot goes
				// to scene 111 to be filled.
				super.navigateRange(j, 0, Game.panelCount() - 1);
				if (j == 53) {
					if (Game.getPanel(selected).bound) {
						state = 3;
						page = 0;
						scroll = 0;
					} else if (!Game.getPanel(selected).bound) {
						Game.setCurrentPanel((byte) selected);
						Game.pushScene(111);
					}
				} else if (j == -8) {
					Game.popScene();
				}
			}
		}
	}

	private void handleSelectKey(int j) {
		byte sel;
		if ((sel = dialog.handleKey(j)) == 1) {
			// findFreeSlot returns -1 when none is empty. This prompt only appears when slots are
			// empty.
			Game.setCurrentPanel((byte) findFreeSlot());
			Game.pushScene(111);
		} else if (sel == 0) {
			Game.popScene();
		}
	}

	private int findFreeSlot() {
		for (int i = 0; i < Game.panelCount(); i++) {
			if (!Game.getPanel(i).bound) {
				return i;
			}
		}
		return -1;
	}

	private void handleSlotKey(int j) {
		// Key 48 opens details of a filled slot in any mode.
		if (j == 48 && Game.getPanel(selected).player != null
				&& Game.getPanel(selected).bound) {
			state = 3;
			page = 0;
			scroll = 0;
			return;
		}

		if (mode == 4) {
			handleBrowseKey(j);
			return;
		}

		if (mode == 0) {
			handleCreateKey(j);
			return;
		}

		if (j == 52) {
			moveCursor(true);
		} else if (j == 54) {
			moveCursor(false);
		} else if (j == 53) {
			if (Game.getPanel(selected).player == null) {
				return;
			}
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
		} else if (j == -8) {
			if (mode == 3) {
				Game.popScene();
			} else {
				Game.popScene();
			}
		}
	}

	private void commitSlot() {
		Game.setCurrentPanel((byte) selected);
		Game.setSlot((byte) 0, Game.getPanel(selected).player);
	}

	private void moveCursor(boolean flag) {
		// Visits at most panelCount() slots. At step 0 it stops on a bound slot. At step 1 it
		// stops on a bound slot that is not yet highlighted, so the first pick is skipped. If no
		// slot matches, the cursor ends back where it started.
		for (int i = 0; i < Game.panelCount(); i++) {
			if (flag) {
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
					if (!Game.getPanel(selected).highlighted)
						break;
				}
			}
		}
	}

	private void handleCreateKey(int j) {
		if (j == 52) {
			moveCursor(true);
		} else if (j == 54) {
			moveCursor(false);
		} else if (j == 53) {
			if (Game.getPanel(selected).player == null) {
				return;
			}
			
			Game.setCurrentPanel((byte) -1);
			// First pick highlights the slot and stores it as pending 0, then moves on. Second
			// pick marks it warned as pending 1, and the next list paint opens the comparison.
			if (step == 0) {
				step = 1;
				setSlotFlag((byte) 0, true);
				moveCursor(false);
			} else if (step == 1) {
				step = 2;
				setSlotFlag((byte) 1, true);
			}
		} else if (j == -8) {
			if (step == 2) {
				reset();
			} else if (step == 1) {
				reset();
			} else {
				Game.popScene();
			}
		}
	}
	
	private void setSlotFlag(byte id, boolean flag) {
		if (id == 0) {
			Game.getPanel(selected).highlighted = flag;
		} else if (id == 1) {
			Game.getPanel(selected).warned = flag;
		}
		if (flag)
		Game.setSlot(id, Game.getPanel(selected).player);
	}
	
	public final boolean onKeyPressed(int keycode) {
      return handleKey(mapKeyCode(App.instance.getGameAction(keycode), keycode));
	}
}

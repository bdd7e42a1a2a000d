package menu;

import base.Screen;
import common.GameManager;
import common.GameUtil;
import common.Localizer;
import common.ScreenPainter;

/**
 * Bracket view over the controller's items, drawn as two pages of eight. States: 0 and 4 browse, 1
 * confirm, 2 and 3 waiting for a result, 5 result message.
 */
public final class ShopMenu extends BaseMenu {

	byte state = 0;
	public byte lockedSlot = 0;
	private int page;

	public final void init() {
		if (Game.hasPending()) {
			setSelected((byte) Game.takePendingValue());
		}
		title = Localizer.lookupString(74);
		page = 0;
		// Opens on the page that holds the cursor.
		if (Game.menuController.cursor >= (Game.menuController.items.length / 2)) {
			page = 1;
		}
	}
	
	private void setSelected(byte i) {
		lockedSlot = i;
		state = 0;
	}

	/**
	 * State 2 waits one update before state 3 reads the slot 0 result. Values 0 and 10 lead to
	 * mode 2, 1 and 11 lead to mode 1, and 2 compares scores with ties going to slot 0.
	 */
	public final void update() {
		if (state == 2) {
			state = 3;
		} else if (state == 3) {
			if (Game.getResult((byte) 0) == 0) {
				state = 5;
				Game.menuController.setMode((byte) 2);
			} else if (Game.getResult((byte) 0) == 1) {
				state = 4;
				Game.menuController.setMode((byte) 1);
			} else if (Game.getResult((byte) 0) == 2) {
				if (Game.getSlot((byte) 0).score >= Game.getSlot((byte) 1).score) {
					state = 4;
					Game.menuController.setMode((byte) 1);
				} else {
					state = 5;
					Game.menuController.setMode((byte) 2);
				}
			} else if (Game.getResult((byte) 0) == 10) {
				state = 5;
				Game.menuController.setMode((byte) 2);
			} else if (Game.getResult((byte) 0) == 11) {
				state = 4;
				Game.menuController.setMode((byte) 1);
			}
			Game.saveCurrentPanel();
			// The new state is drawn on a cleared screen.
			GameUtil.redraw = true;
		}
	}

	public final void drawMenu(int j, int k) {
		switch (state) {
		case 1:
			k += 17;
			setHeaderTexts(Localizer.lookupString(154), "", Screen.footerLabel);
			paintOptionList(k);
			break;
		case 0:
			setHeaderTexts(Localizer.lookupString(154), "", Localizer.lookupString(152));
			paintItems(j, k);
			break;
		case 5:
			{
				setHeaderTexts(Localizer.lookupString(95), "", Localizer.lookupString(94));
						
				k += 20;
				painter.drawWrappedText(Localizer.lookupString(318), painter.getCenterX(), k + 10, painter.getWidth() - 20,
											 (byte) 1, 17);
				break;
			}
		case 2:
		case 3:
			setHeaderTexts(Localizer.lookupString(154), "", Screen.footerLabel);
			paintItems(j, k);
			break;
		case 4:
			setHeaderTexts(Localizer.lookupString(154), "", Localizer.lookupString(152));
			paintItems(j, k);
			break;
		}
	}

	private void paintOptionList(int i) {
		if (GameUtil.smallScreen) {
			i -= 10;
		} else {
			i += 10;
		}
		int infoHeight = drawItemCard(i, Game.primarySlot, true, 1, true);
		if (GameUtil.smallScreen) {
			i += 8;
		} else {
			i += 12;
		}
		drawItemCard(i + infoHeight, Game.secondarySlot, true, 2, false);
	}

	private void paintItems(int j, int k) {
		if (GameUtil.smallScreen) {
			k += 10;
		} else {
			k += 17;
		}

		int h = 18;
		if (GameUtil.smallScreen) {
			h = 14;
		}
		if (Game.menuController.items != null) {
			for (int idx = 0; idx < Game.menuController.items.length / 2; idx++) {
				// Item at idx + 8 * page, so the list must hold at least 16 items for page 1 to be
				// valid.
				String str = Game.menuController.items[idx + 8 * page].item.name;
				String str3 = GameUtil.truncateText(painter, (byte) 1, str, 65);
				int k1 = ScreenPainter.getTextWidth((byte) 1, str3) + 3 + 1;
				if (idx + 8 * page == Game.menuController.cursor) {
					painter.drawBorderedRect(4, k - 5 + idx * h, k1, 12, 16775798, 0xFFFFFF);
				}
				painter.drawTextAligned(str3, 7, k - 3 + idx * h, (byte) 1, 20);
			}
		}
		// Shadows are drawn before the lines so the lines stay on top.
		drawConnectorsLevel(h, 7, k, true);
		drawConnectorsLevel(h, 7, k, false);
		
		if (Game.menuController.items != null) {
			drawTreeAt(Game.menuController.items[Game.menuController.cursor].depth, h, 7, k);
		}
	}

	private void drawConnectorsLevel(int j, int k, int l, boolean flag) {
		drawConnectors(3, j, k, l, flag);
	}

	// Draws the connector lines of every level up to i on the current page, or their shadows when flag is set
	private void drawConnectors(int i, int k, int tx, int l, boolean flag) {
		int mul = 70;
		int mul2 = 22;
		if (GameUtil.smallScreen) {
			mul = 60;
			mul2 = 15;
		}
		int j1 = tx + mul - mul2;
		int k1 = l;
		int d2 = k / 2;
		for (int l1 = 0; l1 <= i; l1++) {
			int i2 = 1;
			// 2 to the power l1. Level l1 has items.length / 2^l1 connectors, each spanning 2^l1
			// rows. With 16 items, level 2 has 4 connectors covering 4 rows each.
			for (int pow = 0; pow < l1; pow++)
				i2 *= 2;
			int id = Game.menuController.items.length / i2;
			j1 += mul2;
			// Each level starts half a span lower, so its connector is centered between the two
			// rows it joins.
			k1 += ((i2 / 2) * 1) * d2;
			for (int cpt = 0; cpt < id; cpt++) {
				int xcount = d2 * 2 * i2;
				// Only the half of the connectors that belongs to the current page is drawn,
				// shifted up on page 1.
				if (page == 0 && cpt < id / 2) {
					if (flag) {
						drawShadowLine(cpt % 2 == 0, j1, k1 + cpt * xcount, mul2, xcount / 2, 0);
					} else {
						drawLine(cpt % 2 == 0, j1, k1 + cpt * xcount, mul2,
								xcount / 2, 0x878787);
					}
				}
				
				else if (page == 1 && cpt >= id / 2) {
					if (flag) {
						drawShadowLine(cpt % 2 == 0, j1, k1 + (cpt - id / 2) * xcount, mul2, xcount / 2, 0);
					} else {
						drawLine(cpt % 2 == 0, j1, k1 + (cpt - id / 2) * xcount, mul2,
								xcount / 2, 0x878787);
					}
				}
			}
		}
	}
	
	private void drawTreeAt(byte depth, int k, int tx, int l) {
		drawTree(depth, k, tx, l);
	}

	// Draws the connectors of the entries that reached each level up to depth
	private void drawTree(int depth, int k, int tx, int l) {
		if (depth < 0)
			return;
		
		int mul = 70;
		int mul2 = 22;
		if (GameUtil.smallScreen) {
			mul = 60;
			mul2 = 15;
		}
		int j1 = tx + mul - mul2;
		int k1 = l;
		int d2 = k / 2;
		for (int l1 = 0; l1 <= depth; l1++) {
			int i2 = 1;
			for (int pow = 0; pow < l1; pow++)
				i2 *= 2;
			int id = Game.menuController.items.length / i2;
			j1 += mul2;
			k1 += ((i2 / 2) * 1) * d2;
			for (int cpt = 0; cpt < id; cpt++) {
				int xcount;
				if ((xcount = Game.menuController.getIndex(l1, cpt)) >= 0) {
					int xcount2 = d2 * 2 * i2;
					// Row group of the entry at this level, used to place its connector.
					int ycount = xcount / i2;
					int k2 = (xcount == Game.menuController.cursor) ? 0xFFFD55
							: 0xFFFFFF;
					
					// Only levels the entry actually reached are lit, on the side stored for that
					// level. The cursor's entry is drawn in yellow.
					if (Game.menuController.items[xcount].levels[l1].flag == 1) {
						boolean flag2 = Game.menuController.items[xcount].levels[l1].side == 0;
						if (page == 0 && ycount < id / 2) {
							drawLine(flag2, j1, k1 + ycount * xcount2,
									mul2, xcount2 / 2, k2);
						} else if (page == 1 && ycount >= id / 2) {
							drawLine(flag2, j1, k1 + (ycount - id / 2) * xcount2,
									mul2, xcount2 / 2, k2);
						}
					}
				}
			}
		}
	}

	private void drawLine(boolean flag, int x, int y, int mul2, int xcount2,
			int color) {
		if (flag) {
			painter.fillRect(x, y, mul2, 1, color);
			painter.fillRect(x + mul2 - 1, y, 1, xcount2, color);
		} else {
			painter.fillRect(x, y, mul2, 1, color);
			painter.fillRect(x + mul2 - 1, y - xcount2, 1, xcount2, color);
		}
	}

	private void drawShadowLine(boolean flag, int x, int y, int mul2, int xcount2,
			int color) {
		if (flag) {
			// A 3-pixel-wide outline around the 1-pixel line drawn by drawLine.
			painter.fillRect(x - 1, y - 1, mul2 + 2, 3, color);
			painter.fillRect((x + mul2 - 1) - 1, y - 1, 3, xcount2 + 2, color);
		} else {
			painter.fillRect(x - 1, y - 1, mul2 + 2, 3, color);
			painter.fillRect((x + mul2 - 1) - 1, y - xcount2 - 1, 3, xcount2 + 2, color);
		}
	}

	public final boolean handleKey(int j) {
		switch (state) {
		case 5:
			switch (j) {
			case -8:
				{
					Game.menuController.clearSelection();
					Game.popToScene(11);
				}
				break;
			case 53:
				{
					Game.popToScene(103);
					Game.getCurrentScreen();
					byte mode = Game.menuController.mode;
					Game.menuController.mode = (byte) mode;
					Game.menuController.setLevel((byte) 0);
					Game.setPendingValue(mode);
					Game.pushScene(104);
					return true;
				}
			default:
				return true;
			}
			break;
		case 1:
			handleBuyKey(j);
			break;
		case 0:
		case 4:
			handleBrowseKey(j);
			break;
		}
		return true;
	}

	private void handleBuyKey(int j) {
		if (j == 53) {
			Game.setPlayers(Game.getSlot((byte) 0), Game.getSlot((byte) 1), 3, false, 10, GameManager.toMaskBit(true), (byte) 1, 0);
			// A depth of 3 takes a different path than pushing scene 4. Both paths wait in state
			// 2.
			if (Game.menuController.items[Game.menuController.cursor].depth == 3) {
				Game.setPending((byte) 4, lockedSlot - 1);
				Game.pushScenes(5, 4);
			} else {
				Game.pushScene(4);
			}
			state = 2;
		} else if (j == -8) {
			state = 0;
		}
	}

	private void handleBrowseKey(int j) {
		switch (j) {
		case 53:
			int cursor = Game.menuController.cursor;
			byte depth = Game.menuController.items[cursor].depth;
			// Pairs the cursor item with the item indexed at its deepest level. The pending level
			// encodes depth + 1 plus four per mode.
			byte index = Game.menuController.items[cursor].levels[depth].index;
			Game.setSlot((byte) 0, Game.menuController.items[Game.menuController.cursor].item);
			Game.setSlotWithState((byte) 1, Game.menuController.items[index].item, (byte) ((depth + 1) + Game.menuController.mode * 4));
			state = 1;
			break;
		case -8:
			Game.popToScene(105);
			break;
		case 50:
		case 56:
			// Up and down only flip between the two pages.
			page ^= 1;
			break;
		}
	}
}

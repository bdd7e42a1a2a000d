/*
 * Shows a knockout bracket for Game.tournament and runs the player's matches from it. init picks
 * the page that holds the player, and drawMenu and handleKey dispatch on state. handleBrowseKey
 * moves from browsing to the versus cards (1), and handleVersusKey launches the match and moves to
 * waiting (2). update then advances to 3, reads the result, records it with endRound and lands on
 * browsing (4) or the result message (5). paintBracket draws names, then gray connector shadows
 * and lines for every round, then the lit path from drawTree on top.
 */
package menu;

import base.Screen;
import common.GameManager;
import common.GameUtil;
import common.Localizer;
import common.ScreenPainter;
import javax.microedition.lcdui.Canvas;

/**
 * Bracket view over the tournament's entrants, drawn as two pages of eight. States: 0 and 4 browse, 1
 * confirm, 2 and 3 waiting for a result, 5 result message.
 */
public final class BracketMenu extends BaseMenu {

	byte state = 0;
	/**
	 * Set from a pending value in init; handleVersusKey passes tier - 1 when it launches a depth 3
	 * match.
	 */
	public byte tier = 0;
	/**
	 * 0 or 1; selects which half of the entrants is drawn, and keys 2 and 8 flip it.
	 */
	private int page;

	public final void init() {
		// A pending value left by the scene that pushed this one becomes the tier, and the menu
		// returns to browsing.
		if (Game.hasPending()) {
			setTier((byte) Game.takePendingValue());
		}
		title = Localizer.lookupString(74);
		page = 0;
		// Opens on the page that holds the player.
		if (Game.tournament.playerIndex >= (Game.tournament.entrants.length / 2)) {
			page = 1;
		}
	}
	
	private void setTier(byte newTier) {
		tier = newTier;
		state = 0;
	}

	/**
	 * State 2 waits one update before state 3 reads the slot 0 result. Values 0 and 10 lead to
	 * endRound 2, 1 and 11 lead to endRound 1, and 2 compares scores with ties going to slot 0.
	 */
	public final void update() {
		if (state == 2) {
			state = 3;
		} else if (state == 3) {
			if (Game.getResult((byte) 0) == 0) {
				state = 5;
				Game.tournament.endRound((byte) 2);
			} else if (Game.getResult((byte) 0) == 1) {
				state = 4;
				Game.tournament.endRound((byte) 1);
			} else if (Game.getResult((byte) 0) == 2) {
				if (Game.getSlot((byte) 0).score >= Game.getSlot((byte) 1).score) {
					state = 4;
					Game.tournament.endRound((byte) 1);
				} else {
					state = 5;
					Game.tournament.endRound((byte) 2);
				}
			} else if (Game.getResult((byte) 0) == 10) {
				state = 5;
				Game.tournament.endRound((byte) 2);
			} else if (Game.getResult((byte) 0) == 11) {
				state = 4;
				Game.tournament.endRound((byte) 1);
			}
			// Saving and the redraw run on every state 3 update. A result outside the listed
			// values leaves state at 3, so the check repeats on the next update.
			Game.saveCurrentPanel();
			// The new state is drawn on a cleared screen.
			GameUtil.redraw = true;
		}
	}

	public final void drawMenu(int x, int y) {
		switch (state) {
		case 1:
			// The versus cards start 17 pixels lower, and paintVersus adds its own screen-size
			// shift on top.
			y += 17;
			setSoftKeyTexts(Localizer.lookupString(154), "", Screen.rightKeyLabel);
			paintVersus(y);
			break;
		case 0:
			setSoftKeyTexts(Localizer.lookupString(154), "", Localizer.lookupString(152));
			paintBracket(x, y);
			break;
		case 5:
			{
				setSoftKeyTexts(Localizer.lookupString(95), "", Localizer.lookupString(94));
						
				y += 20;
				painter.drawWrappedText(Localizer.lookupString(318), painter.getCenterX(), y + 10, painter.getWidth() - 20,
											 (byte) 1, 17);
				break;
			}
		case 2:
		case 3:
			// While a match is pending the bracket stays on screen, and handleKey ignores every
			// key because states 2 and 3 have no case there.
			setSoftKeyTexts(Localizer.lookupString(154), "", Screen.rightKeyLabel);
			paintBracket(x, y);
			break;
		case 4:
			setSoftKeyTexts(Localizer.lookupString(154), "", Localizer.lookupString(152));
			paintBracket(x, y);
			break;
		}
	}

	private void paintVersus(int y) {
		if (GameUtil.smallScreen) {
			y -= 10;
		} else {
			y += 10;
		}
		// drawItemCard returns the first card's height, so the second card is placed below it with
		// an 8 or 12 pixel gap.
		int infoHeight = drawItemCard(y, Game.primarySlot, true, 1, true);
		if (GameUtil.smallScreen) {
			y += 8;
		} else {
			y += 12;
		}
		drawItemCard(y + infoHeight, Game.secondarySlot, true, 2, false);
	}

	private void paintBracket(int x, int y) {
		if (GameUtil.smallScreen) {
			y += 10;
		} else {
			y += 17;
		}

		int rowHeight = 18;
		if (GameUtil.smallScreen) {
			rowHeight = 14;
		}
		if (Game.tournament.entrants != null) {
			for (int idx = 0; idx < Game.tournament.entrants.length / 2; idx++) {
				// Names are read from idx + 8 * page, so page 1 starts at entrant 8. With 16
				// entrants this matches the half-length loop and shows entrants 8 to 15.
				String name = Game.tournament.entrants[idx + 8 * page].player.name;
				String shown = GameUtil.truncateText(painter, (byte) 1, name, 65);
				// The highlight box is the truncated name's width plus 4 pixels, and it starts 3
				// pixels left of and 2 pixels above the text.
				int boxWidth = ScreenPainter.getTextWidth((byte) 1, shown) + 3 + 1;
				if (idx + 8 * page == Game.tournament.playerIndex) {
					painter.drawBorderedRect(4, y - 5 + idx * rowHeight, boxWidth, 12, 16775798, 0xFFFFFF);
				}
				painter.drawTextAligned(shown, 7, y - 3 + idx * rowHeight, (byte) 1, 20);
			}
		}
		// Shadows go first, so the gray lines from the second call sit on top of their dark
		// outlines.
		drawConnectorsLevel(rowHeight, 7, y, true);
		drawConnectorsLevel(rowHeight, 7, y, false);
		
		if (Game.tournament.entrants != null) {
			// The player's lit path is drawn last, through every round up to the player's current
			// depth.
			drawTreeAt(Game.tournament.entrants[Game.tournament.playerIndex].depth, rowHeight, 7, y);
		}
	}

	private void drawConnectorsLevel(int rowHeight, int x, int y, boolean shadow) {
		drawConnectors(3, rowHeight, x, y, shadow);
	}

	// Draws the connector lines of every round up to lastRound on the current page, or their shadows when shadow is set
	private void drawConnectors(int lastRound, int rowHeight, int x, int y, boolean shadow) {
		int namesWidth = 70;
		int columnWidth = 22;
		if (GameUtil.smallScreen) {
			namesWidth = 60;
			columnWidth = 15;
		}
		// lineX starts one column left of the names' edge because each round adds a column before
		// drawing, so round 0 lands at x + namesWidth.
		int lineX = x + namesWidth - columnWidth;
		int lineY = y;
		int halfRow = rowHeight / 2;
		for (int round = 0; round <= lastRound; round++) {
			int span = 1;
			// 2 to the power round. That round has entrants.length / 2^round connectors, each spanning 2^round
			// rows. With 16 entrants, round 2 has 4 connectors covering 4 rows each.
			for (int pow = 0; pow < round; pow++)
				span *= 2;
			int count = Game.tournament.entrants.length / span;
			lineX += columnWidth;
			// Each round starts half a span lower, so its connector is centered between the two
			// rows it joins.
			lineY += ((span / 2) * 1) * halfRow;
			// Connector n goes down from its row when n is even and up when it is odd, so each
			// even and odd pair meets halfway between them. The first half of the connectors is
			// drawn on page 0 and the second half on page 1, shifted up by count / 2 spans.
			// Example with rowHeight 18 and 16 entrants, round 1: span 2, count 8, spanHeight 36,
			// so connector 5 on page 1 is drawn 36 pixels below that round's start.
			for (int n = 0; n < count; n++) {
				int spanHeight = halfRow * 2 * span;
				if (page == 0 && n < count / 2) {
					if (shadow) {
						drawShadowLine(n % 2 == 0, lineX, lineY + n * spanHeight, columnWidth, spanHeight / 2, 0);
					} else {
						drawLine(n % 2 == 0, lineX, lineY + n * spanHeight, columnWidth,
								spanHeight / 2, 0x878787);
					}
				}
				
				else if (page == 1 && n >= count / 2) {
					if (shadow) {
						drawShadowLine(n % 2 == 0, lineX, lineY + (n - count / 2) * spanHeight, columnWidth, spanHeight / 2, 0);
					} else {
						drawLine(n % 2 == 0, lineX, lineY + (n - count / 2) * spanHeight, columnWidth,
								spanHeight / 2, 0x878787);
					}
				}
			}
		}
	}
	
	private void drawTreeAt(byte depth, int rowHeight, int x, int y) {
		drawTree(depth, rowHeight, x, y);
	}

	// Draws the connectors of the entries that reached each round up to depth
	private void drawTree(int depth, int rowHeight, int x, int y) {
		// A negative depth draws nothing.
		if (depth < 0)
			return;
		
		int namesWidth = 70;
		int columnWidth = 22;
		if (GameUtil.smallScreen) {
			namesWidth = 60;
			columnWidth = 15;
		}
		int lineX = x + namesWidth - columnWidth;
		int lineY = y;
		int halfRow = rowHeight / 2;
		for (int round = 0; round <= depth; round++) {
			int span = 1;
			for (int pow = 0; pow < round; pow++)
				span *= 2;
			int count = Game.tournament.entrants.length / span;
			lineX += columnWidth;
			lineY += ((span / 2) * 1) * halfRow;
			for (int n = 0; n < count; n++) {
				int entrant;
				// Positions for which entrantAt gives a negative value are skipped.
				if ((entrant = Game.tournament.entrantAt(round, n)) >= 0) {
					int spanHeight = halfRow * 2 * span;
					// Row group of the entry at this round, used to place its connector.
					int group = entrant / span;
					int color = (entrant == Game.tournament.playerIndex) ? 0xFFFD55
							: 0xFFFFFF;
					
					// Only rounds the entry actually reached are lit, on the side stored for that
					// round. The player's entry is drawn in yellow.
					if (Game.tournament.entrants[entrant].matches[round].won == 1) {
						// Side 0 draws the downward stroke, and any other side draws the upward
						// one.
						boolean down = Game.tournament.entrants[entrant].matches[round].side == 0;
						if (page == 0 && group < count / 2) {
							drawLine(down, lineX, lineY + group * spanHeight,
									columnWidth, spanHeight / 2, color);
						} else if (page == 1 && group >= count / 2) {
							drawLine(down, lineX, lineY + (group - count / 2) * spanHeight,
									columnWidth, spanHeight / 2, color);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws an L shape: a 1-pixel horizontal stroke at y, then a vertical stroke at its right end.
	 * The vertical stroke runs height pixels down from y, or up so that it ends at y when down is
	 * false.
	 */
	private void drawLine(boolean down, int x, int y, int width, int height,
			int color) {
		if (down) {
			painter.fillRect(x, y, width, 1, color);
			painter.fillRect(x + width - 1, y, 1, height, color);
		} else {
			painter.fillRect(x, y, width, 1, color);
			painter.fillRect(x + width - 1, y - height, 1, height, color);
		}
	}

	/**
	 * Same shape as drawLine, grown by one pixel on every side, which gives 3-pixel-thick strokes
	 * used as an outline.
	 */
	private void drawShadowLine(boolean down, int x, int y, int width, int height,
			int color) {
		if (down) {
			painter.fillRect(x - 1, y - 1, width + 2, 3, color);
			painter.fillRect((x + width - 1) - 1, y - 1, 3, height + 2, color);
		} else {
			painter.fillRect(x - 1, y - 1, width + 2, 3, color);
			painter.fillRect((x + width - 1) - 1, y - height - 1, 3, height + 2, color);
		}
	}

	public final boolean handleKey(int key) {
		switch (state) {
		case 5:
			switch (key) {
			// Back leaves the tournament: its data is cleared and the scene stack is popped to
			// scene 11.
			case -8:
				{
					Game.tournament.clear();
					Game.popToScene(11);
				}
				break;
			// Select restarts a tournament of the same tier. The stack is popped to scene 103,
			// start(0) is called, and the tier is handed on as the pending value for scene 104.
			case Canvas.KEY_NUM5:
				{
					Game.popToScene(103);
					Game.getCurrentScreen();
					byte mode = Game.tournament.tier;
					Game.tournament.tier = mode;
					Game.tournament.start((byte) 0);
					Game.setPendingValue(mode);
					Game.pushScene(104);
					return true;
				}
			default:
				return true;
			}
			break;
		case 1:
			handleVersusKey(key);
			break;
		case 0:
		case 4:
			handleBrowseKey(key);
			break;
		}
		return true;
	}

	private void handleVersusKey(int key) {
		if (key == Canvas.KEY_NUM5) {
			// Slot 0 holds the player and slot 1 the opponent chosen in handleBrowseKey.
			Game.setPlayers(Game.getSlot((byte) 0), Game.getSlot((byte) 1), 3, false, 10, GameManager.toMaskBit(true), (byte) 1, 0);
			// At depth 3, the last round the bracket draws, pending id 4 carries tier - 1 and
			// scene 5 is pushed along with 4. Earlier rounds push only scene 4.
			if (Game.tournament.entrants[Game.tournament.playerIndex].depth == 3) {
				Game.setPending((byte) 4, tier - 1);
				Game.pushScenes(5, 4);
			} else {
				Game.pushScene(4);
			}
			// State 2 hands control to update, which reads the result on the pass after next.
			state = 2;
		} else if (key == -8) {
			state = 0;
		}
	}

	private void handleBrowseKey(int key) {
		switch (key) {
		case Canvas.KEY_NUM5:
			// The opponent is the one stored for the player's current round.
			int cursor = Game.tournament.playerIndex;
			byte depth = Game.tournament.entrants[cursor].depth;
			byte index = Game.tournament.entrants[cursor].matches[depth].opponent;
			Game.setSlot((byte) 0, Game.tournament.entrants[Game.tournament.playerIndex].player);
			// The slot 1 state combines round and tier as (depth + 1) + tier * 4, so depth 2 in
			// tier 1 gives 7.
			Game.setSlotWithState((byte) 1, Game.tournament.entrants[index].player, (byte) ((depth + 1) + Game.tournament.tier * 4));
			state = 1;
			break;
		case -8:
			Game.popToScene(105);
			break;
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM8:
			// Keys 2 and 8 both flip between the two pages.
			page ^= 1;
			break;
		}
	}
}

/*
 * Shows the menu manager's items as a two-half list next to a bracket tree of connectors, and runs
 * a small state machine kept in state, which both paint and handleKey switch on. enter consumes
 * any pending result as selectedIndex and opens on the half that holds the cursor. From states 0
 * and 4 the confirm key fills slots 0 and 1 from the cursor item and the item it links to, giving
 * state 1. Confirming there starts a transition, opens another scene and sets state 2.
 * confirmChoice then moves 2 to 3, and from 3 picks state 4 or 5 and a manager level.
 */
package menu;

import base.BaseScreen;
import common.GameCore;
import common.ScreenPainter;
import common.Strings;
import common.Layout;

// This class represents the choice menu in the game.
public final class ChoiceMenu extends MenuScreen2 {

    /**
     * States handled: 0 and 4 show the list and navigate, 1 shows both slot panels and waits for
     * confirm, 2 and 3 show the list while a scene is stacked, 5 shows a text page; any other
     * value draws nothing and ignores keys.
     */
    byte state = 0;
    /**
     * Either 0 or 1, flipped by XOR; drawPanel offsets list entries by 8 * page and the tree
     * drawers keep only the matching half of each column.
     */
    private int page;
    /**
     * Taken from a pending result; handleConfirmKey passes selectedIndex - 1 with a pending
     * command when the cursor item's level is 3.
     */
    public byte selectedIndex = 0;

    // Initializes the choice menu, resetting the state and the visible half.
    public final void enter() {
        // Consumed first so select can put state back to 0 before anything is drawn.
        if (context.hasPendingResult()) {
            select((byte) context.takePendingResult());
        }
        title = Strings.get(74);
        page = 0;
        // Opens on the second half when the cursor is in it, from items.length / 2 on.
        if (context.menuManager.cursor >= context.menuManager.items.length / 2) {
            page = 1;
        }
    }

    // Selects a menu item by its index and resets the state.
    private void select(byte index) {
        selectedIndex = index;
        state = 0;
    }

    // Confirms the user's choice and transitions to the next state.
    public final void confirmChoice() {
        // Advances one step per call: from state 2 the call only moves to 3, and the outcome is
        // chosen on the next call.
        if (state == 2) {
            state = 3;
            return;
        }
        if (state == 3) {
            // Volume 0 or 10 gives state 5 with level 2, and 1 or 11 gives state 4 with level 1.
            // For 2 the slot values decide, ties going to state 4: slot 0 value 5 against slot 1
            // value 5 gives state 4 and level 1.
            if (context.getChannelVolume((byte) 0) == 0) {
                state = 5;
                context.menuManager.setLevel((byte) 2);
            } else if (context.getChannelVolume((byte) 0) == 1) {
                state = 4;
                context.menuManager.setLevel((byte) 1);
            } else if (context.getChannelVolume((byte) 0) == 2) {
                if (context.getSlot((byte) 0).value >= context.getSlot((byte) 1).value) {
                    state = 4;
                    context.menuManager.setLevel((byte) 1);
                } else {
                    state = 5;
                    context.menuManager.setLevel((byte) 2);
                }
            } else if (context.getChannelVolume((byte) 0) == 10) {
                state = 5;
                context.menuManager.setLevel((byte) 2);
            } else if (context.getChannelVolume((byte) 0) == 11) {
                state = 4;
                context.menuManager.setLevel((byte) 1);
            }
            // Runs for any volume while in state 3, even one matching no branch, which leaves
            // state at 3.
            context.updateCurrentMenu();
        }
    }

    public final void paint(int x, int y) {
        switch (state) {
            case 0:
            case 4:
                setSoftKeyTexts(Strings.get(154), "", Strings.get(152));

                drawPanel(x, y);
                return;
            case 1:
                setSoftKeyTexts(Strings.get(154), "", BaseScreen.rightKeyLabel);

                // drawOptions moves y again by screen size, so the net shift is +20 on larger
                // screens and 0 on small or short ones.
                y += 10;
                drawOptions(y);
                break;
            case 2:
            case 3:
                // With an empty scene stack nothing is drawn and the soft keys keep their previous
                // labels.
                if (context.sceneStack.isEmpty()) {
                    return;
                }
                setSoftKeyTexts(Strings.get(154), "", BaseScreen.rightKeyLabel);

                drawPanel(x, y);
                break;
            case 5:
                setSoftKeyTexts(Strings.get(95), "", Strings.get(94));

                // The text starts 30 pixels below y, wraps to the painter width less 20, and is
                // centered on centerX.
                y += 20;
                int centerX = painter.getCenterX();
                ScreenPainter target = painter;
                String text = Strings.get(318);
                y += 10;

                target.drawWrappedText(text, centerX, y, painter.getWidth() - 20, (byte) 3, 17);
                break;
        }
    }

    // Draws the choice options in the menu.
    private void drawOptions(int y) {
        if (!Layout.smallScreen && !Layout.shortScreen) {
            y += 10;
        } else {
            y -= 10;
        }
        // The first panel's returned size becomes the offset of the second, stacking the secondary
        // slot one pixel below the primary.
        int size = drawSlotPanel(y, context.primarySlot, true, 1, true);
        y++;
        drawSlotPanel(y + size, context.secondarySlot, true, 2, false);
    }

    // Draws the main panel for item selection and levels.
    private void drawPanel(int x, int y) {
        // Rows are 13 pixels apart; each name is fitted to 65 pixels and the cursor row gets a
        // bordered box 4 pixels wider than its text.
        y += 5;
        if (context.menuManager.items != null) {
            // Example: with 16 items and page 1, rows 0 to 7 show items 8 to 15.
            for (int i = 0; i < context.menuManager.items.length / 2; i++) {
                String name = context.menuManager.items[i + 8 * page].data.name;
                String text = Layout.fitText(painter, (byte) 3, name, 65);
                int width = ScreenPainter.getTextWidth((byte) 3, text) + 4;
                if (i + 8 * page == context.menuManager.cursor) {
                    painter.drawBorderedRect(4, y - 5 + i * 13, width, 12, 16775798, 16777215);
                }
                painter.drawTextAligned(text, 7, y - 3 + i * 13, (i + 8 * page == context.menuManager.cursor) ? (byte) 2 : (byte) 3, 20);

            }
        }
        // The shadow pass runs first so the thin branches land on top of their 3-pixel outlines;
        // the cursor item's path is then drawn over both.
        drawTree(13, 7, y, true);
        drawTree(13, 7, y, false);
        if (context.menuManager.items != null) {
            drawTreeFromLevel(context.menuManager.items[context.menuManager.cursor].level, 13, 7, y);
        }
    }

    // Draws the tree structure of the menu.
    private void drawTree(int nodeWidth, int x, int y, boolean shadow) {
        drawTreeLevel(3, nodeWidth, x, y, shadow);
    }

    // Draws the tree structure for a specific level.
    private void drawTreeLevel(int depth, int nodeWidth, int x, int y, boolean shadow) {
        // Small screens use a 60-pixel node height and 15-pixel columns instead of 70 and 22.
        int nodeHeight = 70;
        int rowHeight = 22;
        if (Layout.smallScreen) {
            nodeHeight = 60;
            rowHeight = 15;
        }
        // rowX advances by rowHeight before each column, so level 0 sits at x + nodeHeight.
        int rowX = x + nodeHeight - rowHeight;
        int rowY = y;
        int half = nodeWidth / 2;
        // Levels 0 to depth, with span = 2^level and count = items.length / span connectors in
        // each column; for 16 items the counts are 16, 8, 4 and 2.
        for (int level = 0; level <= depth; ++level) {
            int span = 1;
            for (int k = 0; k < level; k++) {
                span *= 2;
            }
            int count = context.menuManager.items.length / span;
            rowX += rowHeight;
            // span / 2 is 0 at level 0; with nodeWidth 13 (half 6) the column start drops 6, 12
            // and 24 pixels at levels 1, 2 and 3.
            rowY += span / 2 * half;
            for (int n = 0; n < count; n++) {
                // Slot height doubles per level, 12, 24, 48, 96 for half 6, and each arm is half a
                // slot long.
                int slotHeight = half * 2 * span;
                if (page == 0) {
                    if (n < count / 2) {
                        if (shadow) {
                            // Even connectors point down and odd ones up, so each pair meets
                            // halfway between them.
                            drawConnectorShadow(n % 2 == 0, rowX, rowY + n * slotHeight, rowHeight, slotHeight / 2, 0);
                        } else {
                            drawBranch(n % 2 == 0, rowX, rowY + n * slotHeight, rowHeight, slotHeight / 2, 8882055);
                        }
                    }
                } else if (page == 1) {
                    if (n >= count / 2) {
                        // Second-half connectors are rebased by count / 2 so they start at the top
                        // like the first half.
                        int m = n - count / 2;
                        if (shadow) {
                            drawConnectorShadow(n % 2 == 0, rowX, rowY + m * slotHeight, rowHeight, slotHeight / 2, 0);
                        } else {
                            drawBranch(n % 2 == 0, rowX, rowY + m * slotHeight, rowHeight, slotHeight / 2, 8882055);
                        }
                    }
                }
            }
        }
    }

    // Draws the tree structure from a specific level.
    private void drawTreeFromLevel(byte level, int nodeWidth, int x, int y) {
        drawTreeNodes(level, nodeWidth, x, y);
    }

    // Draws the nodes of the tree for the specified level.
    private void drawTreeNodes(int maxLevel, int nodeWidth, int x, int y) {
        // A negative level draws no path.
        if (maxLevel < 0) {
            return;
        }
        int nodeHeight = 70;
        int rowHeight = 22;
        if (Layout.smallScreen) {
            nodeHeight = 60;
            rowHeight = 15;
        }
        int rowX = x + nodeHeight - rowHeight;
        int rowY = y;
        int half = nodeWidth / 2;
        for (int level = 0; level <= maxLevel; ++level) {
            int span = 1;
            for (int k = 0; k < level; k++) {
                span *= 2;
            }
            int count = context.menuManager.items.length / span;
            rowX += rowHeight;
            rowY += span / 2 * half;
            for (int n = 0; n < count; n++) {
                int itemIndex;
                // A negative index from getItemAt means no item at that position and is skipped.
                if ((itemIndex = context.menuManager.getItemAt(level, n)) >= 0) {
                    int slotHeight = half * 2 * span;
                    // Example: item 5 at level 2 (span 4) uses connector row 1.
                    int row = itemIndex / span;
                    // The cursor item's path gets its own color; other linked items use the second
                    // one.
                    int color = (itemIndex == context.menuManager.cursor) ? 16776533 : 16777215;
                    // Only links of type 1 are drawn, and direction 0 selects the downward arm.
                    if (context.menuManager.items[itemIndex].links[level].type == 1) {
                        boolean flag = context.menuManager.items[itemIndex].links[level].direction == 0;
                        if (page == 0 && row < count / 2) {
                            drawBranch(flag, rowX, rowY + row * slotHeight, rowHeight, slotHeight / 2, color);
                        } else if (page == 1 && row >= count / 2) {
                            drawBranch(flag, rowX, rowY + (row - count / 2) * slotHeight, rowHeight, slotHeight / 2, color);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a 1-pixel horizontal arm of the given length, then a vertical arm at its right end,
     * running down from y when direction is true and up to y otherwise.
     */
    private void drawBranch(boolean direction, int x, int y, int length, int height, int color) {
        if (direction) {
            painter.fillRect(x, y, length, 1, color);
            painter.fillRect(x + length - 1, y, 1, height, color);
        } else {
            painter.fillRect(x, y, length, 1, color);
            painter.fillRect(x + length - 1, y - height, 1, height, color);
        }
    }

    /**
     * Same shape as drawBranch, widened one pixel on every side into 3-pixel strokes.
     */
    private void drawConnectorShadow(boolean direction, int x, int y, int length, int height, int color) {
        if (direction) {
            painter.fillRect(x - 1, y - 1, length + 2, 3, color);
            painter.fillRect(x + length - 1 - 1, y - 1, 3, height + 2, color);
        } else {
            painter.fillRect(x - 1, y - 1, length + 2, 3, color);
            painter.fillRect(x + length - 1 - 1, y - height - 1, 3, height + 2, color);
        }
    }

    /**
     * Returns true for every key, including keys ignored in states 2 and 3.
     */
    public final boolean handleKey(int keyCode) {
        switch (state) {
            case 0:
            case 4:
                handleNavigateKey(keyCode);
                break;
            case 1:
                handleConfirmKey(keyCode);
                break;
            case 5:
                switch (keyCode) {
                    // Resets the manager selection and pops scene 11.
                    case -8:
                        context.menuManager.resetSelection();
                        context.popScene(11);
                        return true;
                    case 53:
                        context.popScene(103);
                        context.getCurrentScene();
                        byte level = context.menuManager.level;
                        context.menuManager.level = level;
                        // The manager's page goes back to 0 and its level is posted as the pending
                        // result for scene 104.
                        context.menuManager.setPage((byte) 0);
                        context.setPendingResult(level);
                        context.openScene(104);
                        return true;
                }
                break;
        }
        return true;
    }

    // Handles key input for confirmation during level selection.
    private void handleConfirmKey(int key) {
        if (key == 53) {
            // The transition is started before the next scene opens; state 2 then keeps the list
            // drawn while that scene is stacked.
            context.startTransitionFull(context.getSlot((byte) 0), context.getSlot((byte) 1), 3, false, 10, GameCore.toFlags(true), (byte) 1, 0);
            if (context.menuManager.items[context.menuManager.cursor].level == 3) {
                context.setPendingCommand((byte) 4, selectedIndex - 1);
                context.openSceneWithArgs(5, 4);
            } else {
                context.openScene(4);
            }
            state = 2;
            return;
        }
        if (key == -8) {
            state = 0;
        }
    }

    // Handles key input for navigating through the choice menu.
    private void handleNavigateKey(int key) {
        // Keys 50 and 56 both flip the half; -8 pops scene 105.
        switch (key) {
            case -8:
                context.popScene(105);
                return;
            case 50:
            case 56:
                page ^= 1;
                return;
            case 53:
                int spare = 0;

                int selected = context.menuManager.cursor;
                byte linkIndex = context.menuManager.items[selected].level;
                // The cursor item's level picks which of its links gives the partner item.
                byte target = context.menuManager.items[selected].links[linkIndex].target;
                context.setSlot((byte) 0, context.menuManager.items[context.menuManager.cursor].data);
                // Example: link index 2 and manager level 1 give slot value 2 + 4 + 1 = 7.
                context.setSlotWithValue((byte) 1, context.menuManager.items[target].data, (byte) (linkIndex + context.menuManager.level * 4 + 1));
                state = 1;

                return;
        }
    }
}

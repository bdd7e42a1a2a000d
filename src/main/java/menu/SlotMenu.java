/*
 * Lists the context's menu entries as slots and lets the player inspect, pair or commit them. mode
 * decides what paint and handleKey do, while stage, read with mode from the context cursor,
 * decides how list keys behave. enter may clear picks, puts the cursor on the first owned entry
 * and shows a dialog when three entries, or in stage 0 two, are not owned. In stage 0 two owned
 * entries are marked in turn, filling slots 0 and 1; once step reaches 2, drawList switches to
 * mode 4. Mode 3 shows an entry on two sub-pages, and in stage 4 can open a confirm dialog that
 * commits it.
 */
package menu;

import base.BaseScreen;
import base.Display2;
import common.PlayerProfile;
import common.Layout;
import common.ScreenPainter;
import common.Strings;
import kr.co.dranevel.me.framework.GameCanvas;

// This class represents the slot selection menu in the game.
public final class SlotMenu extends MenuScreen2 {

    /**
     * 0 is the dialog shown by enter, 1 the slot list, 2 the commit dialog, 3 the detail pages and
     * 4 both slot panels.
     */
    public byte mode;
    /**
     * Chooses list-key handling: 0 pairs two entries, 4 navigates and commits, 1, 2 and 5 open a
     * scene for the picked entry, and 3 only backs out.
     */
    public byte stage = 0;
    /**
     * Stage 0 pick count: 0 before any pick, 1 after the first entry is marked equipped, 2 after
     * the second is marked selected.
     */
    public short step = 0;
    public boolean highlighted = true;
    /**
     * confirming covers the question in mode 2 and confirmed the result shown after commit;
     * handleConfirmKey reads confirmed first.
     */
    public boolean confirming = false;
    public boolean confirmed = false;
    /**
     * Detail page, 0 for the item card and 1 for trophies; keys 52 and 54 wrap it between 0 and 1.
     */
    public byte subIndex = 0;
    /**
     * Index of the first trophy on detail page 1, moved in steps of 2.
     */
    public int scrollIndex = 0;

    // Updates the slot menu state and prepares the menu items.
    public final void enter() {
        // Must run first, since the switch below reads the stage it sets.
        reset((byte) context.getCursorX(), (byte) context.getCursorY());
        confirming = false;
        confirmed = false;
        highlighted = true;
        switch (stage) {
            case 0:
            case 3:
                highlighted = false;
                // resetSelections also forces mode 1, replacing the mode from reset.
                resetSelections();
                break;
        }
        // Lands on getMenuCount when no entry is owned.
        cursor = findFirstSelected();
        int pending;
        // countPending also activates each owned entry, so this runs on every enter.
        if ((pending = countPending()) == 3) {
            mode = 0;
            dialog.show(this, Strings.get(97), Strings.get(98), (byte) 0, (byte) 1);
        }
        if (stage == 0 && pending == 2) {
            mode = 0;
            dialog.show(this, Strings.get(202), Strings.get(201), (byte) 0, (byte) 1);
        }
        // Walks context.menus rather than getMenuCount.
        for (int index = 0; index < context.menus.length; index++) {
            context.menus[index].enter();
        }
    }

    // Sets the stage, the mode and the title.
    private void reset(byte newStage, byte newMode) {
        stage = newStage;
        this.mode = newMode;
        title = Strings.get(105);
    }

    // Counts the menus that are not owned yet and activates the owned ones.
    private int countPending() {
        int pending = 0;
        for (int index = 0; index < context.getMenuCount(); index++) {
            if (!context.getMenu(index).owned) {
                pending++;
            } else {
                context.getMenu(index).activate();
            }
        }
        return pending;
    }

    // Finds the index of the first owned menu item.
    private int findFirstSelected() {
        // Uses the cursor field as the loop variable, so it is left at the result.
        cursor = 0;
        while (cursor < context.getMenuCount()) {
            if (context.getMenu(cursor).owned) {
                return cursor;
            }
            cursor++;
        }
        return cursor;
    }

    // Paints the slot menu UI based on the current mode.
    public final void paint(int x, int y) {
        y += 2;
        switch (mode) {
            case 0:
                dialog.render(painter);
                return;
            case 1:
                drawList(y);
                break;
            case 2:
                dialog.render(painter);
                break;
            case 3:
                // The left label appears only in stage 4, where key 53 opens the commit dialog.
                if (stage == 4) {
                    setSoftKeyTexts(Strings.get(155), "", BaseScreen.rightKeyLabel);
                } else {
                    setSoftKeyTexts("", "", BaseScreen.rightKeyLabel);
                }
                drawSlotDetails(y);
                break;
            case 4:
                setSoftKeyTexts(BaseScreen.leftKeyLabel, "", BaseScreen.rightKeyLabel);
                drawBothLists(y);
                break;
        }
    }

    // Handles key input based on the current mode.
    public final boolean handleKey(int key) {
        switch (mode) {
            case 0:
                handleChoiceKey(key);
                break;
            case 1:
                handleSlotKey(key);
                break;
            case 2:
                handleConfirmKey(key);
                break;
            case 3:
                handlePickerKey(key);
                break;

            case 4:
                handleDialogKey(key);
                break;
        }
        return true;
    }

    // Draws details of the currently selected slot.
    private void drawSlotDetails(int y) {
        PlayerProfile data = context.getMenu(cursor).data;
        if (!Layout.smallScreen) {
            y += 10;
        }
        switch (subIndex) {
            case 0:
                drawItemCard(data, y, true);
                break;
            case 1: {
                // A 160-pixel column is used when the painter is wider than 162, otherwise 120,
                // centered on the screen.
                int columnWidth = 120;
                if (painter.getWidth() > 162) {
                    columnWidth = 160;
                }
                int left = painter.getCenterX() - columnWidth / 2;
                y += 8;

                painter.drawTextBoxed(Strings.get(100), 0, y, painter.getWidth(), contentY);
                y += 8;

                int rowIndex = 0;
                int entryIndex = scrollIndex;
                // Two trophy rows, each three line heights tall; an index past the array leaves
                // its row blank but still advances y.
                while (rowIndex < 2) {

                    if (entryIndex < data.trophies.length) {

                        painter.drawTextAligned(new StringBuffer().append(entryIndex + 1).append(". ").toString(), left, y, (byte) 3, 20);
                        int labelX = left + 14;
                        painter.drawImage(images.cursorImage, labelX, y - 1, 20);
                        int valueX = painter.getCenterX() + columnWidth / 2;
                        if (data.trophies[entryIndex].id != -1) {
                            byte type = data.trophies[scrollIndex + rowIndex].id;
                            painter.drawTextAligned(Strings.get(137 + type), valueX, y, (byte) 3, 24);
                        } else {
                            painter.drawTextAligned("- -", valueX, y, (byte) 3, 24);
                        }
                        int rowY = y + lineHeight;
                        painter.drawTextAligned(Strings.get(101), labelX, rowY, (byte) 3, 20);
                        if (data.trophies[entryIndex].id != -1) {
                            painter.drawTextAligned(data.trophies[entryIndex].amount, valueX, rowY, (byte) 3, 24);
                        } else {
                            painter.drawTextAligned("- -", valueX, rowY, (byte) 3, 24);
                        }
                    }
                    y += lineHeight * 3;
                    rowIndex++;
                    entryIndex++;
                }
                int count;
                // Counts trophies up to the first id of -1.
                for (count = 0; count < data.trophies.length && data.trophies[count].id != -1; count++) {
                }
                if (Layout.smallScreen || Layout.shortScreen) {
                    y -= 5;
                }
                // Rounds up to whole pairs: 5 trophies give 6 and 3 pages, and scrollIndex 4 is
                // page 3; no trophies still shows 1/1.
                if (count % 2 == 1) {
                    count++;
                }
                int pages = count / 2;
                int page = scrollIndex / 2 + 1;
                if (pages == 0) {
                    pages = 1;
                }

                painter.drawTextAligned(new StringBuffer().append("-  ").append(page).append("/").append(pages).append("  -").toString(), painter.getCenterX(), y, (byte) 3, 17);
                // The up arrow shows past page 1 and the down arrow before the last page.
                painter.drawVerticalArrows(painter.getCenterX() - 4, y - 8, 19, 16739179, page > 1, page < pages);
                break;
            }
        }
        int textHeight = ScreenPainter.getLineHeight((byte) 3);
        // The page footer sits one line above contentY, under the detail content.
        painter.drawTextAligned(new StringBuffer().append(subIndex + 1).append(" / 2 ").append(Strings.get(196)).toString(), painter.getCenterX(), contentY - textHeight, (byte) 3, 17);

        painter.drawAnimatedArrowDefault(painter.getCenterX() + 2, contentY - textHeight + 1, 98, 16739179, true);
    }

    // Draws the list of available slots.
    private void drawList(int y) {
        int columnWidth = 23;

        if (Layout.smallScreen) {
            columnWidth = 17;
        }
        // Centers the row of entries: with columnWidth 23 the total is 81 + 46 = 127, starting 63
        // left of center.
        int x = painter.getCenterX() - (81 + columnWidth * 2) / 2;

        setDefaultSoftKeys("");
        if (stage == 4) {
            if (context.getMenu(cursor).owned) {
                setSoftKeyTexts(Strings.get(145), "", BaseScreen.rightKeyLabel);
            } else {
                setDefaultSoftKeys("");
            }
        }
        painter.drawTextAligned(Strings.get(102), painter.getCenterX(), y, (byte) 3, 3);
        if (Layout.smallScreen) {
            y += ScreenPainter.getLineHeight((byte) 3) + 5;
        } else {
            y += 21;
        }

        for (int index = 0; index < context.getMenuCount(); index++) {
            int itemWidth;
            // Each entry's draw result plus the gap becomes the next entry's x.
            x = (itemWidth = context.getMenu(index).draw(painter, x, y, index == cursor, highlighted)) + columnWidth;
        }
        // The switch happens during paint, so mode 4 is drawn from the next frame.
        if (step >= 2) {
            Layout.relayoutPending = true;
            refreshLayout();
            mode = 4;
        }
    }

    // Draws both primary and secondary slot lists.
    private void drawBothLists(int y) {
        y -= 2;
        // The first panel's returned height offsets the second, one pixel further down.
        int offset = drawSlotPanel(y, context.primarySlot, true, 1, false);
        y++;
        drawSlotPanel(y + offset, context.secondarySlot, true, 2, false);
    }

    // Handles key input when in dialog mode.
    private void handleDialogKey(int key) {
        // Either key clears both picks and returns to list mode; 53 also posts result 1 and opens
        // scene 112.
        if (key == 53) {
            resetSelections();
            context.setPendingResult(1);
            context.openScene(112);
            return;
        }
        if (key == -8) {
            resetSelections();
        }
    }

    // Resets all selections and returns to list mode.
    private void resetSelections() {
        step = 0;
        // Clearing both flags lets moveCursor accept every owned entry again in step 0.
        for (int index = 0; index < context.getMenuCount(); index++) {
            context.getMenu(index).equipped = false;
            context.getMenu(index).selected = false;
        }
        mode = 1;
    }

    // Handles key input when in picker mode.
    private void handlePickerKey(int key) {
        PlayerProfile data;
        // Index of the last trophy slot for the cursor entry.
        int last = (data = context.getMenu(cursor).data).trophies.length - 1;
        if (subIndex == 1) {
            if (key == 50) {
                // Moves back two rows, clamped at 0.
                if ((scrollIndex -= 2) < 0) {
                    scrollIndex = 0;
                }
            } else if (key == 56) {
                int spare = 0;
                int nextIndex;
                // Moves forward only if the next index is inside the array and holds a trophy;
                // example: scrollIndex 4 with trophies[6] filled moves to 6.
                if (scrollIndex < 6) {
                    nextIndex = scrollIndex + 2;
                } else {
                    nextIndex = scrollIndex;
                }
                if (nextIndex <= last) {
                    if (data.trophies[nextIndex].id != -1) {
                        if ((scrollIndex += 2) > last) {
                            scrollIndex = last;
                        }
                    }
                }
            }
        }
        // Opens the commit question only in stage 4, but consumes the key in every stage.
        if (key == 53) {
            if (stage == 4) {
                mode = 2;
                confirming = true;
                confirmed = false;
                dialog.show(this, new StringBuffer().append(Strings.get(155)).append(" '").append(context.getMenu(cursor).data.name).append("' ").toString(), Strings.get(92), (byte) 1, (byte) 0);
            }
            return;
        }
        if (key == 54) {
            // Keys 54 and 52 wrap subIndex around 0 and 1 without resetting scrollIndex; -8
            // returns to the list.
            if (++subIndex > 1) {
                subIndex = 0;
                return;
            }
        } else if (key == 52) {
            if (--subIndex < 0) {
                subIndex = 1;
                return;
            }
        } else if (key == -8) {
            mode = 1;
        }
    }

    // Handles key input for confirmation dialogs.
    private void handleConfirmKey(int key) {
        // Choice 0 on the result dialog returns to the list.
        byte choice = dialog.mapKey(key);
        if (confirmed) {
            if (choice == 0) {
                confirmed = false;
                mode = 1;
            }
            return;
        }
        if (confirming) {
            if (choice == 1) {
                confirmed = true;
                confirming = false;
                // Commits before showing the result dialog; declining returns to the details at
                // page 0.
                context.getMenu(cursor).commit();
                dialog.show(this, Strings.get(155), Strings.get(93), (byte) 0, (byte) 0);
                return;
            } else if (choice == 0) {
                confirming = false;

                subIndex = 0;
                scrollIndex = 0;

                mode = 3;
            }
        }
    }

    // Handles navigation keys for scrolling through items.
    private void handleNavKey(int key) {
        // Keys 50 and 56 are ignored here; 52 and 54 are remapped to them so moveSelection steps
        // the cursor within 0 to getMenuCount - 1.
        if (key != 50 && key != 56) {
            if (key == 52) {
                key = 50;
            } else if (key == 54) {
                key = 56;
            }
            super.moveSelection(key, 0, context.getMenuCount() - 1);
            // On 53 an owned entry opens its details, and any other entry is posted as menu index
            // for scene 111.
            if (key == 53) {
                if (context.getMenu(cursor).owned) {
                    mode = 3;

                    subIndex = 0;
                    scrollIndex = 0;
                    return;
                }
                if (!context.getMenu(cursor).owned) {
                    context.setMenuIndex((byte) cursor);
                    context.openScene(111);
                    return;
                }
            } else if (key == -8) {
                context.popSceneIfEmpty();
                return;
            }
        } else {
            return;
        }
    }

    // Handles choice-related key input from the user.
    private void handleChoiceKey(int key) {
        byte choice;
        if ((choice = dialog.mapKey(key)) == 1) {
            // Opens scene 111 for the first entry not owned; if every entry is owned the posted
            // index is -1.
            context.setMenuIndex((byte) findUnselected());
            context.openScene(111);
            return;
        }
        if (choice == 0) {
            context.popSceneIfEmpty();
        }
    }

    // Finds the index of the first menu item that is not owned.
    private int findUnselected() {
        for (int index = 0; index < context.getMenuCount(); index++) {
            if (!context.getMenu(index).owned) {
                return index;
            }
        }
        return -1;
    }

    // Handles slot selection-related key input from the user.
    private void handleSlotKey(int key) {
        // Key 48 opens details for an owned entry with data in every stage, before stage-specific
        // handling.
        if (key == 48) {
            if (context.getMenu(cursor).data != null) {
                if (context.getMenu(cursor).owned) {
                    mode = 3;

                    subIndex = 0;
                    scrollIndex = 0;
                    return;
                }
            }
        }
        if (stage == 4) {
            handleNavKey(key);
            return;
        }
        if (stage == 0) {
            handlePhaseKey(key);
            return;
        }
        // Remaining stages walk only owned entries with 52 and 54.
        if (key == 52) {
            moveCursor(true);
            return;
        }
        if (key == 54) {
            moveCursor(false);
            return;
        }
        // Entries without data ignore 53; stages 1, 2 and 5 pick the entry into slot 0 and open
        // their own scene, while stage 3 does nothing.
        if (key == 53) {
            if (context.getMenu(cursor).data == null) {
                return;
            }
            switch (stage) {
                case 1:
                    selectCurrent();
                    context.setPendingResult(0);
                    context.openScene(105);
                    break;
                case 2:
                    selectCurrent();
                    context.setPendingResult(1);
                    context.openScene(100);
                    break;
                case 5:
                    selectCurrent();
                    context.setPendingResult(1);
                    context.openScene(102);
                    break;
            }
            return;
        }
        if (key == -8) {
            // Both paths pop the scene only if popSceneIfEmpty allows it.
            if (stage == 3) {
                context.popSceneIfEmpty();
                return;
            }
            context.popSceneIfEmpty();
        }
    }

    // Selects the current item and sets it in the context.
    private void selectCurrent() {
        context.setMenuIndex((byte) cursor);
        context.setSlot((byte) 0, context.getMenu(cursor).data);
    }

    // Moves the cursor backward or forward to the next eligible menu item.
    private void moveCursor(boolean up) {
        // Takes at most getMenuCount wrapping steps and stops at the first acceptable entry: owned
        // in step 0, owned and not equipped in step 1. In step 2 nothing is accepted, so a full
        // loop leaves the cursor where it started.
        for (int index = 0; index < context.getMenuCount(); index++) {
            if (up) {
                if (--cursor < 0) {
                    cursor = context.getMenuCount() - 1;
                }
            } else if (++cursor > context.getMenuCount() - 1) {
                cursor = 0;
            }
            if (step == 0) {
                if (context.getMenu(cursor).owned) {
                    return;
                }
            } else if (step == 1) {
                if (context.getMenu(cursor).owned && !context.getMenu(cursor).equipped) {
                    return;
                }
            }
        }
    }

    // Handles key input for different phases of the menu.
    private void handlePhaseKey(int key) {
        // Keys 52 and 54 walk eligible entries; -8 clears picks after one or two, or pops the
        // scene before any.
        if (key == 52) {
            moveCursor(true);
            return;
        }
        if (key == 54) {
            moveCursor(false);
            return;
        }
        if (key != 53) {
            if (key == -8) {
                if (step == 2) {
                    resetSelections();
                    return;
                } else if (step == 1) {
                    resetSelections();
                    return;
                } else {
                    context.popSceneIfEmpty();
                    return;
                }
            } else {
                return;
            }
        } else {
            if (context.getMenu(cursor).data == null) {
                return;
            }
            // Clears the context menu index before each pick; entries without data were rejected
            // above.
            context.setMenuIndex((byte) -1);
            if (step == 0) {
                step = 1;
                // The first pick fills slot 0 and jumps ahead to the next owned entry not yet
                // equipped; the second fills slot 1, and in step 2 key 53 does nothing.
                setItemFlag((byte) 0, true);
                moveCursor(false);
                return;
            } else if (step == 1) {
                step = 2;
                setItemFlag((byte) 1, true);
                return;
            }
        }
    }

    // Sets the flag for the selected item based on the slot.
    private void setItemFlag(byte slot, boolean flag) {
        // Slot 0 marks the entry equipped and slot 1 marks it selected; the slot is filled only
        // when the flag is set.
        if (slot == 0) {
            context.getMenu(cursor).equipped = flag;
        } else if (slot == 1) {
            context.getMenu(cursor).selected = flag;
        }
        if (flag) {
            context.setSlot(slot, context.getMenu(cursor).data);
        }
    }

    public final boolean onKeyPressed(int key) {
        // Converts the raw key to a game action through the canvas, maps it, and handles it by the
        // current mode.
        return handleKey(mapKeyCode(((GameCanvas) Display2.canvas).getGameAction(key), key));
    }
}

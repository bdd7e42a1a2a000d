/*
 * Runs a two-mode challenge screen: a category list of three rows and a picker that cycles through
 * challenge numbers. init loads mission data, can restore a saved mode from Game's pending value,
 * and derives unlockedLevel from Game.highestChallenge. In the category mode, row 0 switches to
 * the picker, rows 1 and 2 start fixed matches once unlocked, and key -8 stores pending value 2
 * and pops the scene. In the picker, left and right cycle selectedChallenge, select builds a pin
 * mask from challengeTable and starts the match, and key -8 goes back to the category mode.
 */
package menu;

import common.GameManager;
import common.Localizer;
import common.ScreenPainter;
import javax.microedition.lcdui.Canvas;

// ============================================================
// 챌린지 메뉴
// ============================================================
public final class ChallengeMenu extends BaseMenu {

    // 챌린지별 데이터: {프레임 수, 핀 개수(10이면 전체), 핀 번호...}
    private final byte[][] challengeTable = {
        {1,  2, 3, 10},
        {1,  2, 2,  8},
        {1,  4, 2,  4,  5, 8},
        {1,  2, 5, 10},
        {2, 10, 10},
        {3, 10, 10},
        {1,  5, 1,  2,  4, 7, 9},
        {1,  5, 1,  2,  4, 6, 9},
        {4, 10, 10},
        {1,  3, 5,  7,  9},
        {1,  3, 8,  6,  9},
        {1,  2, 8,  6},
    };

    // 모드 상수
    public static final byte MODE_CATEGORY = 1;
    public static final byte MODE_CHALLENGE   = 2;

    /**
     * Static cursor copied from Game.selectedChallenge by setMode, and written back only when a
     * challenge starts.
     */
    public static int selectedChallenge;
    private byte mode = MODE_CATEGORY;

    /**
     * Holds 0, 1 or 2: the highest category row index that is open.
     */
    public static int unlockedLevel;
    /**
     * Upper bound for cycling challenges, copied from Game.highestChallenge.
     */
    private int maxChallenge;

    public ChallengeMenu() {
        itemIds = new int[]{79, 80, 81};
    }

    public final void init() {
        // Reset first so that low progress leaves only row 0 open.
        unlockedLevel = 0;

        // Mission data is loaded before the pending mode is read and before setMode copies Game's
        // challenge fields.
        Game.loadMission();
        if (Game.hasPending()) {
            // A saved mode can restore the challenge view directly.
            mode = (byte) Game.takePendingValue();
        }

        setMode(mode);
        setDefaultSoftKeys("");
        title = Localizer.lookupString(71);

        // A highestChallenge of 5 to 8 opens row 1; 9 or more opens rows 1 and 2. For example, 7
        // gives unlockedLevel 1.
        if (Game.highestChallenge >= 5) unlockedLevel = 1;
        if (Game.highestChallenge >= 9) unlockedLevel = 2;
    }

    private void setMode(byte newMode) {
        mode = newMode;
        // Reloads the challenge cursor and its upper bound from Game each time the mode changes.
        // Challenge choices not yet confirmed are therefore lost.
        selectedChallenge = Game.selectedChallenge;
        maxChallenge = Game.highestChallenge;

        switch (newMode) {
            // Wraps the description of the current category (string 45 + selected) to the panel
            // width. The picker uses string 29 + selectedChallenge instead.
            case MODE_CATEGORY:
                painter.wrapTextTracked(
                    Localizer.lookupString(45 + selected),
                    panelWidth, (byte) 5
                );
                break;

            case MODE_CHALLENGE:
                painter.wrapTextTracked(
                    Localizer.lookupString(29 + selectedChallenge),
                    panelWidth, (byte) 5
                );
                break;
        }
    }

    public final void drawMenu(int x, int y) {
        int top = y + 17;

        switch (mode) {
            case MODE_CATEGORY:
                for (int i = 0; i < itemIds.length; i++) {
                    // Locked rows are drawn disabled with font 6 but can still be highlighted by
                    // navigate; handleListKey re-checks the same threshold before starting
                    // anything.
                    if (i > unlockedLevel) {
                        drawLabeledItem(
                            Localizer.lookupString(itemIds[i]),
                            itemWidth, top, i == selected,
                            20, (byte) 6, true
                        );
                    } else {
                        drawItem(Localizer.lookupString(itemIds[i]), itemWidth, top, i == selected);
                    }
                    top += itemSpacing;
                }
                // The selected row's label is shown in a dialog placed one content height above
                // contentY.
                y = contentY - painter.getContentHeight();
                painter.drawDialog(Localizer.lookupString(itemIds[selected]), x, y);
                break;

            case MODE_CHALLENGE:
                // This prompt is hidden only while selectedChallenge is negative.
                if (selectedChallenge >= 0) {
                    painter.drawTextAligned(
                        Localizer.lookupString(82),
                        painter.getCenterX(), top + 10,
                        (byte) 1,
                        17
                    );
                }

                // The value bar sits 36 pixels below the prompt, is 17 pixels tall, and starts 8
                // pixels above top.
                top += 36;
                painter.drawBorderedRect(0, top - 8, painter.getWidth(), 17, 16775542, 16777215);

                // Centres the font 2 text vertically in the bar.
                y = top - ScreenPainter.getFontHeight((byte) 2) / 2 + 1;

                painter.drawTextAligned(
                    Localizer.lookupString(83),
                    painter.getCenterX() - 30, y,
                    (byte) 2,
                    17
                );

                // The challenge number is shown 1-based.
                painter.drawTextAligned(
                    new StringBuffer().append("").append(selectedChallenge + 1).toString(),
                    painter.getCenterX() + 30, y,
                    (byte) 2,
                    17
                );

                // The arrow is recoloured and highlighted once a challenge index is selected.
                int color = 12698049;
                boolean highlighted = false;

                if (selectedChallenge >= 0) {
                    color = 16739179;
                    highlighted = true;
                }

                painter.drawAnimatedArrowDefault(painter.getCenterX() + 30, y, 27, color, highlighted);

                y = contentY - painter.getContentHeight();
                // The dialog shows label 83, two spaces and the 1-based number, so index 4 reads
                // as label 83 followed by "  5".
                String str = new StringBuffer()
                    .append(Localizer.lookupString(83))
                    .append("  ")
                    .append(selectedChallenge + 1)
                    .toString();
                painter.drawDialog(str, x, y);
                break;
        }
    }

    public final boolean handleKey(int key) {
        switch (mode) {
            case MODE_CATEGORY:
                handleListKey(key);
                break;
            case MODE_CHALLENGE:
                handleChallengeKey(key);
                break;
        }
        return true;
    }

    private void handleListKey(int key) {
        // navigate runs first so the description rewrapped below matches the new selection. Its
        // width, screen width minus 20, equals panelWidth.
        navigate(key);

        switch (key) {
            case Canvas.KEY_NUM2:   // 위
            case Canvas.KEY_NUM8:   // 아래
                painter.wrapTextTracked(
                    Localizer.lookupString(45 + selected),
                    painter.getWidth() - 20,
                    (byte) 5
                );
                break;
        }

        if (key == Canvas.KEY_NUM5) {
            switch (selected) {
                case 0:
                    setMode(MODE_CHALLENGE);
                    break;

                case 1:
                    // Each match branch checks the same unlock threshold used for drawing. The
                    // last argument differs: 200 for category 1 and 180 for category 2.
                    if (unlockedLevel >= 1) {
                        Game.setPlayers(
                            Game.getSlot((byte) 0), null, 7, false, 10,
                            GameManager.toMaskBit(true), (byte) 2, 200
                        );
                        Game.clearPending((byte) 11);
                        // All three start paths push the same scene pair 5 and 4.
                        Game.pushScenes(5, 4);
                    }
                    break;

                case 2:
                    if (unlockedLevel >= 2) {
                        Game.setPlayers(
                            Game.getSlot((byte) 0), null, 8, false, 9,
                            GameManager.toMaskBit(true), (byte) 2, 180
                        );
                        Game.clearPending((byte) 14);
                        Game.pushScenes(5, 4);
                    }
                    break;
            }
        } else if (key == -8) {
            // Pending value 2 is stored before the scene is popped.
            Game.setPendingValue(2);
            Game.popScene();
        }
    }

    private void handleChallengeKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM4:   // 왼쪽
                // Cycles from 0 to maxChallenge, wrapping at both ends.
                if (--selectedChallenge < 0) selectedChallenge = maxChallenge;
                painter.wrapTextTracked(
                    Localizer.lookupString(29 + selectedChallenge),
                    painter.getWidth() - 20,
                    (byte) 5
                );
                break;

            case Canvas.KEY_NUM6:   // 오른쪽
                // Moving right past maxChallenge wraps to 0; for example, with maxChallenge 3,
                // index 3 becomes 0.
                if (++selectedChallenge > maxChallenge) selectedChallenge = 0;
                painter.wrapTextTracked(
                    Localizer.lookupString(29 + selectedChallenge),
                    painter.getWidth() - 20,
                    (byte) 5
                );
                break;
        }

        if (key == Canvas.KEY_NUM5) {
            // Only challenges flagged 1 can start; a negative selectedChallenge (no selection) starts
            // nothing.
            if (selectedChallenge >= 0 && Game.challengeOpen[selectedChallenge] == 1) {
                short pinMask = 0;

                // A pin count of 10 means all pins. Otherwise the mask starts empty and each
                // listed pin is set: row {1,4,2,4,5,8} gives one frame with pins 2, 4, 5 and 8.
                if (challengeTable[selectedChallenge][1] == 10) {
                    pinMask = GameManager.toMaskBit(true);
                } else if (challengeTable[selectedChallenge][1] != 10) {
                    pinMask = GameManager.toMaskBit(false);
                    for (int i = 0; i < challengeTable[selectedChallenge][1]; i++) {
                        pinMask = GameManager.withMaskBit(
                            pinMask, challengeTable[selectedChallenge][i + 2], true
                        );
                    }
                }

                // The first table entry is passed as the frame count, and the same pinMask is
                // passed twice.
                Game.setPlayers(
                    Game.getSlot((byte) 0), null, 6, false,
                    challengeTable[selectedChallenge][0],
                    pinMask,
                    (byte) 3,
                    pinMask
                );
                // Writes the cursor and bound back so that the next setMode restores them.
                Game.selectedChallenge = selectedChallenge;
                Game.highestChallenge = maxChallenge;
                Game.clearPending((byte) 7);
                Game.pushScenes(5, 4);
            }
        } else if (key == -8) {
            setMode(MODE_CATEGORY);
        }
    }
}

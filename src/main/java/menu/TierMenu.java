package menu;

import common.Localizer;
import common.GameUtil;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// ============================================================
// 토너먼트 등급 선택
// ============================================================
public final class TierMenu extends BaseMenu {

    /**
     * phase 0 accepts input. phase 1 shows the wait message and then commits the chosen tier.
     */
    private byte phase = 0;
    private short timer = 0;

    public TierMenu() {
        itemIds = new int[]{130, 131, 132, 133};
    }

    public final void init() {
        phase   = 0;
        timer   = 0;
        title   = Localizer.lookupString(74);
        setDefaultSoftKeys("");
    }

    public final void drawMenu(int x, int y) {
        y += 17;
        for (int i = 0; i < itemIds.length; i++) {
            // 잠긴 등급은 비활성으로 표시
            if (i > Game.primarySlot.grade) {
                drawLabeledItem(
                    Localizer.lookupString(itemIds[i]),
                    itemWidth, y, i == selected,
                    20, (byte) 6, true
                );
            } else {
                drawItem(Localizer.lookupString(itemIds[i]), itemWidth, y, i == selected);
                // 우승한 등급에 트로피 표시
                for (int j = 0; j < Game.primarySlot.trophies.length; j++) {
                    // A tier can hold several trophies. Each trophy of this tier draws its icon
                    // at the same spot.
                    if (Game.primarySlot.trophies[j].tier == i) {
                        painter.drawImage(
                            images.trophyImage,
                            painter.getWidth() - itemWidth, y - 5,
                            Graphics.LEFT | Graphics.TOP
                        );
                    }
                }
            }
            y += itemHeight;
        }

        if (phase == 1) {
            int baseY = getBottomY((byte) 1);
            clearSoftKeyTexts();
            painter.drawTextAligned(
                new StringBuffer()
                    .append(Localizer.lookupString(195))
                    .append("... ")
                    .toString(),
                painter.getCenterX(), baseY, (byte) 1, 17
            );

            // The save is delayed one frame. The frame where timer is 0 paints the wait message,
            // and the next frame runs the store, so the message is visible during it.
            if (timer == 1) {
                confirmSelection();
            }
            timer++;
        }
    }

    public final boolean handleKey(int key) {
        // Input is swallowed once a save is pending, so selection cannot change before
        // confirmSelection reads it.
        if (phase == 1) return true;

        navigate(key);

        switch (key) {
            case -8: // 뒤로
                Game.popScene();
                break;

            case Canvas.KEY_NUM5: // 선택
                // Same bound as the drawing code, so locked tiers cannot be chosen.
                if (selected <= Game.primarySlot.grade) {
                    Game.tournament.tier = (byte) selected;
                    phase = 1;
                    timer = 0;
                }
                break;
        }
        return true;
    }

    private void confirmSelection() {
        Game.tournament.tier = (byte) selected;
        Game.tournament.start((byte) 0);
        Game.setPendingValue(selected);
        Game.pushScene(104);
        // Setting this flag makes the next render() redraw the background.
        GameUtil.redraw = true;
    }
}

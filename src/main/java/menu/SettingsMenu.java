package menu;

import base.Screen;
import common.GameUtil;
import common.Localizer;
import javax.microedition.lcdui.Canvas;

// ============================================================
// 설정 메뉴
// ============================================================
public final class SettingsMenu extends BaseMenu {

    public SettingsMenu() {
        // The default list has two rows. The first row edits Game.soundState and the second
        // edits Game.hintState.
        itemIds = new int[]{89, 90};
    }

    public final void init() {
        title = Localizer.lookupString(65);
        setDefaultSoftKeys("");

        // In restricted mode only the first row is kept. navigate then wraps within one row, so
        // selection cannot reach the secondary setting. Otherwise both rows are shown again.
        if (Screen.restricted) {
            itemIds = new int[]{89};
        } else {
            itemIds = new int[]{89, 90};
        }
    }

    public final void drawMenu(int x, int y) {
        y += 17;
        int w = itemWidth;
        int valueX = painter.getCenterX() + 60;

        int boxWidth = 38;
        if (GameUtil.smallScreen) boxWidth = 28;


        // Keeps the value box inside the right edge. Its half-width is boxWidth / 2, plus 3 pixels of
        // margin.
        if (valueX > painter.getWidth() - boxWidth / 2) {
            valueX = painter.getWidth() - boxWidth / 2 - 3;
        }

        for (int i = 0; i < itemIds.length; i++) {
            drawItem(Localizer.lookupString(itemIds[i]), w, y, i == selected);

            // 값 표시 영역
            int offset = painter.getTextOffset(selected == i ? (byte) 2 : (byte) 1);
            // The value box is drawn for every row. Only the selected row gets the highlight
            // colour and the pressed style.
            painter.drawAnimatedArrowDefault(valueX, y - offset, boxWidth, i == selected ? 16739179 : 12698049, i == selected);

            // 첫 번째 항목의 값 표시
            offset = painter.getTextOffset(selected == 0 ? (byte) 2 : (byte) 1);
            if (i == 0) {
                // Option labels start at string 87. A setting value of 0 or 1 picks 87 or 88.
                painter.drawTextChoice(
                    Localizer.lookupString(87 + Game.soundState),
                    (byte) 2,
                    (byte) 1,
                    valueX, y - offset, 17,
                    0 == selected
                );
            }

            // 두 번째 항목의 값 표시
            offset = painter.getTextOffset(selected == 1 ? (byte) 2 : (byte) 1);
            if (i == 1) {
                painter.drawTextChoice(
                    Localizer.lookupString(87 + Game.hintState),
                    (byte) 2,
                    (byte) 1,
                    valueX, y - offset, 17,
                    1 == selected
                );
            }

            painter.getTextOffset(selected == 2 ? (byte) 2 : (byte) 1);
            // 현재 미사용

            y += itemSpacing;
        }
    }

    public final boolean handleKey(int key) {
        navigate(key);

        // Keys 4, 5 and 6 all change the value of the selected row. There is no separate left or
        // right direction.
        if (key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM5 || key == Canvas.KEY_NUM6) {
            switch (selected) {
                case 0: Game.toggleSound(); break;
                // XOR with 1 toggles the value between 0 and 1. This assumes the value stays in
                // that range.
                case 1: Game.hintState ^= 1; break;
            }
            // Runs after either change so the new value takes effect straight away.
            Game.saveOptions();
        } else if (key == -8) {
            Game.popScene();
        }

        return true;
    }
}

/*
 * Provides the shared layout, cursor movement and drawing for list menus; subclasses fill itemIds
 * and title and override drawMenu and handleKey. The constructor sizes rows from the painter's
 * width and height and may set the static wideScreen and compactLayout flags. A key press goes
 * through mapKeyCode to handleKey, which subclasses usually start by calling navigate to move
 * selected with wraparound. render draws the background only while GameUtil.redraw is set, then
 * the title, the menu rows and the soft key bar, and finally clears that flag.
 */
package menu;

import base.App;
import base.Screen;
import common.Dialog;
import common.GameManager;
import common.GameUtil;
import common.PlayerProfile;
import common.Localizer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// ============================================================
// 기본 메뉴 — 모든 메뉴 화면의 베이스 클래스
// ============================================================
public class BaseMenu extends Screen {
    /**
     * One fifth of the screen width, used as the x of each row label (a 240-pixel screen gives
     * 48).
     */
    public final int itemWidth;
    public final int itemHeight;
    /**
     * Row step used by subclasses that space rows more loosely than itemHeight.
     */
    public final int itemSpacing;

    protected Dialog dialog;
    public int[] itemIds;

    public int selected;
    public String title = "";
    private int shakeOffset = 0;

    public int panelWidth;
    public int margin;
    /**
     * These statics are only ever set to true here, so once any menu sets them they stay true for
     * every later menu.
     */
    public static boolean wideScreen = false;
    public static boolean compactLayout = false;
    public static String sharedText = "";
    public static boolean sharedFlag = false;
    public static boolean sharedToggle = false;
    int scrollPos = 0;

    public BaseMenu() {
        if (painter.getWidth() >= 240) wideScreen = true;

        itemWidth = painter.getWidth() / 5;
        // The centre terms cancel, so margin is always 10 and panelWidth is width minus 20 (240
        // gives 220).
        margin = painter.getCenterX() - (painter.getCenterX() - 10);
        panelWidth = painter.getWidth() - margin * 2;
        // A 144-pixel-high screen gives 144 / 12 = 12, which is at most 12 and so turns on
        // compactLayout.
        itemHeight = painter.getHeight() / 12;

        if (itemHeight <= 12 || GameUtil.smallScreen) {
            compactLayout = true;
        }

        itemSpacing = itemHeight + 5;
        dialog = Game.dialog;
    }

    public boolean onKeyPressed(int key) {
        // The game action and the raw key code are combined by mapKeyCode. The base handleKey
        // ignores the key and reports it handled.
        return handleKey(mapKeyCode(App.instance.getGameAction(key), key));
    }

    public boolean handleKey(int key) { return true; }

    // --- 기본 내비게이션 ---

    public final int navigate(int key) {
        // Bounds are 0 to itemIds.length - 1, so itemIds must be set before any key arrives.
        return navigateRange(key, 0, itemIds.length - 1);
    }

    public final int navigateRange(int key, int min, int max) {
        return moveSelection(key, min, max, true);
    }

    /**
     * KEY_NUM2 moves up and KEY_NUM8 moves down, wrapping at both ends: with 3 rows, up from 0
     * gives 2 and down from 2 gives 0. Other keys leave selected unchanged. The key is returned
     * unchanged in every case.
     */
    public final int moveSelection(int key, int min, int max, boolean reset) {
        switch (key) {
            case Canvas.KEY_NUM2: // 위
                if (--selected < min) selected = max;
                if (reset) shakeOffset = 0;
                break;

            case Canvas.KEY_NUM8: // 아래
                if (++selected > max) selected = min;
                if (reset) shakeOffset = 0;
                break;
        }
        return key;
    }

    // --- 그리기 ---

    public void render() {
        // The background is drawn only when redraw is set. The flag is cleared after drawing, so
        // later calls repaint just the title and the menu.
        if (GameUtil.redraw) {
            drawBackground();
        }
        // drawTitle returns 19 and drawMenu adds 17, so the first row sits at y 36.
        drawMenu(0, drawTitle());
        drawDefaultSoftKeyBar();
        GameUtil.redraw = false;
    }

    public final void drawBackground() {
        // contentY is updated only here, so it keeps the last value computed when the background
        // was drawn.
        contentY = getBottomY((byte) 3);
        painter.clearScreen(0);

        if (images.menuBack != null) {
            painter.drawImage(images.menuBack, painter.getCenterX(), contentY, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    public final int drawTitle() {
        // The title baseline is at 19, or at 13 with font 7 on small screens, above the double
        // line at y 17.
        int y = 19;
        if (GameUtil.smallScreen) y = 13;

        painter.drawTextAligned(
            title, 4, y,
            GameUtil.smallScreen ? (byte) 7 : (byte) 0,
            Graphics.LEFT | Graphics.BOTTOM
        );

        drawDoubleLine(0, 17, painter.getWidth(), 15198183, 9474192);
        return 19;
    }

    public void drawMenu(int x, int y) {
        // Rows step by itemHeight; only the row equal to selected is drawn with the cursor.
        y += 17;
        for (int i = 0; i < itemIds.length; i++) {
            drawItem(Localizer.lookupString(itemIds[i]), itemWidth, y, i == selected);
            y += itemHeight;
        }
    }

    // --- 아이템 그리기 ---

    public final void drawLabeledItem(
            String text, int x, int y, boolean selected,
            int anchor, byte font, boolean disabled) {
        if (selected) {
            // A nonzero shakeOffset moves one step toward 0 on each draw of the selected row, so a
            // shake fades out over frames.
            if (shakeOffset > 0 && (--shakeOffset <= 0)) shakeOffset = 0;
            if (shakeOffset < 0 && (++shakeOffset >= 0)) shakeOffset = 0;

            // Without the ball icon, the cursor is an 11-pixel full-width bar raised one pixel
            // above the row centre. Its fill colour depends on disabled.
            if (GameUtil.iconLoaded) {
                drawBallCursor(x, y + shakeOffset, disabled);
            } else {
                int cy = y + shakeOffset;
                if (disabled) {
                    cy--;
                    painter.drawBorderedRect(0, cy - 5, painter.getWidth(), 11, 9474192, 16777215);
                } else {
                    cy--;
                    painter.drawBorderedRect(0, cy - 5, painter.getWidth(), 11, 16775542, 16777215);
                }
            }

            // The selected row is positioned with font 2 metrics whatever font was passed, and is
            // shifted 1 pixel right.
            y -= painter.getTextOffset((byte) 2);
            // Disabled rows (font 6) use font 4 when selected. Other rows use font 2.
            byte selectedFont = (font == 6) ? (byte) 4 : (byte) 2;
            painter.drawTextAligned(text, x + 1, y + shakeOffset, selectedFont, anchor);
        } else {
            y -= painter.getTextOffset(font);
            painter.drawTextAligned(text, x, y, font, anchor);
        }
    }

    public final void drawItem(String text, int x, int y, boolean selected) {
        // Anchor 20 is Graphics.LEFT | Graphics.TOP; rows use font 1 and are never disabled here.
        drawLabeledItem(text, x, y, selected, 20, (byte) 1, false);
    }

    public final void drawBallCursor(int x, int y, boolean disabled) {
        int panelW = painter.getWidth();
        int rowHeight = 15;
        // The highlight bar is 15 pixels tall, or 12 in the compact layout, centred on y.
        if (compactLayout) rowHeight = 12;

        int width = images.iconBall.getWidth();
        int height = images.iconBall.getHeight();
        int halfHeight = height / 2;

        painter.drawBorderedRect(0, y - rowHeight / 2, panelW, rowHeight, 16775542, 16777215);
        painter.drawImage(
            images.iconBall,
            x - width - 3, y - halfHeight,
            Graphics.LEFT | Graphics.TOP
        );

        // x - width - 3 is the icon's left edge; adding width / 2 reaches its centre, and the
        // extra -1 centres the 2-pixel dot.
        int dotX = x - width / 2 - 3 - 1;
        // The dots slide upward by scrollPos. They are clipped to the inside of the ball icon by
        // the range checks below.
        int dotY = y - halfHeight + images.iconBall.getHeight() - scrollPos;

        if (!disabled) {
            // The animation advances 2 pixels per frame and wraps to 0 once past height + 6. A
            // disabled row freezes it.
            scrollPos += 2;
            if (scrollPos > height + 6) scrollPos = 0;
        }

        if (dotY > y - halfHeight && dotY < y - halfHeight + height - 2) {
            painter.fillRect(dotX, dotY, 2, 2, 0);
        }

        // The second pair of dots is 5 pixels lower, placed 2 pixels left and right of the first
        // dot.
        dotY += 5;
        if (dotY > y - halfHeight && dotY < y - halfHeight + height - 2) {
            painter.fillRect(dotX - 2, dotY, 2, 2, 0);
            painter.fillRect(dotX + 2, dotY, 2, 2, 0);
        }

        if (disabled) {
            painter.drawImage(
                images.lockImage,
                x - width + 8, y,
                Graphics.LEFT | Graphics.TOP
            );
        }
    }

    public final void drawDetails(PlayerProfile item, int top, boolean showExtended) {
        // Labels start 65 pixels left of centre, but no closer than 2 pixels to the left edge.
        // Values are right-aligned 130 pixels further on, or at the right edge on screens narrower
        // than 130.
        int labelX = painter.getCenterX() - 65;
        if (labelX < 2) labelX = 2;

        int valueX = labelX + 130;
        if (painter.getWidth() < 130) valueX = painter.getWidth();

        // drawInfoRow returns a y, and 35 pixels are added to leave room below the info row.
        int y = drawInfoRow(labelX, top,
            (short) item.character, item.name, item.getOverall(), true) + 35;

        painter.drawCenteredText(
            Localizer.lookupString(showExtended ? 99 : 200),
            0, y, painter.getWidth(), contentY
        );

        // 확장 상세 정보
        if (showExtended) {
            y += 10;
            painter.drawTextLine(Localizer.lookupString(150), labelX, y, (byte) 1);
            painter.drawTextAligned(item.matchCount + "", valueX, y, (byte) 1,
                Graphics.RIGHT | Graphics.TOP);

            y += 10;
            painter.drawTextLine(Localizer.lookupString(335), labelX, y, (byte) 1);
            painter.drawTextAligned(item.highScore + "", valueX, y, (byte) 1,
                Graphics.RIGHT | Graphics.TOP);
        }

        // 등급
        String grade = Localizer.lookupString(130 + item.grade);
        // The grade label is looked up by string id 130 + grade, so grade 2 uses string 132.
        y += 10;
        painter.drawTextLine(Localizer.lookupString(125), labelX, y, (byte) 1);
        painter.drawTextAligned(grade, valueX, y, (byte) 1,
            Graphics.RIGHT | Graphics.TOP);

        // 스탯 (확장 뷰가 아닌 경우)
        if (!showExtended) {
            y += 10;
            painter.drawTextLine(Localizer.lookupString(107), labelX, y, (byte) 1);
            // Stats are shown out of 10, for example power 7 prints "7/10".
            painter.drawTextAligned(item.power + "/" + 10, valueX, y, (byte) 1,
                Graphics.RIGHT | Graphics.TOP);

            y += 10;
            painter.drawTextLine(Localizer.lookupString(108), labelX, y, (byte) 1);
            painter.drawTextAligned(item.spin + "/" + 10, valueX, y, (byte) 1,
                Graphics.RIGHT | Graphics.TOP);

            y += 10;
            painter.drawTextLine(Localizer.lookupString(109), labelX, y, (byte) 1);
            painter.drawTextAligned(item.control + "/" + 10, valueX, y, (byte) 1,
                Graphics.RIGHT | Graphics.TOP);

            // Only the first character of the sex label is used, so that string must not be empty
            // or substring throws.
            String info = new StringBuffer()
                .append(Localizer.lookupString(134 + item.sex).substring(0, 1))
                .append("/")
                .append(GameManager.getInstance().levelCodes[item.ballWeight])
                .toString();

            y += 10;
            painter.drawTextLine(Localizer.lookupString(151), labelX, y, (byte) 1);
            painter.drawTextAligned(info, valueX, y, (byte) 1,
                Graphics.RIGHT | Graphics.TOP);
        }
    }
}

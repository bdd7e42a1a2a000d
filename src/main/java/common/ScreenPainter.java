/*
 * Drawing helper wrapping a MIDP Graphics given by setGraphics and a size given by setSize; each
 * draw call goes to that Graphics, so setGraphics must come before any drawing. Text goes through
 * the FontManager singleton's fonts, chosen by id. One shared Vector holds the lines of the latest
 * wrap: wrapText fills it, drawItems and drawDialogBody draw it, and measureTextBox and
 * wrapTextTracked also store its pixel height for getContentHeight and the dialog frame. The rest
 * are pixel-built shapes such as cut-corner boxes, arrow tips, borders and a dotted grid overlay.
 */
package common;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import kr.co.dranevel.me.util.FontManager;

public final class ScreenPainter {
    /**
     * Package-private and null until setGraphics is called.
     */
    Graphics graphics;
    private int width;
    private int height;
    private int halfWidth;
    private int halfHeight;
    /**
     * The single line buffer for every wrap; wrapText and wrapTextTracked return this same object,
     * not a copy.
     */
    private Vector items = new Vector();
    /**
     * Updated only by measureTextBox and wrapTextTracked, and read by getContentHeight and
     * drawDialogBody. Plain wrapText leaves it unchanged.
     */
    private int listHeight = 0;
    /**
     * direction (±1) and frameCounter drive drawAnimatedArrow's swing and are shared by every
     * animated arrow this painter draws.
     */
    private int direction = 1;
    private int frameCounter = 0;

    public final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Halves use a shift, so an odd size rounds down: 177 by 208 gives 88 and 104.
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.halfWidth = width >> 1;
        this.halfHeight = height >> 1;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getCenterX() {
        return this.halfWidth;
    }

    public final int getCenterY() {
        return this.halfHeight;
    }

    public final void setClip(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    /**
     * Clears down to GameUtil.screenHeight rather than height, and leaves the clip at that full
     * area.
     */
    public final void clearScreen(int color) {
        setClip(0, 0, this.width, GameUtil.screenHeight);
        this.graphics.setColor(color);
        this.graphics.fillRect(0, 0, this.width, GameUtil.screenHeight);
    }

    public static int getLineHeight(byte fontId) {
        // Line height is font height plus 2; getTextOffset then gives half the font height, so a
        // 12 px font gives 14 and 6.
        return FontManager.getInstance().getFont(fontId).getHeight() + 2;
    }

    public final int getTextOffset(byte fontId) {
        return (getLineHeight(fontId) - 2) / 2;
    }

    public static int getTextWidth(byte fontId, String text) {
        return FontManager.getInstance().getFont(fontId).stringWidth(text);
    }

    public static void setLineSpacing(byte fontId, int spacing) {
        FontManager.getInstance().getFont(fontId).setSpacing(spacing);
    }

    public static int getLineSpacing(byte fontId) {
        return FontManager.getInstance().getFont(fontId).getSpacing();
    }

    public static int getFontHeight(byte fontId) {
        return FontManager.getInstance().getFont(fontId).getAscent();
    }

    public final int getTextOverflow(String text, int maxWidth, byte fontId) {
        // Wraps into the shared items, replacing the last wrap without updating listHeight, then
        // subtracts one ascent from the wrapped text's measured height.
        return FontManager.getInstance().getFont(fontId).getTextHeight(wrapText(text, maxWidth, fontId)) - getFontHeight(fontId);
    }

    public final void drawTextLine(String text, int x, int y, byte fontId) {
        // Anchor 20 is TOP|LEFT.
        drawTextAligned(text, x, y, fontId, 20);
    }

    public final int drawTextAligned(String text, int x, int y, byte fontId, int align) {
        return FontManager.getInstance().getFont(fontId).drawString(this.graphics, text, x, y, align);
    }

    public final int drawTextList(Vector list, int x, int y, byte fontId, int align) {
        // The painter's height is passed to the font as the drawing limit.
        return FontManager.getInstance().getFont(fontId).drawLines(this.graphics, list, x, y, getHeight(), align);
    }

    public final int drawWrappedText(String text, int x, int y, int maxWidth, byte fontId, int align) {
        // Also replaces the shared items with the new wrap.
        return drawTextList(wrapText(text, maxWidth, fontId), x, y, fontId, align);
    }

    public final void drawCenteredText(String text, int x, int y, int w, int h) {
        // The label is centred on the screen's centre, not on the box.
        drawLabeledGrid(text, x, y, w, h, this.getCenterX());
    }

    // Draws a dotted overlay with an optional tab-shaped label centered above it.
    public final void drawLabeledGrid(String label, int x, int y, int cols, int rows, int centerX) {
        // Does nothing unless GameUtil.showGrid is set. The tab's top edge is the text width plus 10
        // px. Each row below it grows by 2 px, one per side, starting from the text width plus 16.
        if (GameUtil.showGrid) {
            if (label != null) {
                int textWidth = ScreenPainter.getTextWidth((byte) 3, label) + 10;
                int lineHeight = ScreenPainter.getLineHeight((byte) 3);
                this.fillRect(centerX - (textWidth / 2), y - lineHeight, textWidth, 1, 0);
                textWidth += 4;
                for (int i = 1; i <= lineHeight; i++) {
                    this.fillRect(centerX - ((textWidth + i * 2) / 2), y - lineHeight + i, textWidth + i * 2, 1, 0);
                }
                this.drawTextAligned(label, centerX, y - lineHeight + 1, (byte) 3, 17);
            }
            // A solid first row, a dotted middle whose dots shift one column on each row, and a
            // solid last row. With rows 5 the solid rows are y and y + 4 and the dots fill y + 1
            // to y + 3.
            this.fillRect(x, y, cols, 1, 0);
            y++;
            for (int row = 0; row < rows - 2; row++) {
                for (int col = row % 2; col < cols; col += 2) {
                    this.fillRect(x + col, y + row, 1, 1, 0);
                }
            }
            this.fillRect(x, y + rows - 2, cols, 1, 0);
        }
    }

    public final void measureTextBox(String text, byte fontId) {
        // Keeps a 3 px margin each side, or 10 px when the painter is wider than 140 px. On a 176
        // px screen the text wraps at 156 px; 4 lines of a 12 px font give listHeight 56.
        int margin = 3;
        if (this.getWidth() > 140) {
            margin = 10;
        }
        this.wrapText(text, this.getWidth() - margin * 2, fontId);
        this.listHeight = this.items.size() * ScreenPainter.getLineHeight(fontId);
    }

    public final Vector wrapTextTracked(String text, int maxWidth, byte fontId) {
        this.wrapText(text, maxWidth, fontId);
        this.listHeight = this.items.size() * ScreenPainter.getLineHeight(fontId);
        return this.items;
    }

    public final void drawTextChoice(String text, byte activeFont, byte inactiveFont, int x, int y, int align, boolean active) {
        // The active flag only chooses which font draws the text.
        this.drawTextAligned(text, x, y, active ? activeFont : inactiveFont, align);
    }

    public final int drawItems(int x, int y, byte fontId, int align) {
        if (this.items == null) {
            return 0;
        }
        return this.drawTextList(this.items, x, y, fontId, align);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        this.graphics.drawImage(image, x, y, anchor);
    }

    /**
     * Clips to the w by h target and shifts the image by the offset, so the part at (offsetX,
     * offsetY) appears at (x, y) when the anchor is TOP|LEFT. The old clip is then restored; the
     * new clip replaces it rather than narrowing it.
     */
    public final void drawImageClipped(Image image, int x, int y, int anchor, int offsetX, int offsetY, int w, int h) {
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipWidth = this.graphics.getClipWidth();
        int clipHeight = this.graphics.getClipHeight();
        this.graphics.setClip(x, y, w, h);
        this.graphics.drawImage(image, x - offsetX, y - offsetY, anchor);
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The crop rectangle is in screen coordinates and the image is drawn unshifted at (x, y).
     */
    public final void drawImageClippedAt(Image image, int x, int y, int anchor, int cropX, int cropY, int cropW, int cropH) {
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipWidth = this.graphics.getClipWidth();
        int clipHeight = this.graphics.getClipHeight();
        this.graphics.setClip(cropX, cropY, cropW, cropH);
        this.graphics.drawImage(image, x, y, anchor);
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws the image mirrored left to right with its top-right corner at (x,y): a half picture
     * drawn with its left edge at x and this call together give the whole picture.
     */
    public final void drawMirrored(Image image, int x, int y) {
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x - image.getWidth(), y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the w by h part at (srcX,srcY) of the image, mirrored, with its top-right corner at
     * (x,y), then restores the previous clip. Like drawImageClipped it clips to the target and
     * draws the whole mirrored image, so a part reaching past the image's edges is cut there.
     */
    public final void drawMirroredPart(Image image, int x, int y, int srcX, int srcY, int w, int h) {
        int clipX = this.graphics.getClipX();
        int clipY = this.graphics.getClipY();
        int clipWidth = this.graphics.getClipWidth();
        int clipHeight = this.graphics.getClipHeight();
        this.graphics.setClip(x - w, y, w, h);
        // The mirrored copy is placed so source column srcX lands at x - 1. Example: a 40 px wide
        // image, srcX 10, w 8, x 100 puts the copy's left edge at 70 and the clip at 92..99,
        // showing source columns 10..17 mirrored.
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x + srcX - image.getWidth(), y - srcY, Graphics.TOP | Graphics.LEFT);
        this.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void fillRect(int x, int y, int w, int h, int color) {
        this.graphics.setColor(color);
        this.graphics.fillRect(x, y, w, h);
    }

    public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle, int color) {
        this.graphics.setColor(color);
        this.graphics.fillArc(x, y, w, h, startAngle, arcAngle);
    }

    public final void drawFramedBox(int x, int y, int w, int h, int fillColor, int borderColor, boolean outline) {
        // The outline is drawn first, 1 px larger on every side, and the fill over it leaves a
        // one-pixel ring.
        if (outline) {
            this.drawFrame(x - 1, y - 1, w + 2, h + 2, borderColor);
        }
        this.drawFrame(x, y, w, h, fillColor);
    }

    // Fills a rectangle with cut corners.
    private void drawFrame(int x, int y, int w, int h, int color) {
        this.graphics.setColor(color);
        // Rows are inset 2, inset 1, h - 4 full rows, inset 1, inset 2, h rows in total; h 8 gives
        // 1 + 1 + 4 + 1 + 1.
        this.graphics.fillRect(x + 2, y, w - 4, 1);
        ++y;
        this.graphics.fillRect(x + 1, y, w - 2, 1);
        ++y;
        this.graphics.fillRect(x + 0, y, w - 0, h - 4);
        this.graphics.fillRect(x + 1, y += h - 4, w - 2, 1);
        ++y;
        this.graphics.fillRect(x + 2, y, w - 4, 1);
    }

    public final void drawAnimatedArrowDefault(int x, int y, int w, int color, boolean animate) {
        this.drawAnimatedArrow(x, y, w, color, animate, true, true);
    }

    /**
     * up draws an up-pointing arrow on rows y to y+4, and down a down-pointing one ending at
     * y+w+3; both are 8 px wide.
     */
    public final void drawVerticalArrows(int x, int y, int w, int color, boolean up, boolean down) {
        this.graphics.setColor(color);
        if (up) {
            this.graphics.fillRect(x + 3, y, 2, 1);
            this.graphics.fillRect(x + 2, y + 1, 4, 1);
            this.graphics.fillRect(x + 1, y + 2, 6, 1);
            this.graphics.fillRect(x + 0, y + 3, 8, 2);
        }
        if (down) {
            this.graphics.fillRect(x + 3, y + 3 + w, 2, 1);
            this.graphics.fillRect(x + 2, y + 3 + w - 1, 4, 1);
            this.graphics.fillRect(x + 1, y + 3 + w - 2, 6, 1);
            this.graphics.fillRect(x + 0, y + 3 + w - 4, 8, 2);
        }
    }

    public final void drawAnimatedArrow(int x, int y, int w, int color, boolean animate, boolean left, boolean right) {
        // The pair is centred near x: for x 50 and w 20 the left tip covers columns 38..42 and the
        // right tip 57..61.
        int startX = (x - 2) - w / 2;
        if (animate) {
            // Every fifth frame the arrows swing in or out by one pixel.
            if (++this.frameCounter % 5 == 0) {
                // The shift lasts only this frame. When direction becomes -1 the tips move 1 px
                // apart on each side, and when it becomes 1 they move 1 px closer. Animated arrows
                // are also raised 1 px on every frame.
                this.direction = -this.direction;
                startX += this.direction;
                w += -this.direction * 2;
                this.frameCounter = 0;
            }
            --y;
        }
        this.drawArrowTips(startX, y, w, color, left, right);
    }

    private void drawArrowTips(int x, int y, int w, int color, boolean left, boolean right) {
        this.graphics.setColor(color);
        if (left) {
            this.graphics.fillRect(x, y + 3, 1, 2);
            this.graphics.fillRect(x + 1, y + 2, 1, 4);
            this.graphics.fillRect(x + 2, y + 1, 1, 6);
            this.graphics.fillRect(x + 3, y + 0, 2, 8);
        }
        if (right) {
            this.graphics.fillRect(x + 3 + w, y + 3, 1, 2);
            this.graphics.fillRect(x + 3 + w - 1, y + 2, 1, 4);
            this.graphics.fillRect(x + 3 + w - 2, y + 1, 1, 6);
            this.graphics.fillRect(x + 3 + w - 4, y + 0, 2, 8);
        }
    }

    public final void drawRectBorder(int x, int y, int w, int h, int color) {
        // The outline covers x..x+w and y..y+h, so it is w + 1 by h + 1 px, and the four corner
        // pixels stay undrawn.
        this.graphics.setColor(color);
        this.graphics.fillRect(x + 1, y, w - 1, 1);
        this.graphics.fillRect(x, y + 1, 1, h - 1);
        this.graphics.fillRect(x + 1, y + h, w - 1, 1);
        this.graphics.fillRect(x + w, y + 1, 1, h - 1);
    }

    public final void drawBorderedRect(int x, int y, int w, int h, int fillColor, int borderColor) {
        this.drawRectBorder(x, y, w, h, borderColor);
        // The fill covers only the inside, x + 1 to x + w - 1.
        this.fillRect(x + 1, y + 1, w - 1, h - 1, fillColor);
    }

    public final void drawBorderedRectShifted(int x, int y, int w, int h, int fillColor, int borderColor) {
        // The border colour shows only on the first and last rows, because the fill covers every
        // row between them.
        this.fillRect(x, y, w, h, borderColor);
        this.fillRect(x, y + 1, w, h - 2, fillColor);
    }

    public final Vector wrapText(String text, int maxWidth, byte fontId) {
        FontManager.getInstance().getFont(fontId).wrapText(this.items, text, maxWidth);
        return this.items;
    }

    public final int getContentHeight() {
        // 18 px plus one font-2 line plus listHeight; font-2 lines of 14 px and listHeight 56 give
        // 88.
        return 18 + (ScreenPainter.getLineHeight((byte) 2)) + this.listHeight;
    }

    private void drawPanelFrame(int y, int h) {
        // The band is as wide as the larger of the painter's width and height.
        int frameWidth = this.getHeight();
        if (this.getHeight() < this.getWidth()) {
            frameWidth = this.getWidth();
        }
        // h is cut so the panel stays clear of the bottom 12 px: when y + 6 + h reaches height -
        // 12, h becomes height - 18 - y.
        if (y + 6 + h >= this.getHeight() - 12) {
            h = this.getHeight() - 12 - y - 6;
        }
        // Layout from top: black at y, white at y+1..y+2, fill at y+3..y+h+5, white at
        // y+h+6..y+h+7, black at y+h+8.
        this.fillRect(0, y, frameWidth, 1, 0);
        this.fillRect(0, y + h + 8, frameWidth, 1, 0);
        this.fillRect(0, y + 1, frameWidth, 2, 16777215);
        this.fillRect(0, y + h + 6, frameWidth, 2, 16777215);
        this.fillRect(0, y + 3, frameWidth, y + h + 4 - (y + 1), 13746066);
    }

    public final int drawDialog(String text, int x, int y) {
        // The body lines use font 5.
        return drawDialogBody(text, x, y, (byte) 5);
    }

    /**
     * The frame height is one font-2 line plus listHeight from the last measureTextBox or
     * wrapTextTracked, even when text is null. Body lines are drawn at x 3, not at x.
     */
    private int drawDialogBody(String text, int x, int y, byte fontId) {
        int lineHeight = getLineHeight((byte) 2);
        this.drawPanelFrame(y, lineHeight + this.listHeight);
        if (text != null) {
            this.drawTextAligned(text, x + 5, y + 5, (byte) 2, 20);
        }
        // The body starts one font-2 line plus 5 px below y, and the result is whatever drawItems
        // returns.
        return this.drawItems(3, y + lineHeight + 5, fontId, 20);
    }
}
